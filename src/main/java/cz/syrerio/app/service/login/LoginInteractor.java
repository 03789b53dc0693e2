package cz.syrerio.app.service.login;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Logs a user in on the server. The listener is called on the main thread.
 */
public class LoginInteractor {

    public interface OnLoginListener {
        /**
         * @param email    the email that was sent
         * @param password the password that was sent
         * @param response the server's answer, {@code success} tells whether the login passed
         */
        void onSuccess(String email, String password, ApiResponse<AppUser> response);

        void onError(Throwable e);
    }

    /**
     * @param password the password, or "facebook" for a Facebook login
     * @return the running call, to be disposed when the caller goes away
     */
    public DisposableObserver<ApiResponse<AppUser>> login(int appId, final String email, final String password,
                                                          final OnLoginListener listener) {
        return new AppManagerRemoteRepo().login(appId, email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ApiResponse<AppUser>>() {
                    @Override
                    public void onNext(ApiResponse<AppUser> response) {
                        listener.onSuccess(email, password, response);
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
