package cz.syrerio.app.presenter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoginView;

import io.reactivex.observers.DisposableObserver;

/**
 * Presenter for login view communication and logic of {@link LoginInteractor}
 */
public class LoginPresenter implements LoginInteractor.OnLoginListener {

    // input objects
    private ILoginView mLoginView;
    @Nullable
    private DisposableObserver<ApiResponse<AppUser>> mDisposableObserver;
    // internal states
    private boolean mLogging;
    private boolean mLoggingFinished;
    /**
     * -1 means no resource error is pending; updateView checks for it.
     */
    private int mErrorResId = -1;
    private String mError = null;

    //auxiliary objects
    private final LoginInteractor mLoginInteractor = new LoginInteractor();
    private final SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Constructor
     *
     * @param loginView       implemented {@link ILoginView} interface
     * @param sharedPreferencesManager {@link SharedPreferencesManager} component
     */
    public LoginPresenter(ILoginView loginView, SharedPreferencesManager sharedPreferencesManager) {
        this.mLoginView = loginView;
        this.mSharedPreferencesManager = sharedPreferencesManager;
    }

    /**
     * Handles successfully finished login procedure
     *
     * @param loginResponse result of login procedure
     */
    @Override
    public void onSuccess(final String email, final String password, final ApiResponse<AppUser> loginResponse) {

        mLogging = false;

        // A failed response uses the server's error text when present, otherwise the general
        // string.
        if (!loginResponse.success) {
            if (loginResponse.error != null) {
                mError = loginResponse.error;
            } else {
                mErrorResId = R.string.login_general_error;
            }

        } else {
            AppUser localAppUser = loginResponse.data;
            // Credentials are stored only for an active user. An inactive user still counts as
            // finished, and the view gets the full response.
            if (localAppUser.getActive()) {
                mSharedPreferencesManager.setLoggedIn(email, password, localAppUser.getId(), localAppUser.getName(), localAppUser.getPhone(), localAppUser.getBirthdate(), localAppUser.getAddress(), localAppUser.getDiscount());
            }
            mLoggingFinished = true;
        }

        updateView(loginResponse);
    }

    /**
     * Handles result of failed login procedure
     */
    @Override
    public void onError(Throwable e) {

        mLogging = false;

        // isOnline picks the message: online means the request failed, offline means there is no
        // network.
        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }

        updateView(null);
    }

    /**
     * Calls {@link LoginInteractor} for login procedure
     *
     * @param appId    id of application
     * @param email    email address (login)
     * @param password password
     */
    public void login(int appId, String email, String password) {

        // Error state and the finished flag are reset per attempt, so old messages are not shown
        // again.
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mLoggingFinished = false;

        if (validate(email, password)) {
            getView().showProgress(true);
            mDisposableObserver = mLoginInteractor.login(appId, email, password, this);
        }
    }

    /**
     * Validates login component requirements
     *
     * @param email    email address (login)
     * @param password password
     * @return true if all login component requirements are met
     */
    private boolean validate(String email, String password) {
        // All checks run, so password and email errors can show together. For an empty address the
        // invalid-email message is sent last and stays on the field.
        boolean checkValidity = true;

        if (TextUtils.isEmpty(password)) {
            getView().onPasswordError(R.string.login_missing_password);
            checkValidity = false;
        }

        if (TextUtils.isEmpty(email)) {
            getView().onEmailError(R.string.login_missing_email);
            checkValidity = false;
        }

        if (!isEmailValid(email)) {
            getView().onEmailError(R.string.login_invalid_email);
            checkValidity = false;
        }

        return checkValidity;
    }

    /**
     * Checks if login has correct form
     *
     * @param email email address (login)
     * @return true if email is valid
     */
    private boolean isEmailValid(String email) {
        // Only requires an "@" somewhere, so "a@" passes.
        return email.contains("@");
    }

    /**
     * Updates view according to current state
     */
    private void updateView(ApiResponse<AppUser> loginResponse) {
        if (getView() != null) {
            if (mErrorResId != -1) {
                getView().showProgress(mLogging);
                getView().onGeneralError(mErrorResId);
            }
            if (mError != null) {
                getView().showProgress(mLogging);
                getView().onLoginError(mError);
            }
            // Only onSuccess sets this flag, and only for a successful response, so onError's null
            // is never passed here.
            if (mLoggingFinished) {
                getView().onLoginSuccess(loginResponse);
            }
        }
    }

    /**
     * Stops {@link LoginPresenter} (disconnects from interactor and removes references)
     */
    public void onDestroy() {
        // Disposing stops callbacks from a pending request, and clearing the view makes updateView
        // skip view calls afterwards.
        if (mDisposableObserver != null) {
            mDisposableObserver.dispose();
        }
        mLoginView = null;
    }

    /**
     * Getter for view (hides null check from sources)
     *
     * @return null if view is not attached, otherwise mLoginView
     */
    @Nullable
    private ILoginView getView() {
        return mLoginView;
    }
}
