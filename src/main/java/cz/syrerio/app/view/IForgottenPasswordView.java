package cz.syrerio.app.view;

import androidx.annotation.StringRes;

/**
 * A forgotten password form driven by ForgottenPasswordPresenter.
 */
public interface IForgottenPasswordView {

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();

    void onEmailError(@StringRes int resId);

    void onGeneralError(@StringRes int resId);

    /**
     * @param error error text sent by the server
     */
    void onForgottenPasswordError(String error);

    /**
     * @param message the server's message about the sent reset
     */
    void onForgottenPasswordSuccess(String message);
}
