/*
 * Shows a splash screen with an image, logo, progress bar and percentage text while a
 * LoadingPresenter loads app data for the app code from the launch intent. The presenter is built
 * lazily from a Room database, the files directory and shared preferences. It drives the screen
 * through the ILoadingView callbacks: first it updates progress, then it calls one of the start
 * methods. Those methods use stored login, PIN, pass validity and notification-region state to
 * choose the next screen. Each route ends in startActivityInternal or startMainActivity, which
 * forward the launch extras and the AppData and finish this activity; a navigation request made
 * while the activity is stopped is stored and replayed in onStart.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.room.Room;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.presenter.LoadingPresenter;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyData;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.ObjectHelper;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import timber.log.Timber;

public class LoadingActivity extends BaseActivity implements ILoadingView {

    /**
     * These keys are read from the launch intent in onCreate and written again into the intent of
     * the next screen, so the next activity receives the same configuration.
     */
    public static final String EXTRA_APP_CODE = "app_code";
    public static final String EXTRA_I_AM_NEW = "i_am_new";
    public static final String EXTRA_IS_TESTER = "is_tester";
    public static final String EXTRA_APP_SETTINGS = "app_settings";
    public static final String EXTRA_CUSTOM_FRAGMENT_CLASS_MAP = "custom_fragment_class_map";
    public static final String EXTRA_INTRO_CLASS = "intro_class";
    public static final String EXTRA_SECTION_IDENTIFIER = "section_identifier";
    public static final String EXTRA_RESULT = "result";

    /**
     * Put under EXTRA_RESULT in the result intent when the first download fails, so the caller can
     * tell this outcome apart from other results.
     */
    public static final String APP_DATA_DOWNLOAD_FAILED = "app_data_download_failed";

    /**
     * This is static and starts as true, so it is shared by every instance. onStop clears it and
     * onStart sets it again. While it is false, navigation calls only store the AppData and the
     * screen asked for.
     */
    private static boolean sActivityRunning = true;

    private ImageView mLoadingImage;
    private ProgressBar mLoadingProgress;
    private ImageView mLoadingLogo;
    private TextView mLoadingText;
    private int mAppCode;
    /**
     * Null when the launch intent had no value, because onCreate maps the missing-value marker -1
     * to null.
     */
    private Integer mIAmNew;
    private boolean mIsTester;
    private AppSettings mAppSettings;
    /**
     * Class used for the intro route; when it is null, startActivityInternal sends the user to the
     * main screen instead.
     */
    private Class<?> mIntroClass;
    /**
     * Set only when a navigation request arrives while the activity is stopped; onStart checks it
     * to decide whether to replay that request.
     */
    private AppData mAppData;
    /**
     * The screen asked for while the activity was stopped, replayed in onStart. Null stands for
     * the main screen.
     */
    private Class<?> mPendingActivityClass;
    private LoadingPresenter mLoadingPresenter;
    private HashMap<String, Class<? extends BaseCustomFragment>> mCustomFragmentClassMap;
    /**
     * Holds -1 when the launch intent carried no section identifier.
     */
    private long mSectionIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        mLoadingImage = findViewById(R.id.loading_image);
        mLoadingLogo = findViewById(R.id.loading_logo);
        mLoadingProgress = findViewById(R.id.loading_progres);
        mLoadingText = findViewById(R.id.loading_text);

        // The text starts at 0 percent. Both text and progress stay hidden until the loading image
        // finishes or the logo is shown.
        mLoadingText.setText(getString(R.string.loading_new_data, "0"));
        mLoadingText.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAppCode = bundle.getInt(EXTRA_APP_CODE);
            // A missing extra yields -1, which is turned into null so the presenter can tell "not
            // given" from a real value; for example, no extra gives -1 and then null.
            mIAmNew = bundle.getInt(EXTRA_I_AM_NEW, -1);
            if (mIAmNew == -1) {
                mIAmNew = null;
            }
            mIsTester = bundle.getBoolean(EXTRA_IS_TESTER, false);
            mAppSettings = (AppSettings) bundle.getSerializable(EXTRA_APP_SETTINGS);
            mIntroClass = (Class<?>) bundle.getSerializable(EXTRA_INTRO_CLASS);
            //noinspection unchecked
            mCustomFragmentClassMap = (HashMap<String, Class<? extends BaseCustomFragment>>) bundle.getSerializable(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP);
            mSectionIdentifier = bundle.getLong(EXTRA_SECTION_IDENTIFIER, -1L);

        } else {
            // Without extras there is no app code or settings to load, so the activity finishes
            // and the return keeps the presenter from running.
            Timber.e("Null data in Intent");
            finish();
            return;
        }

        // getPresenter builds the presenter on first use; run starts the load, and its results
        // arrive through the view methods below.
        getPresenter().run(mAppCode, mIAmNew);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Navigation that was requested while the activity was stopped is replayed here, to the
        // screen that was asked for at the time. It only happens if onStop ran and a payload was
        // stored in mAppData.
        if (!sActivityRunning && mAppData != null) {
            sActivityRunning = true;
            startActivityInternal(mAppData, mPendingActivityClass);
        }

        // Set even when nothing was replayed, so a first start, where onStop never ran, also
        // counts as running.
        sActivityRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // From this point until onStart, navigation calls store their target instead of launching
        // it.
        sActivityRunning = false;
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first so it can stop its work before the activity is torn down.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void setLoadingImage(String image) {
        // The image loads only once; if the view already holds a drawable, later calls change
        // nothing.
        if (mLoadingImage.getDrawable() == null) {
            String path;
            File f = new File(getFilesDir() + "/" + image);
            if (f.exists()) {
                path = "file://" + getFilesDir() + "/" + image;
            } else {
                path = ApiClient.getImageUrl(image);
            }

            // Both callbacks reveal the text and progress bar, so loading feedback appears even
            // when the image cannot be shown.
            Picasso.get().load(path).into(mLoadingImage, new Callback() {
                @Override
                public void onSuccess() {
                    mLoadingText.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    mLoadingText.setVisibility(View.VISIBLE);
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void setLoadingImageVisibility(int visibility) {
        mLoadingImage.setVisibility(visibility);
    }

    @Override
    public void setLoadingLogoVisibility(int visibility) {
        // Showing the logo also reveals the progress bar and text, whatever visibility is passed
        // for the logo itself.
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingLogo.setVisibility(visibility);
    }

    @Override
    public void setLoadingProgressColor(int color) {
        // A single-color state list gives the progress bar the same tint in every state.
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        mLoadingProgress.setProgressTintList(colorStateList);
    }

    @Override
    public void setMaxLoadingProgress(int max) {
        mLoadingProgress.setMax(max);
    }

    @Override
    public void setLoadingProgress(int count) {
        mLoadingProgress.setProgress(count);
    }

    @Override
    public void addToLoadingProgress(int count) {
        // Adds to the current value; for example, progress 3 plus count 2 gives 5. ProgressBar
        // keeps the result within its range up to the max.
        mLoadingProgress.setProgress(mLoadingProgress.getProgress() + count);
    }

    @Override
    public void setLoadingText(int stringRes, int percentage) {
        // The percentage is passed to the string resource as a formatted text argument; for
        // example, 40 becomes "40".
        mLoadingText.setText(getString(stringRes, String.valueOf(percentage)));
    }

    @Override
    public void onBackPressed() {
        // Block back press
    }

    @Override
    public void startMainActivity(AppData appData) {
        // When the activity is stopped, the request is stored with a null class, and the replay in
        // onStart treats that as the main screen.
        if (sActivityRunning) {
            // Check if region notification IDs are set already
            if (!SharedPreferencesManager.getInstance(this).getNotificationRegionsSet() &&
                    appData.getRegionNotificationsEnabled() &&
                    appData.getNotificationRegions() != null &&
                    !appData.getNotificationRegions().isEmpty()) {

                // Start NotificationRegionsActivity
                startNotificationRegionsActivity(appData);
                return;
            }

            // Check if region notification IDs are same as server
            if (!getPresenter().areNotificationRegionsSame(appData.getNotificationRegions())) {
                startNotificationRegionsActivity(appData);
                return;
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(EXTRA_APP_CODE, mAppCode);
            intent.putExtra(EXTRA_I_AM_NEW, mIAmNew);
            intent.putExtra(EXTRA_IS_TESTER, mIsTester);
            intent.putExtra(EXTRA_APP_SETTINGS, mAppSettings);
            intent.putExtra(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP, mCustomFragmentClassMap);
            intent.putExtra(EXTRA_SECTION_IDENTIFIER, mSectionIdentifier);
            // putAppData runs before putExtras(getIntent()), so the launch intent's extras are
            // merged in last and replace any explicit extra that has the same key.
            putAppData(intent, appData);
            // This flag passes this activity's pending result request on to the next activity, so
            // that activity can return its result directly to this activity's caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtras(getIntent());

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing takes the loading screen off the back stack, so it is not shown again when
            // the user goes back.
            finish();
        } else {
            mAppData = appData;
            mPendingActivityClass = null;
        }
    }

    @Override
    public void startIntroActivity(AppData appData) {
        // The next screen depends on customIntroPage. "login" checks web login and
        // "login-register" checks login. The extended variant also accepts a login screen that was
        // already shown. The pass variants check the stored pass data, and null or any other value
        // goes to the intro.
        if (appData.getCustomIntroPage() != null && appData.getCustomIntroPage().equals("login")) {
            if (SharedPreferencesManager.getInstance(this).isLoggedInWeb()) {
                startMainActivity(appData);
            } else {
                startIntroActivityInternal(appData);
            }
        } else if (appData.getCustomIntroPage() != null && appData.getCustomIntroPage().equals("login-register")) {
            if (SharedPreferencesManager.getInstance(this).isLoggedIn()) {
                startMainActivity(appData);
            } else {
                startIntroActivityInternal(appData);
            }
        } else if (appData.getCustomIntroPage() != null && appData.getCustomIntroPage().equals("login-register-extended")) {
            if (SharedPreferencesManager.getInstance(this).isLoggedIn()) {
                // MainActivity
                startMainActivity(appData);
            } else if (SharedPreferencesManager.getInstance(this).getLoginScreenShown()) {
                // MainActivity
                startMainActivity(appData);
            } else {
                // IntroActivity
                startIntroActivityInternal(appData);
            }
        } else if (appData.getCustomIntroPage() != null &&
                (appData.getCustomIntroPage().equals("seniorpas") ||
                        appData.getCustomIntroPage().equals("rodinnepasy") ||
                        appData.getCustomIntroPage().equals("rodinnepasy-jmk"))) {
            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
            // Each pass variant needs a stored verified key; without one, the intro is shown.
            if (sharedPreferencesManager.getVerifiedKey() != null) {
                if (appData.getCustomIntroPage().equals("seniorpas")) {
                    SeniorPasData seniorPasData = sharedPreferencesManager.getSeniorPasData();
                    // For a senior pass, a validTo date in the future leads to the main screen and
                    // a past date leads to the intro. Missing data or a missing date leads to the
                    // main screen.
                    if (seniorPasData != null && seniorPasData.getValidTo() != null) {
                        if (seniorPasData.getValidTo().after(new Date())) {
                            // MainActivity
                            startMainActivity(appData);
                        } else {
                            // IntroActivity
                            startIntroActivityInternal(appData);
                        }
                    } else {
                        // MainActivity
                        startMainActivity(appData);
                    }
                } else if (appData.getCustomIntroPage().equals("rodinnepasy")) {
                    RodinnePasyData rodinnePasyData = sharedPreferencesManager.getRodinnePasyData();
                    if (rodinnePasyData != null && rodinnePasyData.getValidTo() != null) {
                        // A null expires value sends the user to the intro even when validTo is in
                        // the future; for example, validTo tomorrow with expires null leads to the
                        // intro.
                        if (rodinnePasyData.getExpires() == null) {
                            // IntroActivity
                            startIntroActivityInternal(appData);
                        } else if (rodinnePasyData.getValidTo().after(new Date())) {
                            // MainActivity
                            startMainActivity(appData);
                        } else {
                            // IntroActivity
                            startIntroActivityInternal(appData);
                        }
                    } else {
                        // MainActivity
                        startMainActivity(appData);
                    }
                } else if (appData.getCustomIntroPage().equals("rodinnepasy-jmk")) {
                    // Follows the same rules as the rodinnepasy branch, using the data stored for
                    // this variant.
                    RodinnePasyJmkData rodinnePasyJmkData = sharedPreferencesManager.getRodinnePasyJmkData();
                    if (rodinnePasyJmkData != null && rodinnePasyJmkData.getValidTo() != null) {
                        if (rodinnePasyJmkData.getExpires() == null) {
                            // IntroActivity
                            startIntroActivityInternal(appData);
                        } else if (rodinnePasyJmkData.getValidTo().after(new Date())) {
                            // MainActivity
                            startMainActivity(appData);
                        } else {
                            // IntroActivity
                            startIntroActivityInternal(appData);
                        }
                    } else {
                        // MainActivity
                        startMainActivity(appData);
                    }
                }
            } else {
                // IntroActivity
                startIntroActivityInternal(appData);
            }
        } else {
            startIntroActivityInternal(appData);
        }
    }

    @Override
    public void startLoginActivity(AppData appData) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        // With stored credentials, the presenter logs in again instead of showing the login
        // screen; a failed login returns through onLoginError.
        if (sharedPreferencesManager.isLoggedIn()) {
            String loggedInEmail = sharedPreferencesManager.getLoggedInEmail();
            String loggedInPassword = sharedPreferencesManager.getLoggedInPassword();
            getPresenter().login(loggedInEmail, loggedInPassword, appData);
        } else {
            startLoginActivityInternal(appData);
        }
    }

    @Override
    public void startLoginRegisterActivity(AppData appData) {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        if (sharedPreferencesManager.isLoggedIn()) {
            String loggedInEmail = sharedPreferencesManager.getLoggedInEmail();
            String loggedInPassword = sharedPreferencesManager.getLoggedInPassword();
            getPresenter().login(loggedInEmail, loggedInPassword, appData);
        } else {
            startLoginRegisterActivityInternal(appData);
        }
    }

    @Override
    public void onLoginError(AppData appData) {
        // The stored login is deleted first, so the following startLoginActivity call sees no
        // login and opens the login screen instead of retrying in a loop.
        SharedPreferencesManager.getInstance(this).deleteLoggedIn();
        startLoginActivity(appData);
    }

    @Override
    public void startPinCodeActivity(AppData appData) {
        String pinCode = SharedPreferencesManager.getInstance(this).getPinCodeHash();
        // The stored PIN hash must equal the PIN code in the AppData. If no hash is stored or the
        // two differ, the PIN screen opens.
        if (pinCode != null && pinCode.equals(appData.getPinCode())) {
            startMainActivity(appData);
        } else {
            startPinCodeActivityInternal(appData);
        }
    }

    @Override
    public void startNotificationRegionsActivity(AppData appData) {
        startNotificationRegionsActivityInternal(appData);
    }

    @Override
    public void onFirstDownloadAppDataError() {
        // The result is set before any finish, so the caller receives RESULT_OK with the failure
        // marker in EXTRA_RESULT.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, APP_DATA_DOWNLOAD_FAILED);
        setResult(RESULT_OK, intent);

        // Testers finish at once. Other users lose the stored app code and see an error dialog,
        // and the activity finishes only when its button is clicked.
        if (mIsTester) {
            finish();
        } else {
            SharedPreferencesManager.getInstance(this).deleteAppCode();

            showAlertDialog(R.string.error_title, R.string.app_data_download_failed_error)
                    .setOnButtonClickListener(alertDialog -> finish());
        }
    }

    @Override
    public boolean isOnline() {
        return ConnectivityUtils.isOnline(this);
    }

    private void startIntroActivityInternal(AppData appData) {
        // mIntroClass may be null, and startActivityInternal then sends the user to the main
        // screen.
        startActivityInternal(appData, mIntroClass);
    }

    private void startLoginActivityInternal(AppData appData) {
        startActivityInternal(appData, LoginActivity.class);
    }

    private void startLoginRegisterActivityInternal(AppData appData) {
        startActivityInternal(appData, LoginRegisterActivity.class);
    }

    private void startPinCodeActivityInternal(AppData appData) {
        startActivityInternal(appData, PinCodeActivity.class);
    }

    private void startNotificationRegionsActivityInternal(AppData appData) {
        startActivityInternal(appData, NotificationRegionsActivity.class);
    }

    private void startActivityInternal(AppData appData, Class<?> activityClass) {
        if (sActivityRunning) {
            if (activityClass != null) {
                Intent intent = new Intent(this, activityClass);
                intent.putExtra(EXTRA_APP_CODE, mAppCode);
                intent.putExtra(EXTRA_I_AM_NEW, mIAmNew);
                intent.putExtra(EXTRA_IS_TESTER, mIsTester);
                intent.putExtra(EXTRA_APP_SETTINGS, mAppSettings);
                // The target class itself travels on to the next activity as EXTRA_INTRO_CLASS.
                intent.putExtra(EXTRA_INTRO_CLASS, activityClass);
                intent.putExtra(EXTRA_CUSTOM_FRAGMENT_CLASS_MAP, mCustomFragmentClassMap);
                intent.putExtra(EXTRA_SECTION_IDENTIFIER, mSectionIdentifier);
                putAppData(intent, appData);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtras(getIntent());

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                // A null class means the main screen; startMainActivity repeats the running check
                // and runs its own region checks.
                startMainActivity(appData);
            }
        } else {
            // While the activity is stopped, each request overwrites the one before it, so onStart
            // replays only the latest target.
            mAppData = appData;
            mPendingActivityClass = activityClass;
        }
    }

    private void putAppData(Intent intent, AppData appData) {
        ExtendedDataHolder extendedDataHolder = ExtendedDataHolder.getInstance();
        // Any earlier entry is cleared first, so an AppData sent in the intent does not leave a
        // stale copy in the shared holder.
        extendedDataHolder.removeExtra("app_data");
        // Large data goes through the holder instead of the intent
        if (ObjectHelper.getObjectSize(appData) > AppConst.MAX_BUNDLE_OBJECT_SIZE || AppConst.EXTENDED_DATA_HOLDER_APPS.contains(appData.getId())) {
            extendedDataHolder.putExtra("app_data", appData);
        } else {
            intent.putExtra("app_data", appData);
        }
    }


    private LoadingPresenter getPresenter() {
        // The presenter is created once per activity instance. The Room database uses destructive
        // fallback, so a schema change without a migration recreates the database and drops its
        // data.
        if (mLoadingPresenter == null) {
            LocalDB localDB = Room.databaseBuilder(getApplicationContext(), LocalDB.class, "database_app")
                    .fallbackToDestructiveMigration()
                    .build();
            File filesDir = getFilesDir();
            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);

            // The activity itself is passed as two of the arguments. The presenter lives as long
            // as this instance and is released through onDestroy.
            mLoadingPresenter = new LoadingPresenter(this, sharedPreferencesManager, localDB, filesDir, this);
        }
        return mLoadingPresenter;
    }
}
