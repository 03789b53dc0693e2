/*
 * Lets Room keep model objects, and lists of them, in single text columns by turning each into a
 * JSON string with Gson and back, and keeps dates as epoch milliseconds. Each converter is a
 * static method in a pair: one Room calls when reading a column and a matching one it calls when
 * writing it. Every call builds its own Gson instance, so conversions share no state. The two
 * halves of a pair only need to agree on the JSON form of the model class.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.Dialog;
import cz.syrerio.app.service.model.appdata.NotificationRegion;
import cz.syrerio.app.service.model.appdata.RegisterData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranch;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class Converters {

    @TypeConverter
    public static ArrayList<Section> sectionsFromString(String value) {
        // The anonymous TypeToken subclass keeps the full generic type ArrayList<Section>, which
        // erasure would otherwise lose. With a plain ArrayList.class, Gson would fill the list
        // with generic maps instead of Section objects. Null or empty column text makes fromJson
        // return null, not an empty list.
        Type listType = new TypeToken<ArrayList<Section>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromSections(ArrayList<Section> list) {
        // A null list is written as the text "null", which reads back as null, so null survives
        // the round trip. An empty list becomes "[]".
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static Dialog dialogFromString(String value) {
        // For a class with no type parameters, the token resolves to Dialog itself, so this
        // behaves like passing Dialog.class.
        Type listType = new TypeToken<Dialog>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromDialog(Dialog dialog) {
        return new Gson().toJson(dialog);
    }

    @TypeConverter
    public static Advertisement advertisementFromString(String value) {
        Type listType = new TypeToken<Advertisement>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromAdvertisement(Advertisement advertisement) {
        return new Gson().toJson(advertisement);
    }

    @TypeConverter
    public static ArrayList<String> stringsFromString(String value) {
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromStrings(ArrayList<String> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static ArrayList<Advertisement> advertisementsFromString(String value) {
        // Room tells this list converter apart from the single Advertisement pair above by the
        // declared types, so both can coexist.
        Type listType = new TypeToken<ArrayList<Advertisement>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromAdvertisements(ArrayList<Advertisement> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static ArrayList<SeniorPasBranch> seniorPasBranchListFromString(String value) {
        Type listType = new TypeToken<ArrayList<SeniorPasBranch>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromSeniorPasBranchList(ArrayList<SeniorPasBranch> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static ArrayList<SeniorPasIZS> seniorPasIZSListFromString(String value) {
        Type listType = new TypeToken<ArrayList<SeniorPasIZS>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromSeniorPasIZSList(ArrayList<SeniorPasIZS> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static ArrayList<RodinnePasyBranch> rodinnePasyBranchListFromString(String value) {
        Type listType = new TypeToken<ArrayList<RodinnePasyBranch>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromRodinnePasyBranchList(ArrayList<RodinnePasyBranch> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static ArrayList<RodinnePasyJmkBranch> rodinnePasyJmkBranchListFromString(String value) {
        Type listType = new TypeToken<ArrayList<RodinnePasyJmkBranch>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromRodinnePasyJmkBranchList(ArrayList<RodinnePasyJmkBranch> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static Date toDate(Long dateLong) {
        // Maps the nullable column to a Date. For example, 0 becomes the instant of the Unix epoch
        // and 86400000 becomes one day later. Null stays null, so an empty column never reaches
        // the Date constructor.
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        // getTime gives milliseconds since the epoch, so a Date rebuilt by toDate from this value
        // equals the one written.
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static ArrayList<NotificationRegion> notificationRegionsFromString(String value) {
        Type listType = new TypeToken<ArrayList<NotificationRegion>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromNotificationRegions(ArrayList<NotificationRegion> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static AppUser appUserFromString(String value) {
        // Gson matches stored JSON keys to the fields of AppUser. A key with no matching field is
        // ignored, and a field with no key keeps its default value.
        Type listType = new TypeToken<AppUser>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromAppUser(AppUser appUser) {
        return new Gson().toJson(appUser);
    }

    @TypeConverter
    public static RegisterData registerDataFromString(String value) {
        Type listType = new TypeToken<RegisterData>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String stringFromRegisterData(RegisterData registerData) {
        // Gson skips transient and static fields by default, so only the other fields of
        // RegisterData reach the column.
        return new Gson().toJson(registerData);
    }
}
