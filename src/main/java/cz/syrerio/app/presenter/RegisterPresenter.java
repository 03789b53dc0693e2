/*
 * Drives the registration form. register clears the previous attempt, validates the fields locally
 * and reports each failure to the view, then starts RegisterInteractor with this presenter as
 * listener. The onSuccess and onError callbacks set either an error or the finished flag, and
 * updateView pushes that to the view if it is still attached. onDestroy disposes the pending
 * request and detaches the view.
 */
package cz.syrerio.app.presenter;

import android.text.TextUtils;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.register.RegisterInteractor;
import cz.syrerio.app.service.register.RegisterRequiredData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IRegisterView;

import io.reactivex.observers.DisposableObserver;

public class RegisterPresenter implements RegisterInteractor.OnRegisterListener {

    private IRegisterView mRegisterView;
    /**
     * mRegisterFinished marks a successful server response; mRegistration is the value passed to
     * showProgress when a result is reported.
     */
    private boolean mRegisterFinished;
    private boolean mRegistration;

    /**
     * -1 means no error resource; mError holds a server-supplied message. register resets both
     * before each attempt.
     */
    private int mErrorResId = -1;
    private String mError = null;

    private DisposableObserver<ApiResponse<AppUser>> mDisposableObserver;

    private final RegisterInteractor mRegisterInteractor = new RegisterInteractor();
    private final SharedPreferencesManager mSharedPreferencesManager;
    private final RegisterRequiredData mRegisterRequiredData;

    public RegisterPresenter(IRegisterView registerView,
                             SharedPreferencesManager sharedPreferencesManager,
                             RegisterRequiredData registerRequiredData) {
        mRegisterView = registerView;
        mSharedPreferencesManager = sharedPreferencesManager;
        mRegisterRequiredData = registerRequiredData;
    }

    /**
     * A failed response reports the server's own message when present, otherwise the general error
     * string; only a successful response sets the finished flag.
     */
    @Override
    public void onSuccess(String email, String password, ApiResponse<AppUser> registerResponse) {
        mRegistration = false;

        if (!registerResponse.success) {
            if (registerResponse.error != null) {
                mError = registerResponse.error;
            } else {
                mErrorResId = R.string.login_general_error;
            }
        } else {
            mRegisterFinished = true;
        }
        updateView(registerResponse);
    }

    /**
     * Picks the message by connectivity: online means the request itself failed (connection
     * error), offline gives the network error.
     */
    @Override
    public void onError(Throwable throwable) {
        mRegistration = false;

        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }
        updateView(null);
    }

    /**
     * Old field errors and result flags are cleared before validating. Without that, a stale
     * message or success flag from the last attempt would be shown again. emailAgain is only
     * compared locally and is not sent.
     */
    public void register(int appId, String email, String emailAgain, String password, String passwordAgain,
                         String name, String phone, String birthdate, String address, int referralId,
                         boolean confirm, Boolean emailToAdmin) {
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mRegisterFinished = false;

        if (validate(email, emailAgain, password, passwordAgain, name, phone, birthdate, address)) {
            getView().showProgress(true);
            mDisposableObserver = mRegisterInteractor.register(appId, email, password, passwordAgain,
                    name, phone, birthdate, address, referralId, confirm, emailToAdmin, this);
        }
    }

    /**
     * Runs every check without returning early so all field errors show at once. Later calls for
     * the same field come last. For example, an empty password reports "invalid" and then
     * "missing", and an empty email reports "missing" and then "invalid". The name, phone,
     * birthdate, address and repeated email checks apply only when RegisterRequiredData requires
     * them.
     */
    private boolean validate(String email, String emailAgain, String password, String passwordAgain,
                             String name, String phone, String birthdate, String address) {
        boolean valid = true;

        if (!password.equals(passwordAgain)) {
            getView().onPasswordError(R.string.register_missing_passwords_not_same);
            valid = false;
        }
        if (password.length() < 6) {
            getView().onPasswordError(R.string.register_invalid_password);
            valid = false;
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            getView().onPasswordAgainError(R.string.register_missing_password);
            valid = false;
        }
        if (TextUtils.isEmpty(password)) {
            getView().onPasswordError(R.string.register_missing_password);
            valid = false;
        }

        if (TextUtils.isEmpty(email)) {
            getView().onEmailError(R.string.register_missing_email);
            valid = false;
        }
        if (!isEmailValid(email)) {
            getView().onEmailError(R.string.register_invalid_email);
            valid = false;
        }
        if (mRegisterRequiredData.getName() && TextUtils.isEmpty(name)) {
            getView().onNameError(R.string.register_missing_name);
            valid = false;
        }
        if (mRegisterRequiredData.getPhone() && TextUtils.isEmpty(phone)) {
            getView().onPhoneError(R.string.register_missing_phone);
            valid = false;
        }
        if (mRegisterRequiredData.getBirthdate() && TextUtils.isEmpty(birthdate)) {
            getView().onBirthdateError(R.string.register_missing_birthdate);
            valid = false;
        }
        if (mRegisterRequiredData.getAddress() && TextUtils.isEmpty(address)) {
            getView().onAddressError(R.string.register_missing_address);
            valid = false;
        }
        if (mRegisterRequiredData.getEmailAgain() && !email.equals(emailAgain)) {
            getView().onEmailAgainError(R.string.register_missing_emails_not_same);
            valid = false;
        }

        return valid;
    }

    /**
     * Only checks for an "@" anywhere, so "a@" passes.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    // ----------
    // Private methods
    // ----------
    private void updateView(ApiResponse<AppUser> registerResponse) {
        if (getView() != null) {
            if (mErrorResId != -1) {
                getView().showProgress(mRegistration);
                getView().onGeneralError(mErrorResId);
            }
            if (mError != null) {
                getView().showProgress(mRegistration);
                getView().onRegisterError(mError);
            }
            if (mRegisterFinished) {
                getView().showProgress(mRegistration);
                getView().onRegisterSuccess(registerResponse);
            }
        }
    }

    /**
     * Disposing cancels delivery of a pending result; the view is then dropped so updateView does
     * nothing.
     */
    public void onDestroy() {
        if (mDisposableObserver != null) {
            mDisposableObserver.dispose();
        }
        mRegisterView = null;
    }

    private IRegisterView getView() {
        return mRegisterView;
    }
}
