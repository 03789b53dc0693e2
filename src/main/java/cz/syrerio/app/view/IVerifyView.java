package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;

/**
 * A key (card number) check driven by VerifyPresenter.
 */
public interface IVerifyView {

    void clearErrors();

    void showProgress(boolean show);

    boolean isOnline();

    /**
     * The entered key is empty.
     */
    void onKeyError();

    void onGeneralError(@StringRes int resId);

    /**
     * @param errorMessage error text sent by the server
     */
    void onLoginError(String errorMessage);

    /**
     * Stores what the server returned for a verified key; called before {@link #onVerifySuccess()}.
     */
    void saveData(ApiResponse<JsonElement> response);

    void onVerifySuccess();
}
