/*
 * Runs the settings screen and the web view screen on Robolectric. Launches pass the settings
 * section id so that the launcher's route ends in SettingsActivity. Preference rows are found by
 * key in the settings fragment and tapped only after their group is checked as visible. Dialogs
 * are answered through the host's ok helper. Account deletion is checked in two steps: the
 * settings screen's result, then the main screen handling that result.
 */
package cz.syrerio.app.account;

import static cz.syrerio.app.account.AccountData.*;
import static cz.syrerio.app.account.AccountHost.WAIT_MS;
import static cz.syrerio.app.account.AccountHost.click;
import static cz.syrerio.app.account.AccountHost.dialog;
import static cz.syrerio.app.account.AccountHost.launch;
import static cz.syrerio.app.account.AccountHost.message;
import static cz.syrerio.app.account.AccountHost.ok;
import static cz.syrerio.app.account.AccountHost.type;
import static cz.syrerio.app.account.AccountHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.MainPresenter;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.LoginRegisterActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.NotificationRegionsActivity;
import cz.syrerio.app.view.activity.SettingsActivity;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.fragment.SettingsFragment;
import cz.syrerio.seniorpas.Launcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, opened by the main screen's Settings item (the launching intent's section identifier
 * reaches the main screen as the drawer click does), and the web view screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFlowTest {

    /**
     * Passed to launch as the section to open, so the start goes on to settings instead of the
     * main content.
     */
    private static final long SETTINGS = MainPresenter.SETTINGS_SECTION_ID;
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Looks a row up by its key string in the fragment held in the settings container.
     */
    private static Preference shown(SettingsActivity settings, int keyRes) {
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        return fragment.findPreference(settings.getString(keyRes));
    }

    /** Taps a row, which must show. */
    private static void tap(SettingsActivity settings, int keyRes) {
        Preference preference = shown(settings, keyRes);
        // Checks visibility on the row's parent group, which is where the visibility is read.
        assertTrue(preference.getParent().isVisible());
        preference.performClick();
    }

    @Test
    public void settingsChangeLanguageRegionsAndCode() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            // a launcher that lets the user choose the language stores the versions first
            prefs.setMultiLanguage(new ArrayList<>(List.of(new AppLanguage(SETTINGS_APP, Language.CS, "Čeština"),
                    new AppLanguage(SETTINGS_APP, Language.EN, "English"))));
            Launcher.Host host = new Launcher.Host(false);
            // This app code first asks for notification regions, so that screen comes before
            // settings.
            NotificationRegionsActivity regions = launch(host, SETTINGS_APP, SETTINGS, NotificationRegionsActivity.class);
            LinearLayout holder = regions.findViewById(R.id.notification_regions_holder);
            ((CheckBox) holder.findViewWithTag(REGION_ID)).setChecked(true);
            click(regions, R.id.notification_regions_btn);
            SettingsActivity settings = until(host, SettingsActivity.class);
            // nobody is logged in: account deletion stays hidden
            assertFalse(shown(settings, R.string.preference_delete_account_key).getParent().isVisible());
            // Runs the main looper 500 ms ahead, so posted work that fills the current-language
            // widget runs before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ImageView flag = settings.findViewById(R.id.widget_current_language_image);
            assertNotNull(flag.getDrawable());
            assertEquals(settings.getString(R.string.language),
                    ((TextView) settings.findViewById(R.id.widget_current_language_text)).getText().toString());

            tap(settings, R.string.preference_change_code_key);
            // Confirming the code dialog with AB12 must store it and show the success toast.
            ok(dialog(host), "AB12");
            assertEquals("AB12", prefs.getCode());
            assertEquals(settings.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());

            tap(settings, R.string.preference_change_language_key);
            ChooseLanguageActivity chooser = until(host, ChooseLanguageActivity.class);
            // The chooser gets the language versions stored earlier as its "apps" extra, so
            // English appears.
            assertTrue(chooser.getIntent().getStringExtra("apps").contains("English"));

            // changing the regions runs the start again, which shows the saved choice
            tap(settings, R.string.preference_change_notification_regions_key);
            regions = until(host, NotificationRegionsActivity.class);
            holder = regions.findViewById(R.id.notification_regions_holder);
            assertTrue(((CheckBox) holder.findViewWithTag(REGION_ID)).isChecked());
            // Reopening the regions screen resets the regions-set flag until the user confirms
            // again.
            assertFalse(prefs.getNotificationRegionsSet());
        }
    }

    @Test
    public void deleteAccountRefusesWrongPasswordAndDeletesWithRightOne() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            // The login app code with the settings section: log in first, then land in settings.
            LoginActivity login = launch(host, LOGIN_APP, SETTINGS, LoginActivity.class);
            type(login, R.id.login_email_input, DELETE_EMAIL);
            type(login, R.id.login_password_input, DELETE_PASSWORD);
            click(login, R.id.login_btn);
            SettingsActivity settings = until(host, SettingsActivity.class);
            tap(settings, R.string.preference_delete_account_key);
            // The first dialog is confirmed as it stands, and the second takes the password.
            ok(dialog(host), null);
            ok(dialog(host), "wrong-password");
            assertEquals(WRONG_PASSWORD_ERROR, message(dialog(host)));
            ok(dialog(host), null);
            // A refused deletion shows the server error and leaves settings open.
            assertFalse(settings.isFinishing());

            tap(settings, R.string.preference_delete_account_key);
            ok(dialog(host), null);
            ok(dialog(host), DELETE_PASSWORD);
            // The predicate ignores the activity it is given and only waits for settings to
            // finish.
            host.runUntil(WAIT_MS, a -> settings.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
            Intent result = shadowOf(settings).getResultIntent();
            assertEquals(SettingsActivity.ACCOUNT_DELETED, result.getStringExtra(SettingsActivity.EXTRA_RESULT));

            // the main screen gets the result and logs out; the stand-in no longer knows the account
            assertTrue(prefs.isLoggedIn());
            // Hands the result to the main activity created during this test, as if settings had
            // returned it.
            shadowOf(AccountHost.created(MainActivity.class)).receiveResult(settings.getIntent(), Activity.RESULT_OK, result);
            assertFalse(prefs.isLoggedIn());
            // A fresh login with the deleted account's details must now be refused by the server.
            assertFalse(new AppManagerRemoteRepo().login(LOGIN_APP, DELETE_EMAIL,
                    DELETE_PASSWORD).blockingFirst().success);
        }
    }

    @Test
    public void webViewLoadsPageAsksBeforeLeavingAndLinksBackToLogin() throws Exception {
        // with the extras of the payment page that the login/register screen opens
        String url = inactivePaymentLink();
        String text = RuntimeEnvironment.getApplication().getString(R.string.register_payment_link_dialog_back_text);
        // The same extras as the payment page, including the confirm-on-back dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("show_dialog_on_back", true)
                .putExtra("dialog_on_back_title", "Leave?")
                .putExtra("dialog_on_back_text", text)
                .putExtra("user_email", INACTIVE_EMAIL)
                .putExtra("url", url);
        Launcher.Host host = new Launcher.Host(false);
        WebViewActivity web = (WebViewActivity) host.start(intent);
        // The web view must have loaded exactly the passed url.
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        web.onBackPressed();
        assertEquals(text, message(dialog(host)));
        // Back only opens the dialog. The screen closes once it is confirmed.
        assertFalse(web.isFinishing());
        ok(dialog(host), null);
        assertTrue(web.isFinishing());

        // the page's [back_to_login] link, as the WebView hands a tapped link's href over
        web = (WebViewActivity) host.start(intent);
        // The handler is private, so it is read by reflection to hand over a tapped link's url as
        // the WebView would.
        java.lang.reflect.Field field = WebViewActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(web);
        Message tapped = handler.obtainMessage();
        tapped.getData().putString("url", url + "/[back_to_login]");
        // A url ending in [back_to_login] opens the login screen with the user's email.
        handler.handleMessage(tapped);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(INACTIVE_EMAIL, login.getStringExtra("email"));
        // The started component is an activity alias, so its target activity shows which screen
        // opens.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(login.getComponent(), 0);
        assertEquals(LoginRegisterActivity.class.getName(), target.targetActivity);
        assertTrue(web.isFinishing());
    }
}
