package cz.syrerio.app.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.image.ImageDownloadManager;
import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.NotificationRegion;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

/**
 * Drives the loading screen. It checks local AppData, fetches remote data, downloads missing
 * images, saves the result and picks the next activity. It also receives login results as a login
 * listener.
 */
public class LoadingPresenter implements LoginInteractor.OnLoginListener {

    /**
     * Progress uses a 0..10000 scale: 1000 for new data, 500 for the image check, and the rest for
     * image downloads.
     */
    private final static int LOADING_MAX = 10000;
    private final static int LOADING_PERCENT_MAX = 100;
    private final static int STEP_LOADING_CHECK_IMAGES = 500;
    private final static int STEP_LOADING_NEW_DATA = 1000;
    /**
     * 10000 - 500 - 1000 = 8500 units shared by all downloaded images.
     */
    private final static int STEP_DOWNLOADING_IMAGES = LOADING_MAX - STEP_LOADING_CHECK_IMAGES - STEP_LOADING_NEW_DATA;

    // Input objects
    private ILoadingView mLoadingView;
    private final Context mContext;
    private final SharedPreferencesManager mSharedPreferencesManager;
    private final CompositeDisposable mCompositeDisposable;
    private final File mImagesPath;

    // Auxiliary objects
    private AppData mLoggedInAppData = null;
    private final LoginInteractor mLoginInteractor;
    private final ArrayList<NotificationRegion> mNotificationRegions = new ArrayList<>();
    private boolean mDownloadRemoteAppDataError;
    private final LocalDB mLocalDB;

    /**
     * Constructor
     *
     * @param loadingView          implemented {@link ILoadingView} interface
     * @param sharedPreferencesManager {@link SharedPreferencesManager} component
     * @param localDB                  local database for downloaded instances
     * @param imagesPath               target directory for image downloads
     * @param context                  context of runtime environment
     */
    public LoadingPresenter(ILoadingView loadingView, SharedPreferencesManager sharedPreferencesManager,
                            LocalDB localDB, File imagesPath, Context context) {
        this.mLoadingView = loadingView;
        this.mSharedPreferencesManager = sharedPreferencesManager;

        this.mLocalDB = localDB;
        this.mImagesPath = imagesPath;
        this.mCompositeDisposable = new CompositeDisposable();
        this.mLoginInteractor = new LoginInteractor();
        this.mContext = context;
    }

    /**
     * Async task for checking for existence of AppData instance for loaded app
     */
    private static class AppDataAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * A weak reference, so a pending task does not keep the presenter reachable.
         */
        private final WeakReference<LoadingPresenter> mLoadingPresenterWeakReference;
        private final AppDataLocalRepo mAppDataLocalRepo;
        private final int mAppCode;
        private final Integer mIAmNew;

        /**
         * Constructor
         *
         * @param appDataLocalRepo Local repository with access to AppData table
         * @param appCode          code of loaded app
         * @param iAmNew           information if the app was loaded for the first time
         */
        AppDataAsyncTask(final LoadingPresenter loadingPresenter,
                         final AppDataLocalRepo appDataLocalRepo, final int appCode,
                         final Integer iAmNew) {
            this.mLoadingPresenterWeakReference = new WeakReference<>(loadingPresenter);
            this.mAppDataLocalRepo = appDataLocalRepo;
            this.mAppCode = appCode;
            this.mIAmNew = iAmNew;
        }

        /**
         * Runs on a worker thread. onPostExecute runs on the main thread, so the presenter calls
         * below start from there.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            return mAppDataLocalRepo.appDataExist(mAppCode);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Both branches lead to getRemoteAppData. An existing row first applies its stored
            // color and loading image; a new app first inserts a record holding only the app code.
            // A presenter collected in the meantime has nothing left to load for.
            LoadingPresenter loadingPresenter = mLoadingPresenterWeakReference.get();
            if (loadingPresenter == null) {
                return;
            }
            if (result) {
                // AppData exists in local database => get the instance
                loadingPresenter.getAppData(mAppCode, mIAmNew);
            } else {
                // AppData doesn't exist in local database => reserve record for the app in local database
                loadingPresenter.downloadAppData(mAppCode, mIAmNew);
            }
        }
    }

    /**
     * start of data load and check procedure
     *
     * @param appCode loaded app code
     * @param iAmNew  information if the app is loaded for the first time
     */
    public void run(final int appCode, final Integer iAmNew) {

        if (getView() != null) {
            // The maximum is set before any step adds progress, so added amounts are measured on
            // the 0..10000 scale.
            getView().setMaxLoadingProgress(LOADING_MAX);
        }

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        new AppDataAsyncTask(this, appDataLocalRepo, appCode, iAmNew).execute();

    }

    /**
     * Start of user login procedure
     *
     * @param email    email address (login)
     * @param password password
     * @param appData  app data of current user
     */
    public void login(String email, String password, AppData appData) {
        // Kept so the login callbacks can hand it to the view.
        mLoggedInAppData = appData;
        mCompositeDisposable.add(mLoginInteractor.login(appData.getId(), email, password, this));
    }

    /**
     * Stops {@link LoadingPresenter} (disconnects from interactor and removes references)
     */
    public void onDestroy() {
        // A disposed CompositeDisposable disposes anything added later at once, so this presenter
        // cannot start new loads after this call.
        mCompositeDisposable.dispose();
        mLoadingView = null;
    }

    /**
     * Reserves new record for downloaded app code and after that it calls getRemoteAppData
     *
     * @param appCode loaded app code
     * @param iAmNew  information if the app is loaded for the first time
     */
    private void downloadAppData(final int appCode, final Integer iAmNew) {

        // Placeholder record, so later reads of this app code find a row.
        AppData appData = new AppData(appCode);

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        // getRemoteAppData runs only after the insert completes, because getLocalAppData later
        // reads this row.
        mCompositeDisposable.add(
                Completable.fromAction(() -> appDataLocalRepo.addAppData(appData))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> getRemoteAppData(appCode, iAmNew),
                                throwable -> onAddNewLocalAppDataError(throwable, appCode)));
    }

    /**
     * Gets AppData instance from local database and after that it calls getRemoteAppData
     *
     * @param appCode loaded app code
     * @param iAmNew  information if the app is loaded for the first time
     */
    private void getAppData(final int appCode, final Integer iAmNew) {

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        mCompositeDisposable.add(appDataLocalRepo.getAppData(appCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        localAppData -> {

                            // Notification region may be nullable
                            if (localAppData.getNotificationRegions() != null) {
                                // Regions are replaced, not appended, and only when the stored
                                // data has a list; otherwise earlier content stays.
                                mNotificationRegions.clear();
                                mNotificationRegions.addAll(localAppData.getNotificationRegions());
                            }

                            if (getView() != null) {

                                int loadingProgressColor = ContextCompat.getColor(mContext, R.color.loading_progress);

                                // A resource color of 0 is treated as unset, and the app's own
                                // menu color is used instead.
                                if (loadingProgressColor == 0) {
                                    getView().setLoadingProgressColor(ColorUtils.parseColor(localAppData.getMenuColor()));
                                } else {
                                    getView().setLoadingProgressColor(loadingProgressColor);
                                }

                                getView().setLoadingImageVisibility(View.VISIBLE);
                                getView().setLoadingImage(localAppData.getLoadingImage());
                            }

                            getRemoteAppData(appCode, iAmNew);
                        },
                        throwable -> onLocalAppDataError(throwable, null)));
    }

    /**
     * Adding new app usage record
     *
     * @param appCode loaded app code
     */
    private void addNewAppInstall(final int appCode) {

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();

        mCompositeDisposable.add(
                appManagerRemoteRepo.addNewAppInstall(appCode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                this::checkAppInstallResponse,
                                throwable -> onAddNewAppInstallError(throwable, appCode)));
    }

    /**
     * Checks if new app usage record was succesfully executed
     *
     * @param response response for new app usage insert
     */
    private void checkAppInstallResponse(ApiResponse<Info> response) {
        if (response.data != null) {
            Timber.i("New app install: %s", response.data.getMessage());
        }
    }

    /**
     * Gets app instance from remote data source
     *
     * @param appCode loaded app code
     * @param iAmNew  information if the app is loaded for the first time
     */
    private void getRemoteAppData(final int appCode, final Integer iAmNew) {

        // Adding record about app usage only if the app was loaded for the first time
        if (iAmNew != null) {
            // The install record does not gate loading. Its result is only logged, and a failure
            // is only logged.
            addNewAppInstall(appCode);
        }

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();

        String webLoggedIn = mSharedPreferencesManager.getWebLoggedIn();
        int appUserId = mSharedPreferencesManager.getLoggedInId();

        mCompositeDisposable.add(
                appManagerRemoteRepo.getAppData(appCode, webLoggedIn, appUserId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                apiResponse -> getLocalAppData(appCode, apiResponse.data),
                                throwable -> onRemoteAppDataError(throwable, appCode)));
    }

    /**
     * Gets local app instance from local database
     *
     * @param appCode       loaded app code
     * @param remoteAppData remote app instance of nullable type
     */
    private void getLocalAppData(final int appCode, AppData remoteAppData) {

        if (remoteAppData != null) {
            getView().setLoadingImageVisibility(View.VISIBLE);
            getView().setLoadingImage(remoteAppData.getLoadingImage());
        }

        if (getView() != null) {
            // After this step progress is 1000 of 10000, shown as 10 percent. The image check adds
            // 500 more, giving 1500, shown as 15.
            getView().addToLoadingProgress(STEP_LOADING_NEW_DATA);
            getView().setLoadingText(R.string.loading_new_data, 10);
        }

        Observable<AppData> getLocalAppDataObservable = new AppDataLocalRepo(mContext,
                mLocalDB.appDataDao())
                .getAppData(appCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        Disposable getLocalAppDataDisposable;

        // Without remote data the stored copy continues. Otherwise the local read only has to
        // succeed, and the remote instance is passed on.
        if (remoteAppData == null) {
            // Getting local app instance after the problem with remote data source
            getLocalAppDataDisposable = getLocalAppDataObservable.subscribe(
                    localAppData -> downloadImages(appCode, localAppData),
                    throwable -> onLocalAppDataError(throwable, null));

        } else {
            // Getting local app instance after update of local instance with remote source instance
            getLocalAppDataDisposable = getLocalAppDataObservable.subscribe(
                    localAppData -> downloadImages(appCode, remoteAppData),
                    throwable -> onLocalAppDataError(throwable, remoteAppData));
        }

        mCompositeDisposable.add(getLocalAppDataDisposable);
    }

    /**
     * Saves final app instance to local database
     *
     * @param appData final instance of app
     */
    private void saveLocalAppData(AppData appData) {

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext,
                mLocalDB.appDataDao());

        mCompositeDisposable.add(
                Completable.fromAction(() -> appDataLocalRepo.addAppData(appData))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> onSaveLocalAppdata(appData)));
    }

    /**
     * Downloads missing app images into the images directory
     *
     * @param appCode   loaded app code
     * @param localData retrieved app data
     */
    private void downloadImages(final int appCode, AppData localData) {

        // The record saved later carries the app code as its id.
        localData.setId(appCode);

        // If remote app data failed and there is no previously stored app data, app doesn't start, error will be showed to user
        if (mDownloadRemoteAppDataError && localData.getName().equals("")) {
            if (getView() != null) {
                getView().onFirstDownloadAppDataError();
            }
            return;
        }

        if (getView() != null) {
            getView().addToLoadingProgress(STEP_LOADING_CHECK_IMAGES);
            getView().setLoadingText(R.string.loading_check_images, 15);
        }

        // forceDownload is false, so only files missing from mImagesPath are listed.
        ArrayList<String> imagesToDownload = getImagesToDownload(localData, false);
        Timber.i("Images to download: %s", String.valueOf(imagesToDownload.size()));

        // Progress step per downloaded image
        int step;
        // Integer share per image, e.g. 8500 / 3 = 2833. The remainder is never added, but
        // onSuccess sets the maximum anyway. The else branch only avoids division by zero.
        if (imagesToDownload.size() != 0) {
            step = STEP_DOWNLOADING_IMAGES / imagesToDownload.size();
        } else {
            step = STEP_DOWNLOADING_IMAGES;
        }

        ImageDownloadManager.getInstance().addTask(new ImageDownloadManager.ImageDownloadTask(this,
                ImageDownloadManager.Task.DOWNLOAD, imagesToDownload, mImagesPath.getPath(),
                new ImageDownloadManager.Callback() {

            // Starts at 1500, the two fixed steps already added. The percent shown is stepSum /
            // 100 with truncation, e.g. 1500 + 2833 = 4333 gives 43.
            int stepSum = STEP_LOADING_CHECK_IMAGES + STEP_LOADING_NEW_DATA;

            @Override
            public void onNext(String imageName) {
                Timber.i("Downloaded: %s", imageName);

                if (getView() != null) {
                    getView().addToLoadingProgress(step);
                    stepSum += step;
                    getView().setLoadingText(R.string.loading_new_images, stepSum / LOADING_PERCENT_MAX);
                }
            }

            @Override
            public void onSuccess(ImageDownloadManager.ImageDownloadTask task) {
                Timber.i("Downloading images finished");

                if (getView() != null) {
                    // Forced to the full 10000 so rounding from per-image steps leaves no gap.
                    getView().setLoadingProgress(LOADING_MAX);
                    getView().setLoadingText(R.string.loading_start_app, LOADING_PERCENT_MAX);
                }

                // Saving, and so starting the app, happens only from onSuccess.
                saveLocalAppData(localData);
            }

            @Override
            public void onFailure(ImageDownloadManager.ImageSaveFailureReason imageSaveFailureReason) {
            }
        }));
    }

    /**
     * Handles errors thrown during calling app install
     *
     * @param throwable throwable (error) thrown during calling app install
     * @param appCode   loaded app code
     */
    private void onAddNewAppInstallError(Throwable throwable, final int appCode) {
        Timber.e(throwable);
    }

    /**
     * Handles errors thrown during adding new local app data record
     *
     * @param throwable throwable (error) thrown during the procedure
     * @param appCode   loaded app code
     */
    private void onAddNewLocalAppDataError(Throwable throwable, final int appCode) {
        Timber.e(throwable);
    }

    /**
     * Handles errors thrown during remote app data retrieving
     *
     * @param throwable throwable (error) thrown during retrieval procedure
     * @param appCode   loaded app code
     */
    private void onRemoteAppDataError(Throwable throwable, final int appCode) {
        // downloadImages reads this flag to decide whether a missing stored copy stops loading.
        mDownloadRemoteAppDataError = true;
        getLocalAppData(appCode, null);
    }

    /**
     * Handles errors thrown during local app data retrieving
     *
     * @param throwable     throwable (error) thrown during retrieval procedure
     * @param remoteAppData nullable remote app data instance
     */
    private void onLocalAppDataError(Throwable throwable, AppData remoteAppData) {
        Timber.e(throwable);
    }

    /**
     * Handles successful saving of data to local database by calling activity (app loading) according to app properties
     *
     * @param selectedAppData final instance of app
     */
    private void onSaveLocalAppdata(AppData selectedAppData) {
        Timber.i("Starting app: %s", selectedAppData.getName());

        // Stored only when present. An earlier stored value is left unchanged otherwise.
        if (selectedAppData.getAppUserReferralId() != null) {
            mSharedPreferencesManager.setAppUserReferralId(selectedAppData.getAppUserReferralId());
        }

        if (getView() != null) {
            // Precedence: pin code, then login page, then login/register page, then intro if a
            // custom intro page exists, else main.
            if (selectedAppData.getPinCode() != null && !selectedAppData.getPinCode().isEmpty()) {
                getView().startPinCodeActivity(selectedAppData);
            } else {
                if (selectedAppData.getLoginPage()) {
                    getView().startLoginActivity(selectedAppData);
                } else if (selectedAppData.getLoginRegisterPage()) {
                    getView().startLoginRegisterActivity(selectedAppData);
                } else {
                    if (selectedAppData.getCustomIntroPage() == null) {
                        getView().startMainActivity(selectedAppData);
                    } else {
                        getView().startIntroActivity(selectedAppData);
                    }
                }
            }
        }
    }

    /**
     * Reducing of unnecessary image downloads (if some of images already exist in memory or in remote app data are no images at all)
     *
     * @param remoteAppData retrieved remote app data instance
     * @param forceDownload whether images are listed even if they already exist
     * @return list of final required images
     */
    private ArrayList<String> getImagesToDownload(AppData remoteAppData, boolean forceDownload) {

        // Null and empty names are never listed. Names are not de-duplicated, so the same file can
        // appear more than once.
        ArrayList<String> imageList = new ArrayList<>();

        // App background image
        downloadImage(remoteAppData.getBgImage(), imageList, forceDownload);

        // Menu header image
        downloadImage(remoteAppData.getMenuHeaderImage(), imageList, forceDownload);
        downloadImage(remoteAppData.getLogo(), imageList, forceDownload);

        downloadImage(remoteAppData.getLoadingImage(), imageList, forceDownload);

        if (remoteAppData.getAdvertisement() != null) {
            downloadImage(remoteAppData.getAdvertisement().getImage(), imageList, forceDownload);
        }

        if (remoteAppData.getBanners() != null) {
            for (Advertisement banner : remoteAppData.getBanners()) {
                downloadImage(banner.getImage(), imageList, forceDownload);
            }
        }

        ArrayList<Section> sections = remoteAppData.getSections();
        // Sections are required here: a null list throws NullPointerException, unlike the optional
        // advertisement and banners.
        for (int i = 0; i < Objects.requireNonNull(sections).size(); i++) {

            Section section = sections.get(i);
            for (int j = 0; j < section.getImages().size(); j++) {
                Image image = section.getImages().get(j);

                // Same rule as downloadImage, applied inline: forced lists any non-empty name,
                // otherwise only names whose file is missing.
                if (forceDownload && (image.getContent() != null) && (!image.getContent().equals(""))) {

                    imageList.add(image.getContent());

                } else if (image.getContent() != null && !new File(mImagesPath, image.getContent()).exists()) {
                    if ((image.getContent() != null) && (!image.getContent().equals(""))) {
                        imageList.add(image.getContent());
                    }
                }
            }

            if (section.getAdvertisement() != null) {
                downloadImage(section.getAdvertisement().getImage(), imageList, forceDownload);
            }
        }

        return imageList;
    }

    /**
     * adding image for download
     *
     * @param image          single image
     * @param imageNames     names of image
     * @param forceDownload  whether the image is listed even if it already exists
     */
    private void downloadImage(String image, ArrayList<String> imageNames, boolean forceDownload) {
        // A null name is skipped, and an empty one is never listed, even when forced.
        if (image == null)
            return;

        if (!new File(mImagesPath, image).exists() || forceDownload) {
            if ((!image.equals(""))) {
                imageNames.add(image);
            }
        }
    }

    /**
     * a getter for LoadingView (hides null check from sources)
     *
     * @return null if view is not attached, otherwise mLoadingView
     */
    @Nullable
    private ILoadingView getView() {
        return mLoadingView;
    }

    @Override
    public void onSuccess(String email, String password, ApiResponse<AppUser> loginResponse) {
        // Success opens the main screen with the app data stored by login(); failure is reported
        // with the same data.
        if (loginResponse.success) {
            getView().startMainActivity(mLoggedInAppData);
        } else {
            getView().onLoginError(mLoggedInAppData);
        }
    }

    @Override
    public void onError(Throwable e) {
        // An error while online counts as a failed login, while an error with no network still
        // opens the main screen.
        if (getView().isOnline()) {
            getView().onLoginError(mLoggedInAppData);
        } else {
            getView().startMainActivity(mLoggedInAppData);
        }
    }

    /**
     * Checks if notification regions of downloaded app are same as notification regions of new app
     *
     * @param notificationRegions notification regions of new app
     * @return true if notification regions are the same
     */
    public boolean areNotificationRegionsSame(ArrayList<NotificationRegion> notificationRegions) {
        // A null list, or no stored regions, counts as the same.
        if (notificationRegions == null) {
            return true;
        }

        if (mNotificationRegions.isEmpty()) {
            return true;
        } else {
            // Every new region must be in the stored list, by equals. Order and extra stored
            // regions do not matter.
            return mNotificationRegions.containsAll(notificationRegions);
        }
    }
}
