/*
 * Shows a login screen configured by an AppData object from the launching Intent, offering either
 * the email and password form or, when AppData lists login methods, a Facebook button in place of
 * that form. Both paths end in LoginPresenter.login: the form sends the typed email and password,
 * while the Facebook path reads the user's email through the Graph API and sends it with a fixed
 * password. The activity is the ILoginView for a lazily created presenter, which reports back
 * through showProgress, the field and dialog error callbacks and onLoginSuccess. On success it
 * subscribes the device to a per-user Firebase topic and starts the main activity; on errors it
 * restores the form and logs out of Facebook if that method is active.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.LoginPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements ILoginView {

    /**
     * Public so LoginRegisterActivity can read a prefilled email from its Intent extras under the
     * same key.
     */
    public static final String EXTRA_EMAIL = "email";
    /**
     * Facebook permission that the button requests and that onSuccess checks among the recently
     * denied permissions.
     */
    private static final String EMAIL = "email";
    
    /**
     * Serves both as the method name looked up in mLoginMethods and as the password sent to the
     * presenter for Facebook logins.
     */
    private static final String FB_PASSWORD = "facebook";

    private AppData mAppData;
    /**
     * Stays null when AppData has no login methods, which is the email and password case.
     */
    private ArrayList<String> mLoginMethods;
    /**
     * Created only when the Facebook method is enabled, so onActivityResult checks it for null
     * before forwarding results.
     */
    private CallbackManager mCallbackManager;
    /**
     * Makes the error callbacks log out of Facebook, so a failed server login does not leave a
     * Facebook session behind.
     */
    private boolean fbLoginMethodEnabled = false;

    private LoginPresenter mLoginPresenter;

    // UI references
    private ScrollView mLoginForm;
    private TextInputLayout mLoginEmail;
    private TextInputLayout mLoginPassword;
    private Button mLoginButton;
    private ImageView mLoginImage;
    private TextView mLoginText;
    private ProgressBar mLoginProgress;
    private LinearLayout mLoginMethodsContainer;

    // ##############################
    // Facebook
    // ##############################
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        // Runs after the Facebook dialog grants a token; it either undoes the grant when email was
        // refused or fetches the email and starts the app login.
        @Override
        public void onSuccess(LoginResult loginResult) {
            if (loginResult != null) {
                // Without the email permission the app login cannot be made, so the app's granted
                // permissions are deleted on /me/permissions and the Facebook session is ended.
                if (loginResult.getRecentlyDeniedPermissions().contains(EMAIL)) {
                    // Email permission denied: revoke granted permissions and log out
                    showProgress(true);
                    GraphRequest.newDeleteObjectRequest(
                            loginResult.getAccessToken(),
                            "/me/permissions",
                            response -> {
                                // Stays false if the response cannot be parsed, so the toast and
                                // logout below run only on an explicit success flag with no error.
                                boolean success = false;
                                try {
                                    success = Objects.requireNonNull(response.getJSONObject()).getBoolean("success");
                                } catch (JSONException e) {
                                    Timber.e(e);
                                    showProgress(false);
                                }
                                if (success) {
                                    if (response.getError() == null) {
                                        // remove stored access token, return view as initial
                                        showProgress(false);
                                        Toasty.info(LoginActivity.this, getString(R.string.login_fb_email_permission_error)).show();
                                        LoginManager.getInstance().logOut();
                                    }
                                }
                            }
                    ).executeAsync();
                } else {
                    // success, get email data
                    showProgress(true);
                    // The me request callback receives the user object; its email string is passed
                    // with the app id to fbLogin, and a JSON failure only logs and restores the
                    // form.
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            (object, response) -> {
                                if (object != null) {
                                    try {
                                        String email = object.getString("email");
                                        fbLogin(mAppData.getId(), email);
                                    } catch (JSONException e) {
                                        Timber.e(e);
                                        showProgress(false);
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    // The Graph API returns only the requested fields, so email must be listed
                    // here for getString("email") to find it.
                    parameters.putString("fields", "name, email, id");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }
        }

        // A cancelled Facebook dialog leaves the screen unchanged.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            // Facebook SDK errors are logged, and the user sees only a generic toast.
            Timber.e(exception);
            Toasty.info(LoginActivity.this, getString(R.string.general_error)).show();
        }
    };
    // ##############################
    // Facebook
    // ##############################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mLoginForm = findViewById(R.id.login_form);
        mLoginImage = findViewById(R.id.login_image);
        mLoginText = findViewById(R.id.login_text);
        mLoginEmail = findViewById(R.id.login_email_input);
        mLoginPassword = findViewById(R.id.login_password_input);
        mLoginButton = findViewById(R.id.login_btn);
        mLoginProgress = findViewById(R.id.login_progress);

        // container for alternative login methods
        mLoginMethodsContainer = findViewById(R.id.login_methods_container);

        // read extras
        Bundle extras = getIntent().getExtras();
        // Without extras there is no AppData to configure the screen, so the activity logs and
        // closes itself.
        if (extras != null) {
            // read app data from extras or from extended intent holder if necessary
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();

            // An AppData in the shared holder takes precedence over one serialized into the
            // Intent.
            if (holder.hasExtra("app_data")) {
                mAppData = (AppData) holder.getExtra("app_data");
            } else {
                mAppData = (AppData) extras.getSerializable("app_data");
            }

            if (mAppData != null) {
                setLoginImage(mAppData.getLoadingImage());
                setLoginText(mAppData.getLoginText());
                // A null method list means email and password only; the login colour is applied
                // just in this branch because the button stays visible only here.
                if (mAppData.getLoginMethods() == null) {
                    // only email + password login method
                    setLoginColor(mAppData.getLoginColor());
                    mLoginButton.setOnClickListener(v -> login(mAppData.getId()));
                } else {
                    // Any non-null list, even an empty one, hides both fields and the login
                    // button; only a list containing "facebook" adds a replacement button.
                    mLoginMethods = mAppData.getLoginMethods();
                    mLoginEmail.setVisibility(View.GONE);
                    mLoginPassword.setVisibility(View.GONE);
                    mLoginButton.setVisibility(View.GONE);
                    if (mLoginMethods.contains(FB_PASSWORD)) {
                        // facebook login
                        fbLoginMethodEnabled = true;
                        // Padding of 12 dp is converted to pixels for the current screen density
                        // before being applied to all four sides.
                        int buttonPadding = DimensionsUtils.pxFromDp(this, 12);
                        LoginButton loginFb = new LoginButton(this);
                        loginFb.setTextSize(15);
                        loginFb.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
                        mLoginMethodsContainer.addView(loginFb, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        ));
                        // The callback manager must exist and be registered with the button before
                        // it is tapped, because the result returns through onActivityResult.
                        mCallbackManager = CallbackManager.Factory.create();
                        loginFb.setPermissions(Collections.singletonList(EMAIL));
                        loginFb.registerCallback(mCallbackManager, facebookCallback);

                    }
                }
            }

        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Facebook SDK only when its button was set up; super still
        // receives every result.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // getPresenter creates a presenter if none exists yet, so this call always has a target.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(ApiResponse<AppUser> loginResponse) {
        // successful login handling
        int userId = loginResponse.data.getId();
        // The topic joins the app and user ids, for example app 7 and user 42 give
        // "apk-7-user-42".
        String topicName = "apk-" +
                mAppData.getId() +
                "-user-" +
                userId;
        // Subscription runs asynchronously and a failure is only logged; the main activity starts
        // regardless.
        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                .addOnFailureListener(e -> Timber.e(e));
        startMainActivityAfterLogin();
    }

    @Override
    public void onEmailError(int messageId) {
        mLoginEmail.setError(getString(messageId));
    }

    @Override
    public void onPasswordError(int messageId) {
        mLoginPassword.setError(getString(messageId));
    }

    /**
     * Shows the form again because showProgress(true) hid it during the request.
     */
    @Override
    public void onGeneralError(int messageId) {
        // shows alert dialog error form
        mLoginForm.setVisibility(View.VISIBLE);
        // log off from facebook
        if (fbLoginMethodEnabled) {
            LoginManager.getInstance().logOut();
        }
        showAlertDialog(R.string.login_error_title, messageId);
    }

    /**
     * Same recovery as onGeneralError, but the dialog shows the message string from the server
     * instead of a resource.
     */
    @Override
    public void onLoginError(String errorMessage) {
        // shows alert dialog error form
        mLoginForm.setVisibility(View.VISIBLE);
        // log off from facebook
        if (fbLoginMethodEnabled) {
            LoginManager.getInstance().logOut();
        }
        showAlertDialog(getString(R.string.login_error_title), errorMessage);
    }

    @Override
    public void clearErrors() {
        mLoginEmail.setError(null);
        mLoginPassword.setError(null);
    }

    @Override
    public void showProgress(final boolean show) {
        // The form and the progress bar are always shown exclusively of each other.
        mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    // ##############################
    // PRIVATE METHODS
    // ##############################

    private void login(int appId) {
        // TextInputLayout may have no EditText attached, in which case the tap does nothing.
        if (mLoginEmail.getEditText() == null || mLoginPassword.getEditText() == null) {
            return;
        }

        String email = mLoginEmail.getEditText().getText().toString();
        String password = mLoginPassword.getEditText().getText().toString();
        getPresenter().login(appId, email, password);
    }

    /**
     * Facebook users reach the presenter through the same call as the email form, told apart only
     * by the fixed password.
     */
    private void fbLogin(int appId, String email) {
        // password is always FB_PASSWORD (facebook)
        getPresenter().login(appId, email, FB_PASSWORD);
    }

    private void setLoginImage(String imageFileName) {
        // The name is resolved inside the app's internal files directory; a null name becomes the
        // file "null", which normally does not exist, so the bundled logo is loaded instead.
        File imageFile = new File(this.getFilesDir() + "/" + imageFileName);
        if (imageFile.exists()) {
            String imageFileUri = "file://" + imageFile.getPath();
            Picasso.get().load(imageFileUri).into(mLoginImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mLoginImage);
        }
    }

    private void setLoginText(String loginText) {
        // A null text hides the view entirely rather than showing an empty line.
        if (loginText == null) {
            mLoginText.setVisibility(View.GONE);
            return;
        }
        mLoginText.setVisibility(View.VISIBLE);
        mLoginText.setText(loginText);
    }

    private void setLoginColor(String mainColor) {
        // The hex or named colour string from AppData is parsed by ColorUtils and applied as the
        // button's background tint.
        mLoginButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(mainColor)));
    }

    private LoginPresenter getPresenter() {
        // Created on first use with the app-wide preferences manager, so later calls reuse one
        // presenter.
        if (mLoginPresenter == null) {
            mLoginPresenter = new LoginPresenter(this, SharedPreferencesManager.getInstance(this.getApplicationContext()));
        }
        return mLoginPresenter;
    }
}
