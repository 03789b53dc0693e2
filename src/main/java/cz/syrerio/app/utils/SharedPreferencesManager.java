package cz.syrerio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasInfo;
import cz.syrerio.app.utils.gson.JsonDateDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's stored settings and user state, in one SharedPreferences file. Objects and lists are
 * kept as JSON through {@link SyrerioApp#getGson()}, with dates written in the pattern
 * {@link JsonDateDeserializer#DATE_FORMAT} so that they read back.
 */
public class SharedPreferencesManager {

  private static final String PREFERENCES_NAME = "syrerio_preferences";

  private static final String APP_CODE = "app_code";
  private static final String INSTALL_ADDED = "install_added";
  private static final String APP_LANGUAGE = "app_language";
  private static final String APP_LANGUAGES = "app_languages";
  private static final String INTRO_DIALOG_CONFIRMED = "intro_dialog_confirmed";
  private static final String NOTIFICATION_REGIONS_SET = "notification_regions_set";
  private static final String NOTIFICATION_REGIONS = "notification_regions";
  private static final String LOGGED_IN_EMAIL = "logged_in_email";
  private static final String LOGGED_IN_PASSWORD = "logged_in_password";
  private static final String LOGGED_IN_ID = "logged_in_id";
  private static final String LOGGED_IN_NAME = "logged_in_name";
  private static final String LOGGED_IN_PHONE = "logged_in_phone";
  private static final String LOGGED_IN_BIRTHDATE = "logged_in_birthdate";
  private static final String LOGGED_IN_ADDRESS = "logged_in_address";
  private static final String LOGGED_IN_DISCOUNT = "logged_in_discount";
  private static final String WEB_LOGGED_IN = "web_logged_in";
  private static final String LOGIN_SCREEN_SHOWN = "login_screen_shown";
  private static final String VERIFIED_KEY = "verified_key";
  private static final String SENIOR_PAS_DATA = "senior_pas_data";
  private static final String SENIOR_PAS_INFO = "senior_pas_info";
  private static final String RODINNE_PASY_DATA = "rodinne_pasy_data";
  private static final String RODINNE_PASY_JMK_DATA = "rodinne_pasy_jmk_data";
  private static final String PIN_CODE_HASH = "pin_code_hash";
  private static final String SECTION_PIN_CODE_HASHES = "section_pin_code_hashes";
  private static final String APP_HAS_CODE = "app_has_code";
  private static final String CODE = "code";
  private static final String APP_USER_REFERRAL_ID = "app_user_referral_id";
  private static final String USED_VOUCHER_IDS = "used_voucher_ids";
  private static final String FAVORITE_ARTICLE_IDS = "favorite_article_ids";

  private static SharedPreferencesManager sInstance;

  private final Context mContext;
  private final SharedPreferences mPreferences;
  private final Gson mGson;

  private SharedPreferencesManager(Context context) {
    mContext = context;
    mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    mGson = SyrerioApp.getGson().newBuilder()
        .setDateFormat(JsonDateDeserializer.DATE_FORMAT)
        .create();
  }

  /**
   * The one instance of the running application; another application instance gets a new one.
   *
   * @param context any context; null (a detached fragment's) falls back to the application
   */
  public static synchronized SharedPreferencesManager getInstance(Context context) {
    Context appContext = context != null ? context.getApplicationContext() : SyrerioApp.getInstance();
    if (appContext == null) {
      appContext = context;
    }
    if (sInstance == null || sInstance.mContext != appContext) {
      sInstance = new SharedPreferencesManager(appContext);
    }
    return sInstance;
  }

  /*
   * App
   */

  /**
   * @return the chosen app code, -1 when none is stored
   */
  public int getAppCode() {
    return mPreferences.getInt(APP_CODE, -1);
  }

  public void setAppCode(int appCode) {
    mPreferences.edit().putInt(APP_CODE, appCode).apply();
  }

  public void deleteAppCode() {
    mPreferences.edit().remove(APP_CODE).apply();
  }

  /**
   * @return whether this install has been reported to the server
   */
  public boolean getInstallAdded() {
    return mPreferences.getBoolean(INSTALL_ADDED, false);
  }

  public void setInstallAdded() {
    mPreferences.edit().putBoolean(INSTALL_ADDED, true).apply();
  }

  /**
   * @param defaultCode upper-case language code used when none is stored, e.g. "CS"
   */
  public Language getAppLanguage(String defaultCode) {
    return Language.valueOf(mPreferences.getString(APP_LANGUAGE, defaultCode));
  }

  public void setAppLanguage(Language language) {
    mPreferences.edit().putString(APP_LANGUAGE, language.name()).apply();
  }

  /**
   * Stores the language versions of a multi-language app.
   */
  public void setMultiLanguage(ArrayList<AppLanguage> appLanguages) {
    putJson(APP_LANGUAGES, appLanguages);
  }

  /**
   * @return whether more than one language version is stored
   */
  public boolean isMultiLanguage() {
    ArrayList<AppLanguage> appLanguages = getAppLanguages();
    return appLanguages != null && appLanguages.size() > 1;
  }

  /**
   * @return the stored language versions, null when none are stored
   */
  public ArrayList<AppLanguage> getAppLanguages() {
    return getJson(APP_LANGUAGES, new TypeToken<ArrayList<AppLanguage>>() {}.getType());
  }

  public boolean getIntroDialogConfirmed() {
    return mPreferences.getBoolean(INTRO_DIALOG_CONFIRMED, false);
  }

  public void setIntroDialogConfirmed() {
    mPreferences.edit().putBoolean(INTRO_DIALOG_CONFIRMED, true).apply();
  }

  /*
   * Notification regions
   */

  /**
   * @return whether the user has made the choice of notification regions
   */
  public boolean getNotificationRegionsSet() {
    return mPreferences.getBoolean(NOTIFICATION_REGIONS_SET, false);
  }

  public void setNotificationRegionsSet(boolean notificationRegionsSet) {
    mPreferences.edit().putBoolean(NOTIFICATION_REGIONS_SET, notificationRegionsSet).apply();
  }

  /**
   * @return the chosen regions, null when none are stored
   */
  public ArrayList<NotificationRegion> getNotificationRegions() {
    return getJson(NOTIFICATION_REGIONS, new TypeToken<ArrayList<NotificationRegion>>() {}.getType());
  }

  public void setNotificationRegions(ArrayList<NotificationRegion> notificationRegions) {
    putJson(NOTIFICATION_REGIONS, notificationRegions);
  }

  /*
   * Login
   */

  /**
   * @return whether an app user is logged in (their email is stored)
   */
  public boolean isLoggedIn() {
    return getLoggedInEmail() != null;
  }

  /**
   * Stores the logged-in user and the credentials used for the silent login at start.
   */
  public void setLoggedIn(String email, String password, int id, String name, String phone,
                          String birthdate, String address, int discount) {
    mPreferences.edit()
        .putString(LOGGED_IN_EMAIL, email)
        .putString(LOGGED_IN_PASSWORD, password)
        .putInt(LOGGED_IN_ID, id)
        .putString(LOGGED_IN_NAME, name)
        .putString(LOGGED_IN_PHONE, phone)
        .putString(LOGGED_IN_BIRTHDATE, birthdate)
        .putString(LOGGED_IN_ADDRESS, address)
        .putInt(LOGGED_IN_DISCOUNT, discount)
        .apply();
  }

  /**
   * @return the logged-in user's email, null when logged out
   */
  public String getLoggedInEmail() {
    return mPreferences.getString(LOGGED_IN_EMAIL, null);
  }

  public String getLoggedInPassword() {
    return mPreferences.getString(LOGGED_IN_PASSWORD, null);
  }

  /**
   * @return the logged-in user's id, -1 when logged out
   */
  public int getLoggedInId() {
    return mPreferences.getInt(LOGGED_IN_ID, -1);
  }

  /**
   * @return the logged-in user's discount in percent, 0 when logged out
   */
  public int getLoggedInDiscount() {
    return mPreferences.getInt(LOGGED_IN_DISCOUNT, 0);
  }

  /**
   * Forgets everything {@link #setLoggedIn} stored.
   */
  public void deleteLoggedIn() {
    mPreferences.edit()
        .remove(LOGGED_IN_EMAIL)
        .remove(LOGGED_IN_PASSWORD)
        .remove(LOGGED_IN_ID)
        .remove(LOGGED_IN_NAME)
        .remove(LOGGED_IN_PHONE)
        .remove(LOGGED_IN_BIRTHDATE)
        .remove(LOGGED_IN_ADDRESS)
        .remove(LOGGED_IN_DISCOUNT)
        .apply();
  }

  /**
   * @return whether the web login cookie was seen
   */
  public boolean isLoggedInWeb() {
    return getWebLoggedIn() != null;
  }

  /**
   * @return the value of the web "loggedIn" cookie ("1"), null when not logged in on the web
   */
  public String getWebLoggedIn() {
    return mPreferences.getString(WEB_LOGGED_IN, null);
  }

  /**
   * @param webLoggedIn the cookie's value, null to forget it
   */
  public void setWebLoggedIn(String webLoggedIn) {
    if (webLoggedIn == null) {
      mPreferences.edit().remove(WEB_LOGGED_IN).apply();
    } else {
      mPreferences.edit().putString(WEB_LOGGED_IN, webLoggedIn).apply();
    }
  }

  /**
   * @return whether the login screen has already been shown once
   */
  public boolean getLoginScreenShown() {
    return mPreferences.getBoolean(LOGIN_SCREEN_SHOWN, false);
  }

  public void setAppUserReferralId(Integer appUserReferralId) {
    if (appUserReferralId == null) {
      mPreferences.edit().remove(APP_USER_REFERRAL_ID).apply();
    } else {
      mPreferences.edit().putInt(APP_USER_REFERRAL_ID, appUserReferralId).apply();
    }
  }

  /*
   * Passes
   */

  /**
   * @return the verified card key, null when no card is verified
   */
  public String getVerifiedKey() {
    return mPreferences.getString(VERIFIED_KEY, null);
  }

  public void setVerifiedKey(String verifiedKey) {
    mPreferences.edit().putString(VERIFIED_KEY, verifiedKey).apply();
  }

  public SeniorPasData getSeniorPasData() {
    return getJson(SENIOR_PAS_DATA, SeniorPasData.class);
  }

  public void setSeniorPasData(SeniorPasData seniorPasData) {
    putJson(SENIOR_PAS_DATA, seniorPasData);
  }

  public SeniorPasInfo getSeniorPasInfo() {
    return getJson(SENIOR_PAS_INFO, SeniorPasInfo.class);
  }

  public void setSeniorPasInfo(SeniorPasInfo seniorPasInfo) {
    putJson(SENIOR_PAS_INFO, seniorPasInfo);
  }

  public RodinnePasyData getRodinnePasyData() {
    return getJson(RODINNE_PASY_DATA, RodinnePasyData.class);
  }

  public RodinnePasyJmkData getRodinnePasyJmkData() {
    return getJson(RODINNE_PASY_JMK_DATA, RodinnePasyJmkData.class);
  }

  /*
   * PIN codes and codes
   */

  /**
   * @return the hash of the app PIN the user entered, null when none
   */
  public String getPinCodeHash() {
    return mPreferences.getString(PIN_CODE_HASH, null);
  }

  public void setPinCodeHash(String pinCodeHash) {
    mPreferences.edit().putString(PIN_CODE_HASH, pinCodeHash).apply();
  }

  /**
   * @return the hashes of the section PINs the user entered, keyed by section id (never null)
   */
  public Map<Integer, String> getSectionPinCodeHashes() {
    Map<Integer, String> hashes = getJson(SECTION_PIN_CODE_HASHES,
        new TypeToken<HashMap<Integer, String>>() {}.getType());
    return hashes != null ? hashes : new HashMap<>();
  }

  public void addSectionPinCodeHash(int sectionId, String pinCodeHash) {
    Map<Integer, String> hashes = getSectionPinCodeHashes();
    hashes.put(sectionId, pinCodeHash);
    putJson(SECTION_PIN_CODE_HASHES, hashes);
  }

  /**
   * @return whether some section of the app uses a code (Settings then offers to enter it)
   */
  public boolean getAppHasCode() {
    return mPreferences.getBoolean(APP_HAS_CODE, false);
  }

  public void setAppHasCode() {
    mPreferences.edit().putBoolean(APP_HAS_CODE, true).apply();
  }

  /**
   * @return the access code the user entered, null when none
   */
  public String getCode() {
    return mPreferences.getString(CODE, null);
  }

  public void setCode(String code) {
    mPreferences.edit().putString(CODE, code).apply();
  }

  /*
   * Vouchers and favourites
   */

  /**
   * @return ids of the single-use vouchers already used, as text (a copy)
   */
  public Set<String> getUsedVoucherIds() {
    return new HashSet<>(mPreferences.getStringSet(USED_VOUCHER_IDS, new HashSet<>()));
  }

  public void addUsedVoucherId(int voucherId) {
    Set<String> ids = getUsedVoucherIds();
    ids.add(String.valueOf(voucherId));
    mPreferences.edit().putStringSet(USED_VOUCHER_IDS, ids).apply();
  }

  /**
   * @return ids of the user's favourite articles, as text (a copy)
   */
  public Set<String> getFavoriteArticleIds() {
    return new HashSet<>(mPreferences.getStringSet(FAVORITE_ARTICLE_IDS, new HashSet<>()));
  }

  public void addFavoriteArticleId(int articleId) {
    Set<String> ids = getFavoriteArticleIds();
    ids.add(String.valueOf(articleId));
    mPreferences.edit().putStringSet(FAVORITE_ARTICLE_IDS, ids).apply();
  }

  public void removeFavoriteArticleId(int articleId) {
    Set<String> ids = getFavoriteArticleIds();
    ids.remove(String.valueOf(articleId));
    mPreferences.edit().putStringSet(FAVORITE_ARTICLE_IDS, ids).apply();
  }

  /*
   * JSON values
   */

  private void putJson(String key, Object value) {
    if (value == null) {
      mPreferences.edit().remove(key).apply();
    } else {
      mPreferences.edit().putString(key, mGson.toJson(value)).apply();
    }
  }

  private <T> T getJson(String key, Type type) {
    String json = mPreferences.getString(key, null);
    return json == null ? null : mGson.fromJson(json, type);
  }
}
