/*
 * Holds one app's configuration as read from JSON: branding colors and images, menu layout,
 * feature switches, login and registration options, ads, and nested sections, user, dialog and
 * registration objects. Gson maps each JSON key to the constructor property of the same name
 * through @SerializedName. Serializable lets an instance go through Java serialization, which
 * succeeds only if every nested object it holds is serializable too. Two secondary constructors
 * build either a placeholder from an id alone or a field-by-field copy of an existing instance.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import cz.syrerio.app.service.model.AppUser
import cz.syrerio.app.service.model.Data

import java.io.Serializable

/**
 * Only id is mutable, overriding the property from Data; every other setting is read-only, so a
 * changed setting needs a new instance built through the copy constructor or the data class
 * copy(). Strings, lists and nested objects are nullable, so readers must treat null as an absent
 * value. The Boolean and Int fields are non-null. Because all 53 properties sit in the primary
 * constructor, equals and hashCode compare every one of them, including id.
 */
data class AppData constructor(
    override var id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("menuType")
    val menuType: Int,
    @SerializedName("menuColumns")
    val menuColumns: Int,
    @SerializedName("headerColor")
    val headerColor: String?,
    @SerializedName("headerTextColor")
    val headerTextColor: String?,
    @SerializedName("menuColor")
    val menuColor: String?,
    @SerializedName("menuTextColor")
    val menuTextColor: String?,
    @SerializedName("contentColor")
    val contentColor: String?,
    @SerializedName("contentTextColor")
    val contentTextColor: String?,
    @SerializedName("bgImage")
    val bgImage: String?,
    @SerializedName("menuHeaderImage")
    val menuHeaderImage: String?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("onlyLogo")
    val onlyLogo: Boolean,
    @SerializedName("loadingImage")
    val loadingImage: String?,
    @SerializedName("vouchersUse")
    val vouchersUse: Boolean,
    @SerializedName("searchUse")
    val searchUse: Boolean,
    @SerializedName("keywordsUse")
    val keywordsUse: Boolean,
    @SerializedName("appShareUse")
    val appShareUse: Boolean,
    @SerializedName("googlePlayUrl")
    val googlePlayUrl: String?,
    @SerializedName("appStoreUrl")
    val appStoreUrl: String?,
    @SerializedName("photoReporterUse")
    val photoReporterUse: Boolean,
    @SerializedName("photoReporterEmail")
    val photoReporterEmail: String?,
    @SerializedName("collapsingHeader")
    val collapsingHeader: Boolean,
    @SerializedName("showAboutApp")
    val showAboutApp: Boolean,
    @SerializedName("showAdClose")
    val showAdClose: Boolean,
    @SerializedName("adMobEnabled")
    val adMobEnabled: Boolean,
    @SerializedName("androidAdUnitId")
    val androidAdUnitId: String?,
    @SerializedName("iosAdUnitId")
    val iosAdUnitId: String?,
    @SerializedName("loginUrls")
    val loginUrls: java.util.ArrayList<String>?,
    @SerializedName("fbLoginUrls")
    val fbLoginUrls: java.util.ArrayList<String>?,
    @SerializedName("customIntroPage")
    val customIntroPage: String?,
    @SerializedName("loginPage")
    val loginPage: Boolean,
    @SerializedName("loginRegisterPage")
    val loginRegisterPage: Boolean,
    @SerializedName("loginMethods")
    val loginMethods: java.util.ArrayList<String>?,
    @SerializedName("loginText")
    val loginText: String?,
    @SerializedName("loginColor")
    val loginColor: String?,
    @SerializedName("registerText")
    val registerText: String?,
    @SerializedName("registerColor")
    val registerColor: String?,
    @SerializedName("accountDeletionEnabled")
    val accountDeletionEnabled: Boolean,
    @SerializedName("pinCode")
    val pinCode: String?,
    @SerializedName("favoritesType")
    val favoritesType: String?,
    @SerializedName("favoritesColor")
    val favoritesColor: String?,
    @SerializedName("regionNotificationsEnabled")
    val regionNotificationsEnabled: Boolean,
    @SerializedName("notificationRegions")
    val notificationRegions: ArrayList<NotificationRegion>?,
    @SerializedName("css")
    val css: String?,
    @SerializedName("dialog")
    val dialog: Dialog?,
    @SerializedName("advertisement")
    val advertisement: Advertisement?,
    @SerializedName("banners")
    val banners: ArrayList<Advertisement>?,
    @SerializedName("appUser")
    val appUser: AppUser?,
    @SerializedName("appUserReferralId")
    val appUserReferralId: Int?,
    @SerializedName("registerData")
    val registerData: RegisterData?,
    @SerializedName("sections")
    val sections: ArrayList<Section>?
) : Data(), Serializable {

    // Builds a placeholder that carries only an id, for use before real data exists. Most settings
    // start as null or false, with a few exceptions. The name is an empty string, menuType is 0
    // and menuColumns is 1. onlyLogo, showAboutApp and showAdClose all start as true.
    // appUserReferralId is -1 rather than null. sections is an empty mutable list instead of null,
    // so code can iterate or add to it at once. For example, AppData(7) gives id 7, no logo, and a
    // one-column menu.
    constructor(id: Int) : this(id,
        "",
        0,
        1,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        true,
        null,
        false,
        false,
        false,
        false,
        null,
        null,
        false,
        null,
        false,
        true,
        true,
        false,
        null,
        null,
        null,
        null,
        null,
        false,
        false,
        null,
        null,
        null,
        null,
        null,
        false,
        null,
        null,
        null,
        false,
        null,
        null,
        null,
        null,
        null,
        null, -1, null, ArrayList())

    // Copies every property in declaration order, so adding a constructor property means adding it
    // here in the same position. The copy is shallow. The lists and nested objects, such as
    // sections, banners and appUser, are the same instances as in the source. Mutating a list
    // through one object is therefore visible through the other. Only reassigning id affects just
    // one of them.
    constructor(appData: AppData) : this(
        appData.id,
        appData.name,
        appData.menuType,
        appData.menuColumns,
        appData.headerColor,
        appData.headerTextColor,
        appData.menuColor,
        appData.menuTextColor,
        appData.contentColor,
        appData.contentTextColor,
        appData.bgImage,
        appData.menuHeaderImage,
        appData.logo,
        appData.onlyLogo,
        appData.loadingImage,
        appData.vouchersUse,
        appData.searchUse,
        appData.keywordsUse,
        appData.appShareUse,
        appData.googlePlayUrl,
        appData.appStoreUrl,
        appData.photoReporterUse,
        appData.photoReporterEmail,
        appData.collapsingHeader,
        appData.showAboutApp,
        appData.showAdClose,
        appData.adMobEnabled,
        appData.androidAdUnitId,
        appData.iosAdUnitId,
        appData.loginUrls,
        appData.fbLoginUrls,
        appData.customIntroPage,
        appData.loginPage,
        appData.loginRegisterPage,
        appData.loginMethods,
        appData.loginText,
        appData.loginColor,
        appData.registerText,
        appData.registerColor,
        appData.accountDeletionEnabled,
        appData.pinCode,
        appData.favoritesType,
        appData.favoritesColor,
        appData.regionNotificationsEnabled,
        appData.notificationRegions,
        appData.css,
        appData.dialog,
        appData.advertisement,
        appData.banners,
        appData.appUser,
        appData.appUserReferralId,
        appData.registerData,
        appData.sections)
}
