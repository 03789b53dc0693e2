package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;

/**
 * A login form (email and password) driven by LoginPresenter.
 */
public interface ILoginView {

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();

    void onEmailError(@StringRes int messageId);

    void onPasswordError(@StringRes int messageId);

    void onGeneralError(@StringRes int messageId);

    /**
     * @param errorMessage error text sent by the server
     */
    void onLoginError(String errorMessage);

    void onLoginSuccess(ApiResponse<AppUser> loginResponse);
}
