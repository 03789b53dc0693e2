package cz.syrerio.app.service.forgottenpassword;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to send a new password to the user's email. The listener is called on the main
 * thread.
 */
public class ForgottenPasswordInteractor {

    public interface OnForgottenPasswordListener {
        /**
         * @param email    the email that was sent
         * @param response the server's answer, its message is shown to the user
         */
        void onSuccess(String email, ApiResponse<Info> response);

        void onError(Throwable e);
    }

    /**
     * @return the running call, to be disposed when the caller goes away
     */
    public DisposableObserver<ApiResponse<Info>> forgottenPassword(int appId, final String email,
                                                                   final OnForgottenPasswordListener listener) {
        return new AppManagerRemoteRepo().forgottenPassword(appId, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ApiResponse<Info>>() {
                    @Override
                    public void onNext(ApiResponse<Info> response) {
                        listener.onSuccess(email, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
