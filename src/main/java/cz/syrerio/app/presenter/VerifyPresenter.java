/*
 * Checks a verification key. verify resets the state, rejects an empty key and calls
 * VerifyInteractor with this presenter as listener. On success it stores the key in preferences
 * and has the view save the response before reporting success. Errors go to the view as a resource
 * id or a server message, and onDestroy disposes the pending request and detaches the view.
 */
package cz.syrerio.app.presenter;

import android.text.TextUtils;

import com.google.gson.JsonElement;

import cz.syrerio.app.R;
import cz.syrerio.app.service.login.VerifyInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IVerifyView;

import io.reactivex.observers.DisposableObserver;

public class VerifyPresenter implements VerifyInteractor.OnVerifyListener {

    private IVerifyView mVerifyView;
    private boolean mLoggingFinished;
    private boolean mLogging;

    private int mErrorResId = -1;
    private String mError = null;

    private DisposableObserver<ApiResponse<JsonElement>> mDisposableObserver;

    private final VerifyInteractor mVerifyInteractor = new VerifyInteractor();
    private final SharedPreferencesManager mSharedPreferencesManager;

    public VerifyPresenter(IVerifyView verifyView,
                           SharedPreferencesManager sharedPreferencesManager) {
        mVerifyView = verifyView;
        mSharedPreferencesManager = sharedPreferencesManager;
    }

    /**
     * The key is saved and the response handed to the view before the finished flag is set, so
     * onVerifySuccess runs with the data already stored. A failed response uses the server's
     * message or the general verify error.
     */
    @Override
    public void onSuccess(String key, ApiResponse<JsonElement> verifyResponse) {
        mLogging = false;

        if (!verifyResponse.success) {
            if (verifyResponse.error != null) {
                mError = verifyResponse.error;
            } else {
                mErrorResId = R.string.verify_general_error;
            }
        } else {
            mSharedPreferencesManager.setVerifiedKey(key);
            getView().saveData(verifyResponse);
            mLoggingFinished = true;
        }
        updateView();
    }

    /**
     * Online means the request failed with a connection error; offline gives the network error.
     */
    @Override
    public void onError(Throwable throwable) {
        mLogging = false;

        if (getView().isOnline()) {
            mErrorResId = R.string.login_connection_error;
        } else {
            mErrorResId = R.string.login_network_error;
        }
        updateView();
    }

    /**
     * Clears the errors and the success flag from earlier attempts, then makes the request only
     * for a non-empty key.
     */
    public void verify(int appId, String key) {
        getView().clearErrors();
        mErrorResId = -1;
        mError = null;
        mLoggingFinished = false;

        if (validate(key)) {
            getView().showProgress(true);
            mDisposableObserver = mVerifyInteractor.verify(appId, key, this);
        }
    }

    private boolean validate(String key) {
        if (TextUtils.isEmpty(key)) {
            getView().onKeyError();
            return false;
        }
        return true;
    }

    // ----------
    // Private methods
    // ----------
    private void updateView() {
        if (getView() != null) {
            if (mErrorResId != -1) {
                getView().showProgress(mLogging);
                getView().onGeneralError(mErrorResId);
            }
            if (mError != null) {
                getView().showProgress(mLogging);
                getView().onLoginError(mError);
            }
            if (mLoggingFinished) {
                getView().onVerifySuccess();
            }
        }
    }

    public void onDestroy() {
        if (mDisposableObserver != null) {
            mDisposableObserver.dispose();
        }
        mVerifyView = null;
    }

    private IVerifyView getView() {
        return mVerifyView;
    }
}
