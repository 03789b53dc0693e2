package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;

/**
 * A registration form driven by RegisterPresenter; each field reports its own error.
 */
public interface IRegisterView {

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();

    void onEmailError(@StringRes int resId);

    void onEmailAgainError(@StringRes int resId);

    void onNameError(@StringRes int resId);

    void onPhoneError(@StringRes int resId);

    void onBirthdateError(@StringRes int resId);

    void onAddressError(@StringRes int resId);

    void onPasswordError(@StringRes int resId);

    void onPasswordAgainError(@StringRes int resId);

    void onGeneralError(@StringRes int resId);

    /**
     * @param message error text sent by the server
     */
    void onRegisterError(String message);

    void onRegisterSuccess(ApiResponse<AppUser> registerResponse);
}
