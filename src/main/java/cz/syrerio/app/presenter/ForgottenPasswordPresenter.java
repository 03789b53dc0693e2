package cz.syrerio.app.presenter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.forgottenpassword.ForgottenPasswordInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.view.IForgottenPasswordView;

import io.reactivex.observers.DisposableObserver;

/**
 * Presenter for forgotten password view communication and logic of {@link ForgottenPasswordInteractor}
 */
public class ForgottenPasswordPresenter implements ForgottenPasswordInteractor.OnForgottenPasswordListener {


    // input objects
    private IForgottenPasswordView mForgottenPasswordView;
    private DisposableObserver<ApiResponse<Info>> mDisposableObserver;
    // internal states
    private boolean mLoading;
    private boolean mLoadingFinished;
    /**
     * -1 means no resource error is pending. updateView reports a general error only when this
     * differs from -1.
     */
    private int mErrorResId = -1;
    private String mError = null;

    // auxiliary objects
    private final ForgottenPasswordInteractor mForgottenPasswordInteractor = new ForgottenPasswordInteractor();

    /**
     * Constructor
     *
     * @param forgottenPasswordView implemented {@link IForgottenPasswordView} interface
     */
    public ForgottenPasswordPresenter(IForgottenPasswordView forgottenPasswordView) {
        this.mForgottenPasswordView = forgottenPasswordView;
    }

    /**
     * Handles successfully finished forgottenPassword procedure
     *
     * @param forgottenPasswordResponse result of forgottenPassword procedure
     */
    @Override
    public void onSuccess(final String email, final ApiResponse<Info> forgottenPasswordResponse) {

        mLoading = false;

        // A failed response uses the server's own error text. The string resource is used only
        // when the server sent none.
        if (!forgottenPasswordResponse.success) {
            if (forgottenPasswordResponse.error != null) {
                mError = forgottenPasswordResponse.error;
            } else {
                mErrorResId = R.string.forgotten_password_general_error;
            }

        } else {

            // Only a successful response sets this flag. Without data, updateView reports success
            // with no message.
            mLoadingFinished = true;
        }

        updateView(forgottenPasswordResponse.data);
    }

    /**
     * Handles result of failed forgottenPassword procedure
     */
    @Override
    public void onError(Throwable e) {

        mLoading = false;

        // isOnline picks the message: online means the request itself failed, offline means there
        // is no network.
        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }

        updateView(null);
    }

    /**
     * Calls {@link ForgottenPasswordInteractor} for forgottenPassword procedure
     *
     * @param appId    id of application
     * @param email    email address (login)
     */
    public void forgottenPassword(int appId, String email) {

        // Error state and the finished flag are reset before each attempt, so a message from the
        // previous attempt is not shown again.
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mLoadingFinished = false;

        if (validate(email)) {
            getView().showProgress(true);
            mDisposableObserver = mForgottenPasswordInteractor.forgottenPassword(appId, email, this);
        }
    }

    /**
     * Validates login component requirements
     *
     * @param email    email address (login)
     * @return true if all login component requirements are met
     */
    private boolean validate(String email) {
        boolean checkValidity = true;

        // For an empty address both checks fail. The missing-email message is sent last, so it is
        // the one left on the field.
        if (!isEmailValid(email)) {
            getView().onEmailError(R.string.login_invalid_email);
            checkValidity = false;
        }

        if (TextUtils.isEmpty(email)) {
            getView().onEmailError(R.string.login_missing_email);
            return false;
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
    private void updateView(Info info) {
        if (getView() != null) {
            // The error fields and the success flag are checked independently. mLoading is already
            // false in both callbacks, so progress is hidden.
            if (mErrorResId != -1) {
                getView().showProgress(mLoading);
                getView().onGeneralError(mErrorResId);
            }
            if (mError != null) {
                getView().showProgress(mLoading);
                getView().onForgottenPasswordError(mError);
            }
            if (mLoadingFinished) {
                getView().showProgress(mLoading);
                getView().onForgottenPasswordSuccess(info != null ? info.getMessage() : null);
            }
        }
    }

    /**
     * Stops {@link ForgottenPasswordPresenter} (disconnects from interactor and removes references)
     */
    public void onDestroy() {
        // Disposing stops callbacks from a pending request. Clearing the view makes updateView
        // skip all view calls afterwards.
        if (mDisposableObserver != null) {
            mDisposableObserver.dispose();
        }
        mForgottenPasswordView = null;
    }

    /**
     * Getter for view (hides null check from sources)
     *
     * @return null if view is not attached, otherwise mForgottenPasswordView
     */
    @Nullable
    private IForgottenPasswordView getView() {
        return mForgottenPasswordView;
    }
}
