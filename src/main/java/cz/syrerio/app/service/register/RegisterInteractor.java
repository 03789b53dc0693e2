package cz.syrerio.app.service.register;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers a new account on the server. The listener is called on the main thread.
 */
public class RegisterInteractor {

    public interface OnRegisterListener {
        /**
         * @param email    the email that was sent
         * @param password the password that was sent
         * @param response the server's answer with the new user
         */
        void onSuccess(String email, String password, ApiResponse<AppUser> response);

        void onError(Throwable e);
    }

    /**
     * The optional fields (name, phone, birthdate "dd.MM.yyyy", address) are null when not filled in.
     *
     * @return the running call, to be disposed when the caller goes away
     */
    public DisposableObserver<ApiResponse<AppUser>> register(int appId, final String email, final String password,
                                                             String passwordAgain, String name, String phone,
                                                             String birthdate, String address, int referralId,
                                                             boolean confirm, Boolean emailToAdmin,
                                                             final OnRegisterListener listener) {
        return new AppManagerRemoteRepo().register(appId, email, password, passwordAgain, name, phone, birthdate,
                address, referralId, confirm, emailToAdmin)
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
