/*
 * Wraps a Retrofit implementation of the nested AppManagerApi interface. Each public method passes
 * its arguments unchanged to the matching endpoint. The exception is sendEmail, which first turns
 * its texts and optional photo into multipart parts. The proxy is built once per instance from the
 * shared client of ApiClient, so every instance uses the same timeouts and the app's Gson for
 * decoding the envelope. Each subscription to a returned Observable sends its own HTTP request.
 */
package cz.syrerio.app.service.repository.remote.appmanager;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasInfo;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.model.vouchers.Vouchers;
import cz.syrerio.app.service.repository.remote.ApiClient;

import com.google.gson.JsonElement;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.io.File;

/**
 * Calls of the app's server. Every call answers with the envelope {@link ApiResponse}; the
 * observables are cold, so the caller picks the schedulers.
 */
public class AppManagerRemoteRepo {

    /**
     * The server's endpoints (paths relative to the base URL of {@link ApiClient}).
     */
    interface AppManagerApi {

        @FormUrlEncoded
        @POST("app/install")
        Observable<ApiResponse<Info>> addNewAppInstall(@Field("appCode") int appCode);

        /**
         * The query parameters go in the URL. Retrofit omits a null webLoggedIn from the query
         * string, while the int parameters are always sent.
         */
        @GET("app/data")
        Observable<ApiResponse<AppData>> getAppData(@Query("appCode") int appCode,
                                                    @Query("webLoggedIn") String webLoggedIn,
                                                    @Query("appUserId") int appUserId);

        /**
         * The email and password travel as form fields in the POST body, not in the URL.
         */
        @FormUrlEncoded
        @POST("user/login")
        Observable<ApiResponse<AppUser>> login(@Field("appId") int appId, @Field("email") String email,
                                               @Field("password") String password);

        @FormUrlEncoded
        @POST("user/register")
        Observable<ApiResponse<AppUser>> register(@Field("appId") int appId, @Field("email") String email,
                                                  @Field("password") String password,
                                                  @Field("passwordAgain") String passwordAgain,
                                                  @Field("name") String name, @Field("phone") String phone,
                                                  @Field("birthdate") String birthdate,
                                                  @Field("address") String address,
                                                  @Field("referralId") int referralId,
                                                  @Field("confirm") boolean confirm,
                                                  @Field("emailToAdmin") Boolean emailToAdmin);

        /**
         * Answered with an Info message rather than user data.
         */
        @FormUrlEncoded
        @POST("user/forgotten-password")
        Observable<ApiResponse<Info>> forgottenPassword(@Field("appId") int appId, @Field("email") String email);

        /**
         * Needs the password along with the email, so the server can check it before deleting.
         */
        @FormUrlEncoded
        @POST("user/delete")
        Observable<ApiResponse<Info>> deleteAccount(@Field("appId") int appId, @Field("email") String email,
                                                    @Field("password") String password);

        /**
         * The data stays an untyped JsonElement, so Gson maps nothing and the caller reads the
         * card's fields itself.
         */
        @FormUrlEncoded
        @POST("card/verify")
        Observable<ApiResponse<JsonElement>> verify(@Field("appId") int appId, @Field("key") String key);

        /**
         * A null regionId is dropped from the query string rather than sent empty.
         */
        @GET("vouchers")
        Observable<ApiResponse<Vouchers>> getVouchers(@Query("appCode") int appCode,
                                                      @Query("regionId") String regionId);

        /**
         * Any null string here is left out of the form body.
         */
        @FormUrlEncoded
        @POST("vouchers/use")
        Observable<ApiResponse<VoucherUse>> useVoucher(@Field("voucherId") int voucherId,
                                                       @Field("confirmCode") String confirmCode,
                                                       @Field("passNumber") String passNumber,
                                                       @Field("region") String region,
                                                       @Field("fullName") String fullName);

        /**
         * formText is sent as one form field, so the caller assembles the whole form into that
         * text.
         */
        @FormUrlEncoded
        @POST("form/send")
        Observable<ApiResponse<Info>> sendAppForm(@Field("sectionId") int sectionId,
                                                  @Field("formText") String formText);

        /**
         * Each RequestBody becomes a part named by its annotation. The file part has no name here
         * because MultipartBody.Part carries its own name, set in sendEmail. Retrofit skips null
         * parts.
         */
        @Multipart
        @POST("email/send")
        Observable<ApiResponse<Info>> sendEmail(@Part("appCode") RequestBody appCode,
                                                @Part("emailFrom") RequestBody emailFrom,
                                                @Part("subject") RequestBody subject,
                                                @Part("report") RequestBody report,
                                                @Part MultipartBody.Part file);

        /**
         * Takes no parameters, so every caller receives the same answer.
         */
        @GET("seniorpas/info")
        Observable<ApiResponse<SeniorPasInfo>> getSeniorPasInfo();

        /**
         * regionId is an int here, while getVouchers takes a String region.
         */
        @GET("seniorpas/branches")
        Observable<ApiResponse<SeniorPasBranches>> getSeniorPasBranches(@Query("regionId") int regionId);

        /**
         * Uses the same int region id as the branches call.
         */
        @GET("seniorpas/izs")
        Observable<ApiResponse<SeniorPasIZSList>> getSeniorPasIZS(@Query("regionId") int regionId);
    }

    /**
     * Created when the repo is constructed. On first use, ApiClient.getClient() builds the shared
     * Retrofit and reads the base URL through SyrerioApp.getInstance(), so the application must
     * already be running.
     */
    private final AppManagerApi mApi = ApiClient.getClient().create(AppManagerApi.class);

    /**
     * Records a new install of the app (first start only).
     */
    public Observable<ApiResponse<Info>> addNewAppInstall(int appCode) {
        // Returns the server's Info envelope unchanged.
        return mApi.addNewAppInstall(appCode);
    }

    /**
     * @param webLoggedIn "1" when the user is logged in on the web, else null
     * @param appUserId   id of the logged-in user, the server fills {@code appUser} with it
     */
    public Observable<ApiResponse<AppData>> getAppData(int appCode, String webLoggedIn, int appUserId) {
        // appUserId is a primitive, so it is always part of the query even when no one is logged
        // in.
        return mApi.getAppData(appCode, webLoggedIn, appUserId);
    }

    /**
     * @param password the password, or "facebook" for a Facebook login
     */
    public Observable<ApiResponse<AppUser>> login(int appId, String email, String password) {
        // The password string is sent as given, with no hashing here.
        return mApi.login(appId, email, password);
    }

    /**
     * Registers a new account; the optional fields are null when not filled in.
     */
    public Observable<ApiResponse<AppUser>> register(int appId, String email, String password, String passwordAgain,
                                                     String name, String phone, String birthdate, String address,
                                                     int referralId, boolean confirm, Boolean emailToAdmin) {
        // Most parameters are Strings passed by position, so swapping two of them in this call or
        // in the interface still compiles but sends the wrong fields.
        return mApi.register(appId, email, password, passwordAgain, name, phone, birthdate, address,
                referralId, confirm, emailToAdmin);
    }

    public Observable<ApiResponse<Info>> forgottenPassword(int appId, String email) {
        // Only the app id and the email are sent.
        return mApi.forgottenPassword(appId, email);
    }

    public Observable<ApiResponse<Info>> deleteAccount(int appId, String email, String password) {
        // The password goes in the same form body as the email.
        return mApi.deleteAccount(appId, email, password);
    }

    /**
     * Checks a card number; the data is the card's JSON object.
     */
    public Observable<ApiResponse<JsonElement>> verify(int appId, String key) {
        // The key is sent as given, without trimming or formatting.
        return mApi.verify(appId, key);
    }

    /**
     * @param regionId the card's region, or null for the vouchers of every region
     */
    public Observable<ApiResponse<Vouchers>> getVouchers(int appCode, String regionId) {
        // The region id is passed through as text.
        return mApi.getVouchers(appCode, regionId);
    }

    /**
     * Redeems a voucher. A wrong confirm code is answered with the error "[wrong-confirm-code]".
     */
    public Observable<ApiResponse<VoucherUse>> useVoucher(int voucherId, String confirmCode, String passNumber,
                                                          String region, String fullName) {
        // Five values are passed in the same order as the interface declares them.
        return mApi.useVoucher(voucherId, confirmCode, passNumber, region, fullName);
    }

    public Observable<ApiResponse<Info>> sendAppForm(int sectionId, String formText) {
        // Passes through to the form endpoint.
        return mApi.sendAppForm(sectionId, formText);
    }

    /**
     * Sends a photo report; the server mails it to the app's report recipient.
     *
     * @param file the JPEG photo, may be null
     */
    public Observable<ApiResponse<Info>> sendEmail(String appCode, String emailFrom, String subject, String report,
                                                   File file) {
        // Stays null without a file, and Retrofit then drops the part, so the request carries only
        // the four text parts.
        MultipartBody.Part filePart = null;
        if (file != null) {
            // The part is named "file" and carries the file's own name as filename. It is always
            // typed image/jpeg, and its bytes are read from disk only when the request is written,
            // so the file must still exist at subscription.
            filePart = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        // text() keeps a null value null, so a missing text becomes a missing part rather than an
        // empty one.
        return mApi.sendEmail(text(appCode), text(emailFrom), text(subject), text(report), filePart);
    }

    public Observable<ApiResponse<SeniorPasInfo>> getSeniorPasInfo() {
        // Passes through with no arguments.
        return mApi.getSeniorPasInfo();
    }

    public Observable<ApiResponse<SeniorPasBranches>> getSeniorPasBranches(int regionId) {
        // Returns the server copy only; storing it in the local cache is up to the caller.
        return mApi.getSeniorPasBranches(regionId);
    }

    public Observable<ApiResponse<SeniorPasIZSList>> getSeniorPasIZS(int regionId) {
        // Like the branches call, this only fetches and does not cache.
        return mApi.getSeniorPasIZS(regionId);
    }

    /**
     * Wraps a value as a text/plain part body, or returns null when there is no value.
     */
    private static RequestBody text(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
