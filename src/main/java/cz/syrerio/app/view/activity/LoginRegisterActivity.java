/*
 * Shows a login screen that also links to registration and password recovery, configured by an
 * AppData object read from the launching Intent in the same way as LoginActivity. It can prefill
 * the email from LoginActivity.EXTRA_EMAIL, applies the login image, HTML login text and button
 * colours, then sends the typed email and password to a lazily created LoginPresenter and acts as
 * its ILoginView. On success, an inactive account is sent to its payment link and the screen
 * closes, while an active one subscribes to a per-user Firebase topic and starts the main
 * activity. Whenever the screen resumes with a logged-in session stored in preferences, it
 * finishes itself.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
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
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;

import timber.log.Timber;

public class LoginRegisterActivity extends BaseActivity implements ILoginView {

    private AppData mAppData;
    /**
     * Kept as a field so onResume can check the login state without looking it up again.
     */
    private SharedPreferencesManager mSharedPreferencesManager;

    private LoginPresenter mLoginPresenter;

    // UI References
    private ScrollView mLoginForm;
    private TextInputLayout mLoginEmail;
    private TextInputLayout mLoginPassword;
    /**
     * The inner edit field is needed to prefill text, which the surrounding TextInputLayout does
     * not hold itself.
     */
    private TextInputEditText mLoginEmailText;
    private Button mLoginButton;
    private TextView mForgottenPassword;
    private Button mRegisterButton;
    private ImageView mLoginImage;
    private TextView mLoginText;
    private ProgressBar mLoginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        mSharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        // Set up the login form.
        mLoginForm = findViewById(R.id.login_form);
        mLoginImage = findViewById(R.id.login_image);
        mLoginText = findViewById(R.id.login_text);
        mLoginEmail = findViewById(R.id.login_email_input);
        mLoginEmailText = findViewById(R.id.login_email);
        mLoginPassword = findViewById(R.id.login_password_input);
        mLoginButton = findViewById(R.id.login_btn);
        mForgottenPassword = findViewById(R.id.forgotten_password);
        mRegisterButton = findViewById(R.id.login_register);
        mLoginProgress = findViewById(R.id.login_progress);

        // read extras
        Bundle extras = getIntent().getExtras();
        // Without extras there is no AppData, so the activity logs and closes itself.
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
                // email can be prefilled from Intent
                String email = extras.getString(LoginActivity.EXTRA_EMAIL);
                if (email != null) {
                    mLoginEmailText.setText(email);
                }

                setLoginImage(mAppData.getLoadingImage());
                setLoginText(mAppData.getLoginText());

                setLoginColor(mAppData.getLoginColor());
                setRegisterColor(mAppData.getRegisterColor());

                mLoginButton.setOnClickListener(v -> login(mAppData.getId()));
                // The forgotten-password link becomes visible only once AppData is present, so a
                // screen without it offers no recovery action.
                mForgottenPassword.setVisibility(View.VISIBLE);
                mForgottenPassword.setOnClickListener(v -> startForgottenPasswordActivity());
                mRegisterButton.setOnClickListener(v -> startRegisterActivity());
            }

        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // if user is already logged in, finish this activity
        if (mSharedPreferencesManager.isLoggedIn()) {
            finish();
        }
    }

    private void startRegisterActivity() {
        startCustomActivity(RegisterActivity.class, false);
    }

    @Override
    public void onLoginSuccess(ApiResponse<AppUser> loginResponse) {
        // successful login handling
        boolean active = loginResponse.data.getActive();
        String email = loginResponse.data.getEmail();
        String paymentLink = loginResponse.data.getPaymentLink();
        // Inactive accounts get no topic subscription; the payment link is opened with the email
        // and this screen closes instead of starting the main activity.
        if (!active) {
            openPaymentLink(email, paymentLink);
            finish();
        } else {
            int userId = loginResponse.data.getId();
            // For example app 7 and user 42 give the topic "apk-7-user-42"; a failed subscription
            // is only logged.
            String topicName = "apk-" +
                    mAppData.getId() +
                    "-user-" +
                    userId;
            FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                    .addOnFailureListener(e -> Timber.e(e));
            startMainActivityAfterLogin();
        }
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
        showAlertDialog(R.string.login_error_title, messageId);
    }

    @Override
    public void onLoginError(String errorMessage) {
        // shows alert dialog error form
        mLoginForm.setVisibility(View.VISIBLE);

        // The dialog shows the message string from the server under the standard login error
        // title.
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

    private void setLoginImage(String imageFileName) {
        // A null name becomes the file "null" under the files directory, which normally does not
        // exist, so the bundled logo is shown.
        File imageFile = new File(this.getFilesDir() + "/" + imageFileName);
        if (imageFile.exists()) {
            String imageFileUri = "file://" + imageFile.getPath();
            Picasso.get().load(imageFileUri).into(mLoginImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mLoginImage);
        }
    }

    /**
     * The single-argument Html.fromHtml is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void setLoginText(String loginText) {
        if (loginText == null) {
            mLoginText.setVisibility(View.GONE);
            return;
        }
        mLoginText.setVisibility(View.VISIBLE);
        // The login text is treated as HTML, so tags in AppData render as formatting.
        mLoginText.setText(Html.fromHtml(loginText));
    }

    private void setLoginColor(String mainColor) {
        mLoginButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(mainColor)));
    }

    private void setRegisterColor(String registerColor) {
        // The register button gets its own colour from AppData, independent of the login button.
        mRegisterButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(registerColor)));
    }

    private LoginPresenter getPresenter() {
        // Created on first use with the app-wide preferences manager and reused afterwards.
        if (mLoginPresenter == null) {
            mLoginPresenter = new LoginPresenter(this, SharedPreferencesManager.getInstance(this.getApplicationContext()));
        }
        return mLoginPresenter;
    }
}
