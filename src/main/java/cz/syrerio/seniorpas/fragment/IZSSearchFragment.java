/*
 * Shows a section page in a WebView and prepares a search for the emergency-service (IZS) entries
 * of the region kept in shared preferences, while asking for location access in parallel. getInfo
 * uses the stored info if it is still valid, or fetches it. Then getIZS reads the stored IZS list
 * of the region, and getIZSFromApi refreshes it when it is missing or expired. Only a usable list
 * reaches enableSearch, which shows the content and enables the search button. The location
 * callbacks update a status text and store the location. The button passes the region id and that
 * location to IZSActivity, and onDestroyView cancels the requests that are tracked in
 * mDisposables.
 */
package cz.syrerio.seniorpas.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.Room;

import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasInfo;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.LocationManager;
import cz.syrerio.app.utils.PermissionsManager;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.seniorpas.IZSActivity;
import cz.syrerio.seniorpas.R;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class IZSSearchFragment extends BaseCustomFragment implements LocationManager.OnLocationListener {

    /**
     * The two request codes tell the permission callback apart from the location-settings result
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    private LinearLayout mIZSContent;
    private ProgressBar mProgress;
    private TextView mLocationText;
    private Button mSearchButton;

    /**
     * Set on every path that reaches getIZS: from a successful response, from stale stored info
     * after a network error, or from valid stored info.
     */
    private SeniorPasInfo mSeniorPasInfo;

    private LocalDB mLocalDB;
    /**
     * Holds the last list read locally, even an expired one, so a failed refresh can still enable
     * the search.
     */
    private SeniorPasIZSList mSeniorPasIZSList;
    /**
     * The pending requests of the shown view, dropped when the view is destroyed.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Both managers stay null when no activity was attached in onCreateView; the result callbacks
     * check for that before using them.
     */
    private LocationManager mLocationManager = null;
    private PermissionsManager mPermissionsManager = null;

    private SharedPreferencesManager mSharedPreferencesManager;

    private SeniorPasData mSeniorPasData;

    /**
     * The region of the stored user data, or 0 when there is none; it is sent to IZSActivity as
     * "region_id".
     */
    private int mSelectedRegionId = 0;
    /**
     * Stays null until onLocationFound runs, and is then passed on so the list screen can compute
     * distances.
     */
    private Location mLocation = null;

    /**
     * Used when the system recreates the fragment; the section and theme come back from the
     * arguments.
     */
    public IZSSearchFragment() {
    }

    public IZSSearchFragment(Section section, Theme theme) {
        initFragment(this, section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seniorpas_izs_search, container, false);
        setHeader(view);

        mSharedPreferencesManager = SharedPreferencesManager.getInstance(getContext());

        mLocalDB = Room.databaseBuilder(getContext(), LocalDB.class, "database_app").fallbackToDestructiveMigration().build();

        // Without stored user data, mSeniorPasData stays null, and getIZS then ends in the error
        // dialog with the search button left disabled.
        mSeniorPasData = mSharedPreferencesManager.getSeniorPasData();
        if (mSeniorPasData != null) {
            mSelectedRegionId = mSeniorPasData.getRegion();
        }

        if (getActivity() != null) {
            mLocationManager = new LocationManager(getActivity(), REQUEST_CODE_LOCATION_SETTINGS);
            mLocationManager.setOnLocationListener(this);

            List<String> permissions = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionsManager = new PermissionsManager(getActivity(), permissions, REQUEST_CODE_PERMISSION_LOCATION);
            // The location settings are checked at once only when checkPermissions reports the
            // permissions as granted; otherwise onRequestPermissionsResult continues the flow.
            if (mPermissionsManager.checkPermissions()) {
                mLocationManager.checkLocationSettings();
            }
        }

        WebView webView = view.findViewById(R.id.page_webview);
        setWebView(webView);

        mIZSContent = view.findViewById(R.id.izs_search_content);
        mProgress = view.findViewById(R.id.izs_progress);
        mLocationText = view.findViewById(R.id.location_text);
        mSearchButton = view.findViewById(R.id.izs_search);
        // The button becomes usable only once enableSearch has run.
        mSearchButton.setOnClickListener(v -> startIZSActivity());

        // Starts the chain getInfo, getIZS, getIZSFromApi, which ends either in enableSearch or in
        // an error dialog that hides the progress bar.
        getInfo();

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.izs_search_content;
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts the requests and opens the database again.
        mDisposables.clear();
        mLocalDB.close();
        super.onDestroyView();
    }

    @Override
    public void onLocationEnabled() {

    }

    @Override
    public void onLocationSearch(boolean searching) {
        // Only the start of a search changes the text; a false value leaves it as it is.
        if (getContext() != null && searching) {
            enableIZSDistance(true);
        }
    }

    @Override
    public void onLocationFound(Location location) {
        // Location results can arrive after the fragment has been detached; then the location is
        // ignored.
        if (getContext() != null) {
            mLocation = location;
            enableIZSDistance(false);
        }
    }

    @Override
    public void onLocationFailed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for the settings request, or a missing location manager,
        // only shows the "location off" toast.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_OK && mLocationManager != null) {
                mLocationManager.getLocation();
                enableIZSDistance(true);
            } else {
                if (getContext() != null) {
                    Toasty.info(getContext(), R.string.izs_location_off, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION && mPermissionsManager != null && mLocationManager != null) {
            // Once the permissions are granted, the settings check follows, the same as in
            // onCreateView; a refusal only shows a toast.
            if (mPermissionsManager.processPermissionsResult(requestCode, permissions, grantResults)) {
                mLocationManager.checkLocationSettings();
            } else {
                if (getContext() != null) {
                    Toasty.info(getContext(), R.string.izs_location_permission_disabled, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void setWebView(WebView webView) {
        // The page is built locally, and file access lets it load resources stored under the app's
        // files directory.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);

        setWebViewClient(webView);

        ArrayList<SectionContent> contents = getSectionContents(getSection());

        PageParser pageParser = new PageParser(getTheme(), contents);
        String html = pageParser.parse();

        // With a context, the base URL points at the app's files directory so relative paths in
        // the generated HTML resolve there; without one, it stays null.
        String baseUrl = null;
        if (getContext() != null) {
            baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";

        }
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", "");
    }

    private void setWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While attached, every link is taken over: a URL that URLUtils accepts opens in a
                // custom tab tinted with the theme's header colour, and a rejected one is dropped.
                // Both cases return true, so the WebView never navigates itself.
                if (getContext() != null) {
                    String validUrl = URLUtils.getValidUrl(url);
                    if (validUrl != null) {
                        CustomTabs.openUrl(getContext(), validUrl, ColorUtils.parseColor(getTheme().getHeaderColor()));
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Merges the section's texts, images and videos into one list ordered by getOrder.
     */
    private ArrayList<SectionContent> getSectionContents(Section section) {
        ArrayList<SectionContent> contents = new ArrayList<>();

        contents.addAll(section.getTexts());
        contents.addAll(section.getImages());
        contents.addAll(section.getVideos());

        // Collections.sort is stable, so a text and an image that share the same order value keep
        // the text first; a text with order 2 and an image with order 1 end up image first.
        Collections.sort(contents, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));

        return contents;
    }

    private void getInfo() {
        SeniorPasInfo seniorPasInfo = mSharedPreferencesManager.getSeniorPasInfo();
        // Stored info counts as expired when there is none, when its validTo is null, or when
        // validTo is not strictly later than now.
        if (seniorPasInfo == null || seniorPasInfo.getValidTo() == null || !seniorPasInfo.getValidTo().after(new Date())) {
            new AppManagerRemoteRepo().getSeniorPasInfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ApiResponse<SeniorPasInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposables.add(d);
                }

                @Override
                public void onNext(ApiResponse<SeniorPasInfo> response) {
                    // A successful answer is stored in shared preferences before the IZS load
                    // starts, so the next visit can skip the request while it is still valid.
                    if (response.success) {
                        mSharedPreferencesManager.setSeniorPasInfo(response.data);
                        mSeniorPasInfo = response.data;

                        getIZS();
                    } else {
                        // An unsuccessful answer stops the chain here; the search stays disabled.
                        mProgress.setVisibility(View.GONE);
                        showAlertDialog(response.error);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Fall back to the stored info even if it has expired
                    if (seniorPasInfo != null) {
                        mSeniorPasInfo = seniorPasInfo;
                        getIZS();
                    } else {
                        Timber.e(e);
                        mProgress.setVisibility(View.GONE);
                        showAlertDialog(R.string.info_error, 0);
                    }
                }

                @Override
                public void onComplete() {

                }
            });

        } else {
            mSeniorPasInfo = seniorPasInfo;
            getIZS();
        }
    }

    private void getIZS() {
        // Without user data there is no region to read, so the call goes straight to
        // getIZSFromApi, which then shows the error.
        if (mSeniorPasData == null) {
            getIZSFromApi();
            return;
        }
        SeniorPasIZSLocalRepo seniorPasRepo = new SeniorPasIZSLocalRepo(mLocalDB.seniorPasIZSDao());
        // Runs the local read on an io thread and its callbacks on the main thread; an expired
        // list still goes into mSeniorPasIZSList as a fallback before the refresh is started.
        seniorPasRepo.getSeniorPasIZSList(mSeniorPasData.getRegion()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<SeniorPasIZSList>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposables.add(d);
            }

            @Override
            public void onNext(SeniorPasIZSList seniorPasIZSList) {
                mSeniorPasIZSList = seniorPasIZSList;

                if (seniorPasIZSList.getValidTo() == null || !seniorPasIZSList.getValidTo().after(new Date())) {
                    getIZSFromApi();
                } else {
                    enableSearch();
                }
            }

            @Override
            public void onError(Throwable e) {
                // If the local read fails, mSeniorPasIZSList stays null, so a failure of the
                // refresh too ends in the error dialog.
                getIZSFromApi();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getIZSFromApi() {
        if (mSeniorPasData != null) {
            AppManagerRemoteRepo seniorPasIZSRepo = new AppManagerRemoteRepo();
            // mSeniorPasData is non-null inside this branch, so the region lookups here and in the
            // save below can rely on it.
            seniorPasIZSRepo.getSeniorPasIZS(mSeniorPasData.getRegion()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ApiResponse<SeniorPasIZSList>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mDisposables.add(d);
                }

                @Override
                public void onNext(ApiResponse<SeniorPasIZSList> apiResponse) {
                    // An unsuccessful answer carries no list, so it is handled as a failed call.
                    if (!apiResponse.success) {
                        onError(new Exception(apiResponse.error));
                        return;
                    }
                    // Saves the fresh list for the region on an io thread without waiting; this
                    // write is not added to mDisposables, so onDestroyView does not cancel it.
                    Observable.just(new SeniorPasIZSLocalRepo(mLocalDB.seniorPasIZSDao())).subscribeOn(Schedulers.io()).subscribe(seniorPasIZSLocalRepo -> seniorPasIZSLocalRepo.setSeniorPasIZSList(mSeniorPasData.getRegion(), apiResponse.data));

                    enableSearch();
                }

                @Override
                public void onError(Throwable e) {
                    // An expired stored list is enough to enable the search when the refresh
                    // fails.
                    if (mSeniorPasIZSList != null) {
                        enableSearch();
                    } else {
                        Timber.e(e);
                        mProgress.setVisibility(View.GONE);
                        showAlertDialog(R.string.izs_error, 0);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // This path is reached when there is no stored user data.
            mProgress.setVisibility(View.GONE);
            showAlertDialog(R.string.izs_error, 0);
        }
    }

    /**
     * Hides the progress bar, shows the search content and enables the button, in that one place
     * for every successful path.
     */
    private void enableSearch() {
        mProgress.setVisibility(View.GONE);
        mIZSContent.setVisibility(View.VISIBLE);
        mSearchButton.setEnabled(true);
    }

    /**
     * Sets the status text to "searching" while a location search is running and to "found" once a
     * location has been received.
     */
    private void enableIZSDistance(boolean searching) {
        if (searching) {
            mLocationText.setText(R.string.distance_text_searching);
        } else {
            mLocationText.setText(R.string.distance_text_found);
        }
    }

    /**
     * mLocation may still be null here if no location was found before the tap; the extra is
     * passed anyway.
     */
    private void startIZSActivity() {
        Intent intent = new Intent(getContext(), IZSActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("section", getSection());
        intent.putExtra("region_id", mSelectedRegionId);
        intent.putExtra("location", mLocation);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }
}
