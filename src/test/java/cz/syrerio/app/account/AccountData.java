package cz.syrerio.app.account;

import cz.syrerio.app.R;

import org.robolectric.RuntimeEnvironment;

/**
 * What the server stand-in (stubs/server/data) holds for the account flows.
 */
final class AccountData {

    /** loginPage: email login (1057), Facebook login (1071). */
    static final int LOGIN_APP = 1057;
    static final int FB_APP = 1071;
    /** loginRegisterPage: new accounts must pay (1058), or are active at once (1072). */
    static final int HUB_APP = 1058;
    static final int REGISTER_APP = 1072;
    /** pinCode "1234". */
    static final int PIN_APP = 1059;
    static final String PIN = "1234";
    /** Notification regions; 1073 also has a section with a code. */
    static final int REGIONS_APP = 1060;
    static final int SETTINGS_APP = 1073;
    static final int REGION_COUNT = 2;
    static final int REGION_ID = 2;

    static final String USER_EMAIL = "active@example.com";
    static final String USER_PASSWORD = "secret123";
    static final String INACTIVE_EMAIL = "inactive@example.com";
    static final String INACTIVE_PASSWORD = "secret123";
    static final String FB_EMAIL = "fb.user@example.com";
    static final String DELETE_EMAIL = "leaving@example.com";
    static final String DELETE_PASSWORD = "secret123";

    static final String WRONG_PASSWORD_ERROR = "Wrong email or password.";
    static final String UNKNOWN_EMAIL_ERROR = "No account with this email.";
    /** Forgotten password gives this account of REGISTER_APP a new password. */
    static final String FORGETFUL_EMAIL = "forgetful@example.com";
    static final String PASSWORD_SENT_MESSAGE = "A new password was sent to " + FORGETFUL_EMAIL + ".";

    private AccountData() {
    }

    static String inactivePaymentLink() {
        return RuntimeEnvironment.getApplication().getString(R.string.server_base_url) + "files/page.html?user=5";
    }
}
