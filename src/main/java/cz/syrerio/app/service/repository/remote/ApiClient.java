package cz.syrerio.app.service.repository.remote;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * Builds the client of the app's server. The server and image addresses are the settings
 * {@code server_base_url} and {@code server_image_url} (res/values/settings.xml).
 */
public class ApiClient {

    private static Retrofit sRetrofit;

    private ApiClient() {
    }

    /**
     * @return Retrofit on the server's base URL, with the app's Gson and RxJava 2 observables
     */
    public static synchronized Retrofit getClient() {
        if (sRetrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(SyrerioApp.getInstance().getString(R.string.server_base_url))
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(SyrerioApp.getGson()))
                    .build();
        }
        return sRetrofit;
    }

    /**
     * @param imageName image file name as the app data gives it
     * @return the image's address on the server, or null for a missing name
     */
    public static String getImageUrl(String imageName) {
        if (imageName == null || imageName.isEmpty()) {
            return null;
        }
        return SyrerioApp.getInstance().getString(R.string.server_image_url) + imageName;
    }
}
