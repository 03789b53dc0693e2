/*
 * Shows a form that takes an email address and passes it, with the id of the current app, to a
 * presenter that runs password recovery. onCreate binds the views and loads AppData, first from
 * the ExtendedDataHolder singleton and otherwise from the intent bundle. It then styles the image
 * and button from that data and wires the button. The presenter is created lazily with this
 * activity as its view. The IForgottenPasswordView callbacks switch between the form and the
 * spinner, show errors on the field or in dialogs, and close the screen after a successful
 * request.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.ForgottenPasswordPresenter;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.view.IForgottenPasswordView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;

import timber.log.Timber;

public class ForgottenPasswordActivity extends BaseActivity implements IForgottenPasswordView {
    private ScrollView mForgottenPasswordForm;
    private ImageView mForgottenPasswordImage;
    private TextView mForgottenPasswordText;
    private TextInputLayout mForgottenPasswordEmail;
    private Button mForgottenPasswordButton;
    private ProgressBar mForgottenPasswordProgress;

    /**
     * Created only on first use through getPresenter, so code should call getPresenter rather than
     * read this field, which may still be null.
     */
    private ForgottenPasswordPresenter mForgottenPasswordPresenter;

    /**
     * Stays null when neither the holder nor the bundle has it; the button then gets no listener
     * and tapping it does nothing.
     */
    private AppData mAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_password);

        mForgottenPasswordForm = findViewById(R.id.forgotten_password_form);
        mForgottenPasswordImage = findViewById(R.id.forgotten_password_image);
        mForgottenPasswordText = findViewById(R.id.forgotten_password_text);
        mForgottenPasswordEmail = findViewById(R.id.forgotten_password_email_input);
        mForgottenPasswordButton = findViewById(R.id.forgotten_password_btn);
        mForgottenPasswordProgress = findViewById(R.id.forgotten_password_progress);

        // The activity finishes when the intent has no extras at all, even if the holder singleton
        // holds app data.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The holder is checked before the bundle, so an object stored there takes precedence
            // over the serialized copy.
            ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
            if (extras.hasExtra("app_data")) {
                mAppData = (AppData) extras.getExtra("app_data");
            } else {
                mAppData = (AppData) bundle.getSerializable("app_data");
            }

            if (mAppData != null) {
                setForgottenPasswordImage(mAppData.getLoadingImage());
                setForgottenPasswordColor(mAppData.getLoginColor());

                // The id is read from mAppData at click time, not when the listener is created.
                mForgottenPasswordButton.setOnClickListener(
                    view -> forgottenPassword(mAppData.getId()));
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // If the button was never clicked, getPresenter creates a presenter here only so that it
        // can be destroyed.
        getPresenter().onDestroy();

        super.onDestroy();
    }

    @Override
    public void onForgottenPasswordSuccess(String message) {
        // Pressing the dialog button finishes the activity and returns to the previous screen.
        showAlertDialog(message).setOnButtonClickListener(
            result -> finish()
        );
    }

    @Override
    public void onEmailError(@StringRes int error) {
        // The message is shown under the email field; clearErrors removes it again by passing
        // null.
        mForgottenPasswordEmail.setError(getString(error));
    }

    @Override
    public void onGeneralError(@StringRes int error) {
        // The form may have been hidden by showProgress(true), so it is made visible again before
        // the dialog appears.
        mForgottenPasswordForm.setVisibility(View.VISIBLE);
        showAlertDialog(R.string.forgotten_password_error_title, error);
    }

    @Override
    public void onForgottenPasswordError(String error) {
        mForgottenPasswordForm.setVisibility(View.VISIBLE);
        showAlertDialog(getString(R.string.forgotten_password_error_title), error);
    }

    @Override
    public void clearErrors() {
        mForgottenPasswordEmail.setError(null);
    }

    @Override
    public void showProgress(boolean show) {
        // The form and the spinner are always shown in opposite states, so exactly one of them is
        // visible.
        mForgottenPasswordForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mForgottenPasswordProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    private void forgottenPassword(int appId) {
        // getEditText returns null when the layout has no EditText inside the input layout; in
        // that case the click sends nothing.
        if (mForgottenPasswordEmail.getEditText() != null) {
            String email = mForgottenPasswordEmail.getEditText().getText().toString();

            getPresenter().forgottenPassword(appId, email);
        }
    }

    private void setForgottenPasswordImage(String forgottenPasswordImage) {
        File imageFile = new File(getFilesDir() + "/" + forgottenPasswordImage);

        if (imageFile.exists()) {
            String image = "file://" + imageFile.getPath();
            Picasso.get().load(image).into(mForgottenPasswordImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mForgottenPasswordImage);
        }
    }

    private void setForgottenPasswordColor(String forgottenPasswordColor) {
        // Tinting keeps the button's existing background drawable and only recolours it with the
        // parsed colour.
        mForgottenPasswordButton.setBackgroundTintList(
                ColorStateList.valueOf(ColorUtils.parseColor(forgottenPasswordColor)));
    }

    private ForgottenPasswordPresenter getPresenter() {
        if (mForgottenPasswordPresenter == null) {
            mForgottenPasswordPresenter = new ForgottenPasswordPresenter(this);
        }
        return mForgottenPasswordPresenter;
    }
}
