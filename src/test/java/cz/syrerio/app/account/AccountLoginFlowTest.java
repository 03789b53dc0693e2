/*
 * Drives the login screens end to end on Robolectric against a local test server. Each test
 * launches an app code through the launcher host, types into the form, clicks, and waits with
 * until for the next activity. It then checks the stored login in the shared preferences. The
 * preferences object lives outside the tests, so logins stored by one step carry into the next
 * start within the same test.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.facebook.login.widget.LoginButton;

import cz.syrerio.app.R;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.LoginActivity;
import cz.syrerio.app.view.activity.LoginRegisterActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.seniorpas.Launcher;
import cz.syrerio.stub.FacebookGraphStandIn;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screens (email, Facebook, login/register hub), each reached from the launcher for an
 * app code that routes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginFlowTest {

    /**
     * Reads the same stored login state that the app writes, so the assertions see what the
     * screens saved.
     */
    private final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void emailLoginShowsServerErrorThenStoresLoginAndNextStartIsSilent() throws Exception {
        // The server runs for the whole try block and is closed after it, so every request in the
        // test, including the second start, goes to it.
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            LoginActivity login = launch(host, LOGIN_APP, LoginActivity.class);
            type(login, R.id.login_email_input, USER_EMAIL);
            type(login, R.id.login_password_input, "wrong-password");
            click(login, R.id.login_btn);
            // A wrong password has to come back as the server's own error text in a dialog, with
            // nothing stored.
            assertEquals(WRONG_PASSWORD_ERROR, message(dialog(host)));
            // Confirms the error dialog with no text, so the form can be used again for the second
            // attempt.
            ok(dialog(host), null);
            assertFalse(prefs.isLoggedIn());

            type(login, R.id.login_password_input, USER_PASSWORD);
            click(login, R.id.login_btn);
            MainActivity main = until(host, MainActivity.class);
            // The main screen must be opened with the open_after_login extra set; the default
            // false makes a missing extra fail the check.
            assertTrue(main.getIntent().getBooleanExtra("open_after_login", false));
            assertEquals(USER_EMAIL, prefs.getLoggedInEmail());

            // the next start logs in with the stored login and skips the login screen
            Launcher.Host next = new Launcher.Host(false);
            // A fresh host and Activity.class as the expected type, because this start may land on
            // either screen.
            launch(next, LOGIN_APP, Activity.class);
            // Waits for whichever of the two screens appears first, so a fallback to the login
            // screen fails the assertion instead of timing out.
            Activity shown = next.runUntil(WAIT_MS, a -> a instanceof MainActivity || a instanceof LoginActivity);
            assertTrue(next.describe(shown), shown instanceof MainActivity);
            assertTrue(prefs.isLoggedIn());
        }
    }

    @Test
    public void facebookLoginRunsToTheSdkAndGoesOnWithItsResult() throws Exception {
        FacebookGraphStandIn.setMe("{\"id\":\"10001\",\"name\":\"FB User\",\"email\":\"" + FB_EMAIL + "\"}");
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            LoginActivity login = launch(host, FB_APP, LoginActivity.class);
            // This app code offers only the Facebook method, so the email field is hidden.
            assertEquals(View.GONE, login.findViewById(R.id.login_email_input).getVisibility());
            ViewGroup methods = login.findViewById(R.id.login_methods_container);
            // The Facebook button is expected as the first child of the methods container.
            LoginButton button = (LoginButton) methods.getChildAt(0);

            // the SDK's login call opens its own login screen ...
            button.performClick();
            // Clicking must start the SDK's FacebookActivity, seen here as the next started
            // intent.
            Intent sdkLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), sdkLogin.getComponent().getClassName());
            LoginClient.Request request = sdkLogin.getBundleExtra(LoginFragment.REQUEST_KEY)
                    .getParcelable(LoginFragment.EXTRA_REQUEST);
            // The request must ask for the email permission, which the stored login relies on.
            assertTrue(request.getPermissions().contains("email"));

            // ... which answers as the SDK does when the user grants the email permission
            AccessToken token = new AccessToken("token", request.getApplicationId(), "10001",
                    request.getPermissions(), null, null, AccessTokenSource.CHROME_CUSTOM_TAB,
                    new Date(System.currentTimeMillis() + 3600000), new Date(), new Date());
            // The token expires one hour ahead (now plus 3600000 ms), so it counts as valid.
            // createTokenResult wraps it with the request under RESULT_KEY, as the SDK returns it.
            Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY,
                    LoginClient.Result.Companion.createTokenResult(request, token));
            // Delivers that answer to the login screen as the result of the intent it started.
            shadowOf(login).receiveResult(sdkLogin, Activity.RESULT_OK, result);

            until(host, MainActivity.class);
            assertEquals(FB_EMAIL, prefs.getLoggedInEmail());
            // A Facebook login stores the literal "facebook" as its password.
            assertEquals("facebook", prefs.getLoggedInPassword());
        }
    }

    @Test
    public void hubSendsInactiveUserToPaymentAndLogsActiveUserIn() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Launcher.Host host = new Launcher.Host(false);
            LoginRegisterActivity hub = launch(host, HUB_APP, LoginRegisterActivity.class);
            type(hub, R.id.login_email_input, INACTIVE_EMAIL);
            type(hub, R.id.login_password_input, INACTIVE_PASSWORD);
            click(hub, R.id.login_btn);
            // An inactive user goes to the payment web view instead of the main screen, and the
            // hub closes.
            WebViewActivity payment = until(host, WebViewActivity.class);
            assertTrue(hub.isFinishing());
            assertEquals(inactivePaymentLink(), payment.getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
            assertEquals(INACTIVE_EMAIL, payment.getIntent().getStringExtra(WebViewActivity.EXTRA_USER_EMAIL));
            // Nothing is stored for the inactive user, so a later start is not logged in silently.
            assertFalse(prefs.isLoggedIn());

            // A new host restarts the hub for the active user.
            Launcher.Host next = new Launcher.Host(false);
            hub = launch(next, HUB_APP, LoginRegisterActivity.class);
            type(hub, R.id.login_email_input, USER_EMAIL);
            type(hub, R.id.login_password_input, USER_PASSWORD);
            click(hub, R.id.login_btn);
            until(next, MainActivity.class);
            assertEquals(USER_EMAIL, prefs.getLoggedInEmail());
        }
    }
}
