/*
 * Registration form acting as the view half of a presenter pair: it gathers field values and hands
 * them to RegisterPresenter, which reports back through the IRegisterView callbacks for field
 * errors, progress, general errors and success. onCreate reads the app data from the shared holder
 * or the intent, styles the screen, and hides or marks fields as required according to its
 * RegisterData. The presenter is created lazily on the first register attempt and released in
 * onDestroy. The birthdate field is filled only through a date picker that writes into a shared
 * Calendar and formats the date as dd.MM.yyyy.
 */
package cz.syrerio.app.view.activity;

import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.RegisterPresenter;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.RegisterData;
import cz.syrerio.app.service.register.RegisterRequiredData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IRegisterView;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

public class RegisterActivity extends BaseActivity implements IRegisterView {

    private ScrollView mRegisterForm;
    private ImageView mRegisterImage;
    private TextView mRegisterText;
    private TextInputLayout mRegisterEmail;
    private TextInputLayout mRegisterEmailAgain;
    private TextInputLayout mRegisterName;
    private TextInputLayout mRegisterPhone;
    private TextInputLayout mRegisterBirthdate;
    private TextInputLayout mRegisterAddress;
    private TextInputLayout mRegisterPassword;
    private TextInputLayout mRegisterPasswordAgain;
    private TextInputEditText mRegisterBirthdateText;
    private TextView mGdprText;
    private Button mRegisterButton;
    private ProgressBar mRegisterProgress;

    /**
     * Holds the app read in onCreate; getPresenter and the register button read it later.
     */
    private AppData mAppData;

    // Datepicker
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Stores the picked date in the shared calendar, which also seeds the next picker, so
     * reopening it starts at the last chosen date, or today before any choice.
     */
    DatePickerDialog.OnDateSetListener mBirthdateListener = (view, year, monthOfYear, dayOfMonth) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateBirthdate();
    };

    // Presenter
    private RegisterPresenter mRegisterPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mRegisterForm = findViewById(R.id.register_form);
        mRegisterImage = findViewById(R.id.register_image);
        mRegisterText = findViewById(R.id.register_text);
        mRegisterEmail = findViewById(R.id.register_email_input);
        mRegisterEmailAgain = findViewById(R.id.register_email_again_input);
        mRegisterName = findViewById(R.id.register_name_input);
        mRegisterPhone = findViewById(R.id.register_phone_input);
        mRegisterBirthdate = findViewById(R.id.register_birthdate_input);
        mRegisterAddress = findViewById(R.id.register_address_input);
        mRegisterPassword = findViewById(R.id.register_password_input);
        mRegisterPasswordAgain = findViewById(R.id.register_password_again_input);
        mRegisterBirthdateText = findViewById(R.id.register_birthdate);
        // TYPE_NULL keeps the soft keyboard from opening, so the date comes from the picker opened
        // on click.
        mRegisterBirthdateText.setInputType(InputType.TYPE_NULL);
        mGdprText = findViewById(R.id.register_gdpr);
        mRegisterButton = findViewById(R.id.register_btn);
        mRegisterProgress = findViewById(R.id.register_progress);

        mRegisterBirthdateText.setOnClickListener((v) -> new DatePickerDialog(this, mBirthdateListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());

        // Get current app
        Bundle bundle = getIntent().getExtras();
        // Without extras the error is logged and the screen closes.
        if (bundle != null) {
            ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
            // The in-memory holder wins over the bundle's serializable copy, both under
            // "app_data".
            if (extras.hasExtra("app_data"))
                mAppData = (AppData) extras.getExtra("app_data");
            else
                mAppData = (AppData) bundle.getSerializable("app_data");

            // With null app data the form stays unstyled and the button has no click listener.
            if (mAppData != null) {
                // Set image
                setRegisterImage(mAppData.getLoadingImage());

                // Set info text
                setRegisterText(mAppData.getRegisterText());

                // Set color
                setRegisterColor(mAppData.getRegisterColor());

                // Make links in the GDPR text clickable
                mGdprText.setMovementMethod(LinkMovementMethod.getInstance());

                // Set if register form items needs to be displayed
                if (mAppData.getRegisterData() != null) {
                    // Without RegisterData every field stays visible with its plain hint.
                    setRegisterData(mAppData.getRegisterData());
                }

                // OnButtonClickListener
                mRegisterButton.setOnClickListener(view -> {
                    // The app id identifies which app the account is registered for.
                    register(mAppData.getId());
                });
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // The override is applied after the back press has already finished the activity, so the
        // fade replaces the default exit animation.
        super.onBackPressed();

        // Start custom exit animation
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    protected void onDestroy() {
        // The presenter exists only after a register attempt, so it may still be null here.
        if (mRegisterPresenter != null) {
            mRegisterPresenter.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onRegisterSuccess(ApiResponse<AppUser> loginResponse) {
        // A response with a payment link opens that link with the email and closes the form;
        // otherwise a success dialog is shown and its button closes the form.
        String email = loginResponse.data.getEmail();
        String paymentLink = loginResponse.data.getPaymentLink();
        if (paymentLink != null) {
            openPaymentLink(email, paymentLink);
            finish();
        } else {
            showAlertDialog(R.string.register_success_dialog_title, R.string.register_success_read_email_dialog_text)
                    .setOnButtonClickListener(v -> finish());
        }
    }

    @Override
    public void onEmailError(int resId) {
        // Field errors are attached to their input layouts and stay until clearErrors resets them.
        mRegisterEmail.setError(getString(resId));
    }

    @Override
    public void onEmailAgainError(int resId) {
        mRegisterEmailAgain.setError(getString(resId));
    }

    @Override
    public void onNameError(int resId) {
        mRegisterName.setError(getString(resId));
    }

    @Override
    public void onPhoneError(int resId) {
        mRegisterPhone.setError(getString(resId));
    }

    @Override
    public void onBirthdateError(int resId) {
        mRegisterBirthdate.setError(getString(resId));
    }

    @Override
    public void onAddressError(int resId) {
        mRegisterAddress.setError(getString(resId));
    }

    @Override
    public void onPasswordError(int resId) {
        mRegisterPassword.setError(getString(resId));
    }

    @Override
    public void onPasswordAgainError(int resId) {
        mRegisterPasswordAgain.setError(getString(resId));
    }

    @Override
    public void onGeneralError(int resId) {
        // The form is made visible again because showProgress(true) hides it during the request.
        mRegisterForm.setVisibility(View.VISIBLE);
        showAlertDialog(R.string.register_error_title, resId);
    }

    @Override
    public void onRegisterError(String resMessage) {
        mRegisterForm.setVisibility(View.VISIBLE);
        // Unlike onGeneralError, the message is text supplied with the response rather than a
        // string resource.
        showAlertDialog(getString(R.string.register_error_title), resMessage);
    }

    @Override
    public void clearErrors() {
        mRegisterEmail.setError(null);
        mRegisterEmailAgain.setError(null);
        mRegisterName.setError(null);
        mRegisterPhone.setError(null);
        mRegisterBirthdate.setError(null);
        mRegisterAddress.setError(null);
        mRegisterPassword.setError(null);
        mRegisterPasswordAgain.setError(null);
    }

    @Override
    public void showProgress(boolean show) {
        // The form and the spinner swap visibility, so exactly one of them is shown.
        mRegisterForm.setVisibility(show ? View.GONE : View.VISIBLE);
        mRegisterProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    private void register(int appid) {
        // Each read assumes the layout wraps an edit text.
        String email = mRegisterEmail.getEditText().getText().toString();
        String emailAgain = mRegisterEmailAgain.getEditText().getText().toString();
        String password = mRegisterPassword.getEditText().getText().toString();
        String passwordAgain = mRegisterPasswordAgain.getEditText().getText().toString();
        String name = mRegisterName.getEditText().getText().toString();
        String phone = mRegisterPhone.getEditText().getText().toString();
        String birthdate = mRegisterBirthdate.getEditText().getText().toString();
        String address = mRegisterAddress.getEditText().getText().toString();

        // Empty optional fields become null before being passed on; email, password and
        // password-again are passed even when empty.
        if (emailAgain.isEmpty()) {
            emailAgain = null;
        }

        if (name.isEmpty()) {
            name = null;
        }

        if (phone.isEmpty()) {
            phone = null;
        }

        if (birthdate.isEmpty()) {
            birthdate = null;
        }

        if (address.isEmpty()) {
            address = null;
        }

        // The trailing 0, true and true are fixed values passed to every registration.
        this.getPresenter().register(appid, email, emailAgain, password, passwordAgain, name, phone, birthdate, address, 0, true, true);
    }

    private void setRegisterImage(String registerImage) {
        File imgFile = new File(getFilesDir() + "/" + registerImage);
        if (imgFile.exists()) {
            String imagePath = "file://" + imgFile.getPath();
            Picasso.get().load(imagePath).into(mRegisterImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mRegisterImage);
        }
    }

    private void setRegisterText(String registerText) {
        // Null text hides the view; otherwise the text is rendered as HTML.
        if (registerText == null) {
            mRegisterText.setVisibility(View.GONE);
        } else {
            mRegisterText.setVisibility(View.VISIBLE);
            mRegisterText.setText(Html.fromHtml(registerText));
        }
    }

    private void setRegisterColor(String registerColor) {
        mRegisterButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(registerColor)));
    }

    private void updateBirthdate() {
        // A picked 5 March 1990 is shown as "05.03.1990", formatted with the device's default
        // locale.
        String myFormat = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        mRegisterBirthdateText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Each field is handled on its own: a false visibility flag hides it and a true required flag
     * appends "*" to its hint, e.g. "Phone" becomes "Phone*". A field can be both hidden and
     * marked required.
     */
    private void setRegisterData(RegisterData data) {
        if (!data.getEmail()) {
            mRegisterEmail.setVisibility(View.GONE);
        }

        if (data.getEmailRequired()) {
            mRegisterEmail.setHint(mRegisterEmail.getHint() + "*");
        }

        if (!data.getEmailAgain()) {
            mRegisterEmailAgain.setVisibility(View.GONE);
        }

        if (data.getEmailAgainRequired()) {
            mRegisterEmailAgain.setHint(mRegisterEmailAgain.getHint() + "*");
        }

        if (!data.getName()) {
            mRegisterName.setVisibility(View.GONE);
        }

        if (data.getNameRequired()) {
            mRegisterName.setHint(mRegisterName.getHint() + "*");
        }

        if (!data.getPhone()) {
            mRegisterPhone.setVisibility(View.GONE);
        }

        if (data.getPhoneRequired()) {
            mRegisterPhone.setHint(mRegisterPhone.getHint() + "*");
        }

        if (!data.getBirthdate()) {
            mRegisterBirthdate.setVisibility(View.GONE);
        }

        if (data.getBirthdateRequired()) {
            mRegisterBirthdate.setHint(mRegisterBirthdate.getHint() + "*");
        }

        if (!data.getAddress()) {
            mRegisterAddress.setVisibility(View.GONE);
        }

        if (data.getAddressRequired()) {
            mRegisterAddress.setHint(mRegisterAddress.getHint() + "*");
        }

        if (!data.getPassword()) {
            mRegisterPassword.setVisibility(View.GONE);
        }

        if (data.getPasswordRequired()) {
            mRegisterPassword.setHint(mRegisterPassword.getHint() + "*");
        }

        if (!data.getPasswordAgain()) {
            mRegisterPasswordAgain.setVisibility(View.GONE);
        }

        if (data.getPasswordAgainRequired()) {
            mRegisterPasswordAgain.setHint(mRegisterPasswordAgain.getHint() + "*");
        }
    }

    /**
     * The required flags are rebuilt on every call but only reach the presenter when it is first
     * created; later calls return the existing instance. Only the name, phone, birthdate, address
     * and email-again flags are passed.
     */
    private RegisterPresenter getPresenter() {
        RegisterRequiredData registerRequiredData;
        if (mAppData.getRegisterData() != null) {
            registerRequiredData = new RegisterRequiredData(
                    mAppData.getRegisterData().getNameRequired(),
                    mAppData.getRegisterData().getPhoneRequired(),
                    mAppData.getRegisterData().getBirthdateRequired(),
                    mAppData.getRegisterData().getAddressRequired(),
                    mAppData.getRegisterData().getEmailAgainRequired()
            );
        } else {
            // Without RegisterData no optional field is required.
            registerRequiredData = new RegisterRequiredData(false, false, false, false, false);
        }

        if (mRegisterPresenter == null) {
            mRegisterPresenter = new RegisterPresenter(this,
                    SharedPreferencesManager.getInstance(getApplicationContext()), registerRequiredData);
        }

        return mRegisterPresenter;
    }
}
