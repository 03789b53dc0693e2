package cz.syrerio.app.service.login;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Checks a card number (key) on the server. The listener is called on the main thread.
 */
public class VerifyInteractor {

    public interface OnVerifyListener {
        /**
         * @param key      the key that was sent
         * @param response the server's answer, its data is the card's JSON object
         */
        void onSuccess(String key, ApiResponse<JsonElement> response);

        void onError(Throwable e);
    }

    /**
     * @return the running call, to be disposed when the caller goes away
     */
    public DisposableObserver<ApiResponse<JsonElement>> verify(int appId, final String key,
                                                               final OnVerifyListener listener) {
        return new AppManagerRemoteRepo().verify(appId, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ApiResponse<JsonElement>>() {
                    @Override
                    public void onNext(ApiResponse<JsonElement> response) {
                        listener.onSuccess(key, response);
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
