/*
 * Login screen for card holders. onCreate takes the app data from the shared data holder or the
 * intent, styles the screen with the image, text and button color it holds, and verifies at once
 * if card data is already stored. VerifyPresenter drives the flow through the IVerifyView
 * callbacks: it switches the progress view, reports key, login and general errors, and hands
 * response data to saveData. A successful verification opens the main activity. The presenter is
 * created lazily and destroyed with the activity.
 */
package cz.syrerio.seniorpas;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.presenter.VerifyPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IVerifyView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class IntroActivity extends BaseActivity implements IVerifyView {

    /**
     * Configuration with the app id, login image, text and color; it stays null if neither source
     * supplies it.
     */
    private AppData mAppData;
    private SharedPreferencesManager mSharedPreferencesManager;
    private VerifyPresenter mVerifyPresenter;

    private ScrollView mLoginForm;
    private ImageView mLoginImage;
    private TextView mLoginText;
    private TextInputLayout mLoginKey;
    private TextInputEditText mLoginKeyText;
    private Button mLoginButton;
    private Button mRegisterButton;
    private ProgressBar mLoginProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The preferences manager must exist before getPresenter is first called, because the
        // presenter is built with it.
        mSharedPreferencesManager = SharedPreferencesManager.getInstance(getApplicationContext());

        mLoginForm = findViewById(R.id.login_form);
        mLoginImage = findViewById(R.id.login_image);
        mLoginText = findViewById(R.id.login_text);
        mLoginKey = findViewById(R.id.login_key_input);
        mLoginKeyText = findViewById(R.id.login_key);
        mLoginButton = findViewById(R.id.login_btn);
        mRegisterButton = findViewById(R.id.login_register);
        mLoginProgress = findViewById(R.id.login_progress);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ExtendedDataHolder holder = ExtendedDataHolder.getInstance();
            // The shared holder is checked first; the serializable extra is used only when the
            // holder has no "app_data" entry.
            if (holder.hasExtra("app_data")) {
                mAppData = (AppData) holder.getExtra("app_data");
            } else {
                mAppData = (AppData) extras.getSerializable("app_data");
            }

            // Without app data the screen stays unstyled and neither button gets a click listener.
            if (mAppData != null) {
                SeniorPasData seniorPasData = mSharedPreferencesManager.getSeniorPasData();
                // Stored card data starts a verification with its saved number at once, before the
                // user taps anything.
                if (seniorPasData != null) {
                    getPresenter().verify(mAppData.getId(), seniorPasData.getNumber());
                }

                setLoginImage(mAppData.getLoadingImage());
                setLoginText(mAppData.getLoginText());
                setLoginColor(mAppData.getLoginColor());

                mLoginButton.setOnClickListener(view -> login(mAppData.getId()));
                mRegisterButton.setOnClickListener(view -> register(mAppData));
                // Each keystroke clears the key field error, so an earlier error does not stay
                // while the user edits the key.
                mLoginKeyText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        clearErrors();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) { }
                });
            }
        } else  {
            Timber.e("Null data in Intent");
            // With no extras there is nothing to set up, so the error is logged and the activity
            // closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the base class finishes destroying the activity.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onVerifySuccess() {
        startMainActivity();
    }

    @Override
    public void onKeyError() {
        mLoginKey.setError(getString(R.string.login_missing_card_id));
    }

    @Override
    public void onGeneralError(int resourceStringId) {
        // Errors show the form again, because showProgress(true) may have hidden it while the
        // request ran.
        mLoginForm.setVisibility(View.VISIBLE);
        showAlertDialog(R.string.login_error_title, resourceStringId);
    }

    @Override
    public void onLoginError(String errorMessage) {
        mLoginForm.setVisibility(View.VISIBLE);
        showAlertDialog(getString(R.string.login_error_title), errorMessage);
    }

    @Override
    public void clearErrors() {
        mLoginKey.setError(null);
    }

    @Override
    public void showProgress(boolean show) {
        // The form and the progress bar are never visible together: true hides the form and shows
        // the progress bar, false does the reverse.
        mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    @Override
    public void saveData(ApiResponse<JsonElement> data) {
        Gson gson = new Gson();
        // The response data must be a JSON object; it is turned back into text and parsed by Gson
        // into SeniorPasData.
        SeniorPasData seniorPasData = gson.fromJson(data.data.getAsJsonObject().toString(), SeniorPasData.class);
        mSharedPreferencesManager.setSeniorPasData(seniorPasData);
        // The notification regions are replaced by a one-item list holding the card's region id
        // and region name.
        mSharedPreferencesManager.setNotificationRegions(new ArrayList<>(Collections.singletonList(new NotificationRegion(seniorPasData.getRegion(), seniorPasData.getRegionName()))));
    }

    private void login(int appId) {
        // If the input layout has no edit text, login does nothing; otherwise the key is sent
        // exactly as typed, with no trimming.
        if (mLoginKey.getEditText() != null) {
            String key = mLoginKey.getEditText().getText().toString();
            getPresenter().verify(appId, key);
        }
    }

    private void register(AppData appData) {
        // Opens the registration page using the app's header color.
        openLink("https://www.member-portal.example/#registrace", true, appData.getHeaderColor());
    }

    private void setLoginImage(String loginImageFilename) {
        // The image name is looked up in the app's internal files directory; if no such file
        // exists, the logo bundled with the app is loaded instead.
        File imageFile = new File(this.getFilesDir() + "/" + loginImageFilename);
        if (imageFile.exists()) {
            String imagePath = "file://" + imageFile.getPath();
            Picasso.get()
                    .load(imagePath)
                    .into(mLoginImage);
        } else {
            Picasso.get()
                    .load(R.drawable.logo)
                    .into(mLoginImage);
        }
    }

    private void setLoginText(String loginText) {
        // A null login text hides the view; otherwise the text is rendered from HTML.
        if (loginText == null) {
            mLoginText.setVisibility(View.GONE);
        } else {
            mLoginText.setVisibility(View.VISIBLE);
            mLoginText.setText(Html.fromHtml(loginText));
        }
    }

    private void setLoginColor(String loginColor) {
        // Only the login button is tinted, with the parsed login color.
        mLoginButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(loginColor)));
    }

    private VerifyPresenter getPresenter() {
        // Created on first use, so both onCreate's auto-verify and the button clicks share one
        // presenter.
        if (mVerifyPresenter == null) {
            mVerifyPresenter = new VerifyPresenter(this, mSharedPreferencesManager);
        }
        return mVerifyPresenter;
    }
}
