/*
 * Robolectric tests that drive account screens end to end against TestServer. Each test launches
 * through a Launcher.Host with an app code from AccountData, and that code decides which screen
 * the launcher reaches. The test then fills fields and presses buttons through AccountHost
 * helpers. It checks dialogs, field errors and what SharedPreferencesManager stored: login state,
 * the PIN hash and the chosen regions.
 */
package cz.syrerio.app.account;

import static cz.syrerio.app.account.AccountData.*;
import static cz.syrerio.app.account.AccountHost.WAIT_MS;
import static cz.syrerio.app.account.AccountHost.click;
import static cz.syrerio.app.account.AccountHost.dialog;
import static cz.syrerio.app.account.AccountHost.error;
import static cz.syrerio.app.account.AccountHost.launch;
import static cz.syrerio.app.account.AccountHost.message;
import static cz.syrerio.app.account.AccountHost.ok;
import static cz.syrerio.app.account.AccountHost.type;
import static cz.syrerio.app.account.AccountHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.ForgottenPasswordActivity;
import cz.syrerio.app.view.activity.LoginRegisterActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.NotificationRegionsActivity;
import cz.syrerio.app.view.activity.PinCodeActivity;
import cz.syrerio.app.view.activity.RegisterActivity;
import cz.syrerio.seniorpas.Launcher;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Register and forgotten password (from the login/register hub), the PIN gate and the
 * notification regions, each reached from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsFlowTest {

    /**
     * Taken from the Robolectric application, so it sees what the app's screens stored during the
     * test.
     */
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void registerFlagsEmptyRequiredFieldThenCreatesAccountThatLogsIn() throws Exception {
        // The server runs only inside this block and is closed even when an assertion fails.
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            // New accounts of REGISTER_APP are active at once, so the login at the end can reach
            // MainActivity.
            LoginRegisterActivity hub = launch(host, REGISTER_APP, LoginRegisterActivity.class);
            click(hub, R.id.login_register);
            RegisterActivity register = until(host, RegisterActivity.class);
            String email = "new.member@example.com";
            type(register, R.id.register_email_input, email);
            type(register, R.id.register_email_again_input, email);
            type(register, R.id.register_password_input, "secret1");
            type(register, R.id.register_password_again_input, "secret1");
            // The name is left out on this first press, so the missing-name error must show on
            // that field.
            click(register, R.id.register_btn);
            assertEquals(register.getString(R.string.register_missing_name), error(register, R.id.register_name_input));

            type(register, R.id.register_name_input, "New Member");
            type(register, R.id.register_phone_input, "+420 600 000 000");
            ((TextInputEditText) register.findViewById(R.id.register_birthdate)).setText("05.03.1950");
            type(register, R.id.register_address_input, "Main Street 1, Brno");
            click(register, R.id.register_btn);
            assertNull(error(register, R.id.register_name_input));
            assertEquals(register.getString(R.string.register_success_read_email_dialog_text), message(dialog(host)));
            ok(dialog(host), null);
            // Registering alone does not log in; the dialog's OK closes the register screen and
            // leaves the hub open.
            assertTrue(register.isFinishing());
            assertFalse(prefs.isLoggedIn());

            // back on the hub, the stand-in accepts the new account
            type(hub, R.id.login_email_input, email);
            type(hub, R.id.login_password_input, "secret1");
            click(hub, R.id.login_btn);
            until(host, MainActivity.class);
            assertEquals(email, prefs.getLoggedInEmail());
        }
    }

    @Test
    public void forgottenPasswordShowsServerErrorThenServerMessage() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            // REGISTER_APP is used because FORGETFUL_EMAIL is an account of that app.
            LoginRegisterActivity hub = launch(host, REGISTER_APP, LoginRegisterActivity.class);
            click(hub, R.id.forgotten_password);
            ForgottenPasswordActivity forgotten = until(host, ForgottenPasswordActivity.class);
            type(forgotten, R.id.forgotten_password_email_input, "nobody@example.com");
            click(forgotten, R.id.forgotten_password_btn);
            // An unknown email gets the server's error text in a dialog, and the same screen takes
            // the second try.
            assertEquals(UNKNOWN_EMAIL_ERROR, message(dialog(host)));
            ok(dialog(host), null);

            type(forgotten, R.id.forgotten_password_email_input, FORGETFUL_EMAIL);
            click(forgotten, R.id.forgotten_password_btn);
            assertEquals(PASSWORD_SENT_MESSAGE, message(dialog(host)));
            ok(dialog(host), null);
            assertTrue(forgotten.isFinishing());
        }
    }

    @Test
    public void pinGateRefusesWrongPinAndRemembersRightOne() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            // PIN_APP makes the launcher stop at the PIN screen.
            PinCodeActivity pin = launch(host, PIN_APP, PinCodeActivity.class);
            TextInputEditText field = pin.findViewById(R.id.pin_code);
            field.setText("0000");
            click(pin, R.id.pin_code_btn);
            assertEquals(pin.getString(R.string.pin_code_wrong), message(dialog(host)));
            // A wrong PIN clears the field and leaves the button disabled.
            assertEquals("", field.getText().toString());
            assertFalse(pin.findViewById(R.id.pin_code_btn).isEnabled());
            ok(dialog(host), null);

            field.setText(PIN);
            click(pin, R.id.pin_code_btn);
            until(host, MainActivity.class);
            assertEquals(SecurityUtils.getPinCodeHash(PIN), prefs.getPinCodeHash());

            // With the hash stored, a fresh launch of the same app is expected to reach
            // MainActivity. The wait stops at whichever of the two screens shows first, so a PIN
            // screen fails the assertion instead of timing out.
            Launcher.Host next = new Launcher.Host(false);
            // Activity.class lets launch accept any screen, leaving the choice to the check below.
            launch(next, PIN_APP, Activity.class);
            Activity shown = next.runUntil(WAIT_MS, a -> a instanceof MainActivity || a instanceof PinCodeActivity);
            assertTrue(next.describe(shown), shown instanceof MainActivity);
        }
    }

    @Test
    public void pickedNotificationRegionsAreStoredAndMainOpens() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            NotificationRegionsActivity regions = launch(host, REGIONS_APP, NotificationRegionsActivity.class);
            // Each region box carries its region id as its tag, which findViewWithTag relies on.
            LinearLayout holder = regions.findViewById(R.id.notification_regions_holder);
            // "all regions" and one box a region
            assertEquals(REGION_COUNT + 1, holder.getChildCount());
            ((CheckBox) holder.findViewWithTag(REGION_ID)).setChecked(true);
            click(regions, R.id.notification_regions_btn);

            until(host, MainActivity.class);
            ArrayList<NotificationRegion> stored = prefs.getNotificationRegions();
            // Only the box tagged REGION_ID was checked, so exactly one region is stored, and the
            // set flag records that a choice was made.
            assertEquals(1, stored.size());
            assertEquals(REGION_ID, stored.get(0).getRegion());
            assertTrue(prefs.getNotificationRegionsSet());
        }
    }
}
