/*
 * Gives activities shared helpers for showing dialogs, routing app startup and opening other
 * screens and links. Each dialog helper builds a fragment, hands it to showDialog and returns it
 * so the caller can attach listeners. Startup runs from chooseApp either to the language chooser
 * or through startApp to startLoadingActivity. Both paths read and write the install flag, app
 * code and language in SharedPreferencesManager. Subclasses override getAppSettings,
 * getCustomFragmentClassMap and getIntroClass to choose what extras the loading screen receives.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Dialog;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.ForgottenPasswordActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;
import cz.syrerio.app.view.dialog.SyrerioIntroDialogFragment;
import cz.syrerio.app.view.dialog.custom.LoginRegisterDialogFragment;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Every dialog shown by this class is added to the fragment manager under this one tag.
     */
    private static final String DIALOG_TAG = "fragment_dialog";

    public SyrerioDialogFragment showAlertDialog(@StringRes int titleRes, @StringRes int messageRes) {

        FragmentManager fm = this.getSupportFragmentManager();

        SyrerioDialogFragment dialogFragment = SyrerioDialogFragment.newInstance(getString(titleRes), getString(messageRes));

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    /**
     * No hint is used here, but newInstance takes the hint and input type by position, so null and
     * a fixed input type fill those slots.
     */
    public SyrerioDialogFragment showAlertDialog(String title, String message, boolean hasPositiveYesButton, boolean hasCancelButton) {

        FragmentManager fm = this.getSupportFragmentManager();

        SyrerioDialogFragment dialogFragment = SyrerioDialogFragment.newInstance(title, message, hasPositiveYesButton, hasCancelButton, null, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    public SyrerioDialogFragment showAlertDialog(String title, String message) {

        FragmentManager fm = this.getSupportFragmentManager();

        SyrerioDialogFragment dialogFragment = SyrerioDialogFragment.newInstance(title, message);

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    /**
     * A null title gives a message-only dialog.
     */
    public SyrerioDialogFragment showAlertDialog(String message) {

        FragmentManager fm = this.getSupportFragmentManager();

        SyrerioDialogFragment dialogFragment = SyrerioDialogFragment.newInstance(null, message);

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    /**
     * The message is null and both button flags are false, so the dialog carries only the title
     * and an input field with the given hint and input type.
     */
    public SyrerioDialogFragment showInputAlertDialog(@StringRes int titleRes, @StringRes int hintResId, int inputType) {

        FragmentManager fm = this.getSupportFragmentManager();

        SyrerioDialogFragment dialogFragment = SyrerioDialogFragment.newInstance(getString(titleRes), null, false, false, getString(hintResId), inputType);

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    public SyrerioDialogFragment showInputAlertDialog(String title, String hintText, int inputType) {

        FragmentManager fm = this.getSupportFragmentManager();

        SyrerioDialogFragment dialogFragment = SyrerioDialogFragment.newInstance(title, null, false, false, hintText, inputType);

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    public LoginRegisterDialogFragment showLoginRegisterDialog(Theme theme, String text) {

        FragmentManager fm = this.getSupportFragmentManager();

        LoginRegisterDialogFragment dialogFragment = LoginRegisterDialogFragment.newInstance(theme, text);

        showDialog(fm, dialogFragment);

        return dialogFragment;
    }

    /**
     * The intro is shown only until the stored confirmed flag is set. That flag is set only by the
     * dialog's button, so if the dialog is closed any other way it comes back on the next call.
     */
    public void tryShowIntroDialog(Dialog dialog) {
        if (dialog == null)
            return;

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);

        if (!preferencesManager.getIntroDialogConfirmed()) {
            FragmentManager fm = this.getSupportFragmentManager();

            SyrerioIntroDialogFragment dialogFragment = SyrerioIntroDialogFragment.newInstance(dialog.getText(), dialog.getButtonText());

            showDialog(fm, dialogFragment);

            dialogFragment.setOnButtonClickListener(ignored -> preferencesManager.setIntroDialogConfirmed());
        }
    }

    /**
     * Any exception from show, such as the IllegalStateException raised after the activity state
     * is saved, is swallowed. The dialog helpers still return their fragment even though it never
     * appeared.
     */
    private void showDialog(FragmentManager fm, DialogFragment dialogFragment) {

        try {
            dialogFragment.show(fm, DIALOG_TAG);
        } catch (Exception ignored) {
            // A dialog that cannot be shown is silently skipped
        }
    }

    /**
     * Defaults are Czech for the language and no auto-close of the loading screen.
     */
    protected void startApp(int appCode) {
        startApp(appCode, Language.CS);
    }

    protected void startApp(int appCode, Language language) {
        startApp(appCode, language, false);
    }

    protected void startApp(int appCode, Language language, boolean autoCloseLoadingActivity) {

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);

        boolean installAdded = preferencesManager.getInstallAdded();
        int oldAppCode = preferencesManager.getAppCode();

        // The value is 0 only on a true first run, when the install was never recorded and no app
        // code is stored (-1); otherwise it is -1. For example, a fresh install has false and -1,
        // giving 0. Because setInstallAdded runs below, the next call gives -1, so this must be
        // computed first.
        int iAmNew = installAdded || oldAppCode != -1 ? -1 : 0;

        // The locale tag is the enum's name in lower case, so CS becomes "cs".
        Lingver.getInstance().setLocale(this, language.toString().toLowerCase(Locale.getDefault()));

        preferencesManager.setInstallAdded();
        preferencesManager.setAppLanguage(language);

        startLoadingActivity(appCode, iAmNew, autoCloseLoadingActivity);
    }

    /**
     * The app list is stored first. With no stored app code (-1), the user picks from the list and
     * this activity finishes; otherwise the stored app starts in the stored language, falling back
     * to "CS".
     */
    protected void chooseApp(ArrayList<AppLanguage> apps) {

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);

        preferencesManager.setMultiLanguage(apps);

        int appCode = preferencesManager.getAppCode();

        if (appCode == -1) {
            startChooseLanguageActivity(apps, true);
        } else {
            startApp(appCode, preferencesManager.getAppLanguage("CS"));
        }
    }

    /**
     * Hook for subclasses; the result is sent to the loading screen as the "app_settings" extra.
     */
    protected AppSettings getAppSettings() {
        return new AppSettings();
    }

    /**
     * Hook for subclasses; null means no "custom_fragment_class_map" extra is added.
     */
    protected HashMap<String, Class<? extends BaseCustomFragment>> getCustomFragmentClassMap() {
        return null;
    }

    protected Class<?> getIntroClass() {
        return null;
    }

    protected void startChooseLanguageActivity(ArrayList<AppLanguage> apps, boolean withFinish) {

        Intent intent = new Intent(this, ChooseLanguageActivity.class);

        Gson gson = new Gson();

        // The list is passed to the chooser as a JSON string under "apps".
        intent.putExtra("apps", gson.toJson(apps, ArrayList.class));

        startActivity(intent);

        if (withFinish)
            finish();
    }

    /**
     * Clears the notification-regions flag and then restarts through the loading screen with
     * auto-close on, which starts it in a fresh task.
     */
    protected void startNotificationRegionsActivity(int appCode) {

        SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(this);

        preferencesManager.setNotificationRegionsSet(false);

        startApp(appCode, preferencesManager.getAppLanguage("CS"), true);
    }

    protected void startMainActivity() {
        startCustomActivity(MainActivity.class, true);
    }

    protected void startMainActivityAfterLogin() {
        startCustomActivity(MainActivity.class, true, true);
    }

    protected void startForgottenPasswordActivity() {
        startCustomActivity(ForgottenPasswordActivity.class, false);
    }

    protected void startCustomActivity(Class<?> activity, boolean finish) {
        startCustomActivity(activity, finish, false);
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes any pending result request on to the new activity. All
     * extras of the current intent are copied and then "open_after_login" is set. With finish set,
     * finishAffinity closes this activity and the ones below it that share its affinity.
     */
    protected void startCustomActivity(Class<?> activity, boolean finish, boolean openAfterLogin) {

        Intent intent = new Intent(this, activity);

        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtras(getIntent());
        intent.putExtra("open_after_login", openAfterLogin);

        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if (finish) {
            finishAffinity();
        }
    }

    protected void openLink(String url) {
        openLink(url, false, null);
    }

    /**
     * A null or empty URL does nothing. A URL that URLUtils rejects (returns null) shows an info
     * toast. Otherwise it opens in a custom tab coloured from headerColor or in an external
     * ACTION_VIEW activity.
     */
    protected void openLink(String url, boolean customTab, String headerColor) {

        if (url == null || url.equals(""))
            return;

        url = URLUtils.getValidUrl(url);

        if (url == null) {
            Toasty.info(this, getString(R.string.open_url_error), Toast.LENGTH_SHORT).show();
        } else {
            if (customTab) {
                CustomTabs.openUrl(this, url, ColorUtils.parseColor(headerColor));
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        }
    }

    /**
     * Opens the payment URL in WebViewActivity, which is told to show the given title and text
     * when the user goes back. This activity is not finished.
     */
    protected void openPaymentLink(String userEmail, String paymentUrl) {

        Intent intent = new Intent(this, WebViewActivity.class);

        intent.putExtra("show_dialog_on_back", true);
        intent.putExtra("dialog_on_back_title", getString((R.string.register_payment_link_dialog_back_title)));
        intent.putExtra("dialog_on_back_text", getString((R.string.register_payment_link_dialog_back_text)));

        intent.putExtra("user_email", userEmail);
        intent.putExtra("url", paymentUrl);

        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fills the loading intent, starts it and finishes this activity. is_tester is always false
     * from here.
     */
    private void startLoadingActivity(int code, int iAmNew, boolean autoCloseLoadingActivity) {

        Intent loadingIntent = new Intent(this, LoadingActivity.class);
        loadingIntent.putExtra("app_code", code);
        loadingIntent.putExtra("i_am_new", iAmNew);

        loadingIntent.putExtra("is_tester", false);

        loadingIntent.putExtra("app_settings", getAppSettings());
        loadingIntent.putExtra("intro_class", getIntroClass());

        HashMap<String, Class<? extends BaseCustomFragment>> customFragmentClassMap = getCustomFragmentClassMap();
        if (customFragmentClassMap != null) {
            // HashMap is Serializable, so the map travels as a Serializable extra.
            loadingIntent.putExtra("custom_fragment_class_map", customFragmentClassMap);
        }

        // Copied after the fixed extras, so any same-named extra in the incoming intent overrides
        // them.
        loadingIntent.putExtras(getIntent());

        // setFlags replaces all flags; NEW_TASK with CLEAR_TASK makes the loading screen the only
        // activity in a new task.
        if (autoCloseLoadingActivity)
            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(loadingIntent);
        finish();
    }
}
