/*
 * Unit-tests the login, register and forgotten-password presenters without a server, by feeding
 * them input and answers directly. A single recording view implements all three view interfaces
 * and logs each call as "method:argument". The tests compare these logs with the expected error
 * resources and texts. Because clearErrors empties the log, each presenter call that starts with
 * it leaves only its own calls. The tests rely on that to check exact lists. Answers are built by
 * hand and passed to onSuccess or onError, as a network layer would.
 */
package cz.syrerio.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.ForgottenPasswordPresenter;
import cz.syrerio.app.presenter.LoginPresenter;
import cz.syrerio.app.presenter.RegisterPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.register.RegisterRequiredData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IForgottenPasswordView;
import cz.syrerio.app.view.ILoginView;
import cz.syrerio.app.view.IRegisterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account presenters' rules: form checks that stop a request, and what each kind of answer or
 * failure shows. Checks that fail never reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPresenterRulesTest {

    /** Records the calls a presenter makes on its view, as "method:argument". */
    static class View implements ILoginView, IRegisterView, IForgottenPasswordView {
        /**
         * Calls in arrival order, so the assertions also check the order in which the presenters
         * report errors.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Switched off to make a failure count as a network error instead of a connection error.
         */
        boolean online = true;

        void log(String method, Object arg) { calls.add(method + ":" + arg); }
        /**
         * Clears the log instead of recording the call, so each check starts from the presenter's
         * latest run.
         */
        @Override public void clearErrors() { calls.clear(); }
        @Override public void showProgress(boolean show) { log("progress", show); }
        @Override public boolean isOnline() { return online; }
        @Override public void onEmailError(int id) { log("email", id); }
        @Override public void onEmailAgainError(int id) { log("emailAgain", id); }
        @Override public void onNameError(int id) { log("name", id); }
        @Override public void onPhoneError(int id) { log("phone", id); }
        @Override public void onBirthdateError(int id) { log("birthdate", id); }
        @Override public void onAddressError(int id) { log("address", id); }
        @Override public void onPasswordError(int id) { log("password", id); }
        @Override public void onPasswordAgainError(int id) { log("passwordAgain", id); }
        @Override public void onGeneralError(int id) { log("general", id); }
        /**
         * All three presenters log server texts under the same "server" key, so one expected form
         * covers each of them.
         */
        @Override public void onLoginError(String text) { log("server", text); }
        @Override public void onRegisterError(String text) { log("server", text); }
        @Override public void onForgottenPasswordError(String text) { log("server", text); }
        @Override public void onLoginSuccess(ApiResponse<AppUser> r) { log("success", r.data.getEmail()); }
        @Override public void onRegisterSuccess(ApiResponse<AppUser> r) { log("success", r.data.getEmail()); }
        @Override public void onForgottenPasswordSuccess(String message) { log("success", message); }
    }

    private final View view = new View();
    private final SharedPreferencesManager prefs =
            SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Builds an answer by setting its public fields, for example answer(false, null, null) to
     * stand for a failure with no error text.
     */
    private static <T> ApiResponse<T> answer(boolean success, T data, String error) {
        ApiResponse<T> response = new ApiResponse<>();
        response.success = success;
        response.data = data;
        response.error = error;
        return response;
    }

    private static AppUser user(boolean active) {
        return new AppUser(7, "jana@example.com", "Jana", null, null, null, 5, null, null, null,
                active, null, null);
    }

    /**
     * Formats an expected entry the same way log does, for example "email:" followed by the
     * resource id.
     */
    private static String e(String method, int id) {
        return method + ":" + id;
    }

    @Test
    public void loginChecksEmailAndPasswordBeforeSending() {
        LoginPresenter presenter = new LoginPresenter(view, prefs);

        // Empty input gives a missing-password error, then both missing and invalid email, in that
        // order.
        presenter.login(1, "", "");
        assertEquals(List.of(e("password", R.string.login_missing_password),
                e("email", R.string.login_missing_email), e("email", R.string.login_invalid_email)), view.calls);

        // the pattern only asks for an "@"
        presenter.login(1, "jana.example.com", "secret");
        // Only one entry is left because the presenter cleared the previous run's log first.
        assertEquals(List.of(e("email", R.string.login_invalid_email)), view.calls);
    }

    @Test
    public void loginAnswersAndFailures() {
        LoginPresenter presenter = new LoginPresenter(view, prefs);

        // A failed answer with a text hides progress first and then shows the server's text.
        presenter.onSuccess("jana@example.com", "pw", answer(false, null, "Wrong password"));
        assertEquals(List.of("progress:false", "server:Wrong password"), view.calls);

        view.calls.clear();
        // A failed answer with no text falls back to the general login error.
        presenter.onSuccess("jana@example.com", "pw", answer(false, null, null));
        assertTrue(view.calls.contains(e("general", R.string.login_general_error)));

        // Each login call clears the log before onError, so the contains check sees only what
        // follows.
        presenter.login(1, "", "");
        presenter.onError(new IOException("refused"));
        assertTrue(view.calls.contains(e("general", R.string.login_connection_error)));
        presenter.login(1, "", "");
        // The same failure while offline maps to the network error instead.
        view.online = false;
        presenter.onError(new IOException("no network"));
        assertTrue(view.calls.contains(e("general", R.string.login_network_error)));

        // an inactive user is handed to the view, but no login is stored
        presenter.login(1, "", "");
        presenter.onSuccess("jana@example.com", "pw", answer(true, user(false), null));
        assertTrue(view.calls.contains("success:jana@example.com"));
        assertFalse(prefs.isLoggedIn());
    }

    /**
     * Fills the four field arguments under test. Every other field is null, 0 or true.
     */
    private void register(RegisterPresenter presenter, String email, String emailAgain, String password,
                          String passwordAgain) {
        presenter.register(1, email, emailAgain, password, passwordAgain, null, null, null, null, 0, true, true);
    }

    @Test
    public void registerFormChecks() {
        // All five fields required, so each empty one reports its missing error.
        RegisterPresenter all = new RegisterPresenter(view, prefs,
                new RegisterRequiredData(true, true, true, true, true));
        // An empty password gets both invalid and missing errors. A null repeated email gets the
        // not-same error, logged last.
        register(all, "", null, "", "");
        assertEquals(List.of(e("password", R.string.register_invalid_password),
                e("passwordAgain", R.string.register_missing_password),
                e("password", R.string.register_missing_password),
                e("email", R.string.register_missing_email), e("email", R.string.register_invalid_email),
                e("name", R.string.register_missing_name), e("phone", R.string.register_missing_phone),
                e("birthdate", R.string.register_missing_birthdate),
                e("address", R.string.register_missing_address),
                e("emailAgain", R.string.register_missing_emails_not_same)), view.calls);

        // secret1 passes the password rule, while 12345 fails it in the later call. Differing
        // passwords and emails each report not-same.
        register(all, "jana@example.com", "jana@example.cz", "secret1", "secret2");
        assertTrue(view.calls.contains(e("password", R.string.register_missing_passwords_not_same)));
        assertTrue(view.calls.contains(e("emailAgain", R.string.register_missing_emails_not_same)));
        assertFalse(view.calls.contains(e("password", R.string.register_invalid_password)));

        // optional fields are not asked for, and the repeated email is compared only when required
        RegisterPresenter none = new RegisterPresenter(view, prefs,
                new RegisterRequiredData(false, false, false, false, false));
        // The repeated email differs but is not required, so it is not flagged. The name jana
        // fails the email pattern because it has no "@".
        register(none, "jana", "other@example.com", "12345", "12345");
        assertEquals(List.of(e("password", R.string.register_invalid_password),
                e("email", R.string.register_invalid_email)), view.calls);
    }

    @Test
    public void registerAnswers() {
        RegisterPresenter presenter = new RegisterPresenter(view, prefs,
                new RegisterRequiredData(false, false, false, false, false));
        presenter.onSuccess("jana@example.com", "pw", answer(false, null, "Email already used"));
        assertEquals(List.of("progress:false", "server:Email already used"), view.calls);

        register(presenter, "", null, "", "");
        // A failed register with no text reuses the login general error resource.
        presenter.onSuccess("jana@example.com", "pw", answer(false, null, null));
        assertEquals("general:" + R.string.login_general_error, view.calls.get(view.calls.size() - 1));

        // a success hides the progress before the success dialog
        register(presenter, "", null, "", "");
        // Clears the errors logged by the empty register call, so only onSuccess's calls remain.
        view.calls.clear();
        presenter.onSuccess("jana@example.com", "pw", answer(true, user(true), null));
        assertEquals(List.of("progress:false", "success:jana@example.com"), view.calls);
    }

    @Test
    public void forgottenPasswordChecksAndAnswers() {
        ForgottenPasswordPresenter presenter = new ForgottenPasswordPresenter(view);

        // Unlike login, an empty email here reports invalid before missing.
        presenter.forgottenPassword(1, "");
        assertEquals(List.of(e("email", R.string.login_invalid_email), e("email", R.string.login_missing_email)),
                view.calls);
        presenter.forgottenPassword(1, "jana");
        assertEquals(List.of(e("email", R.string.login_invalid_email)), view.calls);

        presenter.forgottenPassword(1, "");
        // A failed answer without text shows the forgotten-password general error.
        presenter.onSuccess("x@example.com", answer(false, null, null));
        assertTrue(view.calls.contains(e("general", R.string.forgotten_password_general_error)));

        presenter.forgottenPassword(1, "");
        // The view is online here, so the exception maps to the connection error.
        presenter.onError(new IOException());
        assertTrue(view.calls.contains(e("general", R.string.login_connection_error)));

        // a success hides the progress and is reported, also when the server sends no data
        presenter.forgottenPassword(1, "");
        view.calls.clear();
        // With no data the message is null, logged as "success:null".
        presenter.onSuccess("x@example.com", answer(true, null, null));
        assertEquals(List.of("progress:false", "success:null"), view.calls);
    }
}
