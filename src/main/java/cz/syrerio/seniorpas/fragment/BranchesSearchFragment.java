/*
 * Builds the senior-pass branch search form and opens BranchesActivity with the chosen criteria.
 * onCreateView sets up location tracking and then calls getInfo, which takes the categories and
 * regions from shared preferences while they are still valid and otherwise from the remote
 * repository. addInfoToView then fills the form, and getBranches loads the branches for the stored
 * region from the Room database, going to the API when they are missing or expired. Search becomes
 * possible only once that chain reaches enableSearch. All requests go into mDisposables, and the
 * database opened in onCreateView is closed in onDestroyView.
 */
package cz.syrerio.seniorpas.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasCategory;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasDistrict;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasInfo;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasRegion;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.LocationManager;
import cz.syrerio.app.utils.PermissionsManager;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.app.view.view.InstantAutoCompleteTextView;
import cz.syrerio.seniorpas.BranchesActivity;
import cz.syrerio.seniorpas.R;
import cz.syrerio.seniorpas.adapter.DistrictsAdapter;
import cz.syrerio.seniorpas.adapter.RegionsAdapter;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The fragment registers itself as the LocationManager listener, so the searching and found states
 * it reports change the distance text and fill mLocation.
 */
public class BranchesSearchFragment extends BaseCustomFragment implements LocationManager.OnLocationListener {

    /**
     * Request code handed to PermissionsManager; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;
    /**
     * Request code handed to LocationManager for the location-settings screen; onActivityResult
     * reacts only to this code.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    // Local data
    private SharedPreferencesManager mSharedPreferencesManager;
    private LocationManager mLocationManager = null;
    private PermissionsManager mPermissionsManager = null;

    // Search parameters
    private int mSelectedRegionId = 0;
    /**
     * Zero selects the "all districts" entry that setDistricts puts first in the list.
     */
    private int mSelectedDistrictId = 0;
    /**
     * Stays null until onLocationFound; if no location arrives, null is passed as the "location"
     * extra.
     */
    private Location mLocation = null;

    // Data
    private SeniorPasInfo mSeniorPasInfo;
    /**
     * Read from shared preferences; its region picks which branches are loaded, and when it is
     * null no branches can be loaded.
     */
    private SeniorPasData mSeniorPasData;
    /**
     * Holds the branches even after they are found to be expired, so getBranchesFromApi can still
     * enable search with them if the API call fails.
     */
    private SeniorPasBranches mSeniorPasBranches;
    /**
     * Label of the district entry with id 0, read from resources in onCreateView.
     */
    private String mAllDistricts;

    // UI data
    private TextInputEditText mSearchName;
    private InstantAutoCompleteTextView mRegions;
    private InstantAutoCompleteTextView mDistricts;
    private FlexboxLayout mCategories;
    private TextView mLocationText;
    private Button mSearchButton;

    private LinearLayout mBranchesContent;
    private ProgressBar mProgress;

    // Database
    private LocalDB mLocalDB;
    /**
     * The pending requests of the shown view, dropped when the view is destroyed.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    // Adapters
    private DistrictsAdapter mDistrictsAdapter;

    /**
     * Used when the system recreates the fragment; the section and theme come back from the
     * arguments.
     */
    public BranchesSearchFragment() {
    }

    /**
     * The section and theme given here are later read back by getTheme and getSection for the
     * checkbox tint and the intent extras.
     */
    public BranchesSearchFragment(Section section, Theme theme) {
        initFragment(this, section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seniorpas_branches_search, container, false);
        setHeader(view);

        // Local data
        mSharedPreferencesManager = SharedPreferencesManager.getInstance(getContext());

        // Database
        mLocalDB = Room.databaseBuilder(getContext(), LocalDB.class, "database_app")
                .fallbackToDestructiveMigration()
                .build();

        // Data
        mSeniorPasData = mSharedPreferencesManager.getSeniorPasData();
        // Preselects the stored region; addInfoToView looks this id up in the region adapter.
        if (mSeniorPasData != null) {
            mSelectedRegionId = mSeniorPasData.getRegion();
        }

        // Without an activity both managers stay null, and the permission and settings callbacks
        // then skip all location handling.
        if (getActivity() != null) {
            // Location
            mLocationManager = new LocationManager(getActivity(), REQUEST_CODE_LOCATION_SETTINGS);
            mLocationManager.setOnLocationListener(this);

            // Permissions
            List<String> permissions = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionsManager = new PermissionsManager(getActivity(), permissions, REQUEST_CODE_PERMISSION_LOCATION);

            // The settings check starts here only when the permissions are already held; otherwise
            // it waits for a granted result in onRequestPermissionsResult.
            if (mPermissionsManager.checkPermissions()) {
                mLocationManager.checkLocationSettings();
            }
        }

        mBranchesContent = view.findViewById(R.id.branches_search_content);
        mProgress = view.findViewById(R.id.branches_progress);
        mSearchName = view.findViewById(R.id.branches_search_name);
        mRegions = view.findViewById(R.id.branches_regions);
        mDistricts = view.findViewById(R.id.branches_districts);
        mCategories = view.findViewById(R.id.branches_categories);
        mLocationText = view.findViewById(R.id.location_text);
        mSearchButton = view.findViewById(R.id.branches_search);

        // UI data
        mAllDistricts = getString(R.string.district_all);

        // A tap opens the full list without typing anything first.
        mRegions.setOnClickListener(v -> mRegions.showDropDown());
        // Picking a region also rebuilds the district list and resets the district choice to
        // "all".
        mRegions.setOnItemClickListener((parent, v, position, id) -> {
            final SeniorPasRegion region = (SeniorPasRegion) parent.getItemAtPosition(position);
            mRegions.setText(region.getName());
            mSelectedRegionId = region.getId();
            setDistricts(region);
        });

        mDistricts.setOnClickListener(v -> mDistricts.showDropDown());
        // Only the id is kept for the search; the text just mirrors the choice.
        mDistricts.setOnItemClickListener((parent, v, position, id) -> {
            final SeniorPasDistrict district = (SeniorPasDistrict) parent.getItemAtPosition(position);
            mDistricts.setText(district.getName());
            mSelectedDistrictId = district.getId();
        });

        // The button is turned on in enableSearch only after branches are available.
        mSearchButton.setOnClickListener(v -> startBranchesActivity());

        // Starts the load chain getInfo → getBranches → enableSearch, with the progress bar
        // showing until it ends.
        getInfo();

        // Return view
        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.branches_search_content;
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts the requests and opens the database again.
        mDisposables.clear();
        // Pending requests are cleared before the database they may read from is closed.
        mLocalDB.close();
        super.onDestroyView();
    }

    // Location listener

    @Override
    public void onLocationSearch(boolean searching) {
        // Location callbacks can arrive after the fragment has been detached, so the UI is touched
        // only while a context exists. A false flag leaves the text unchanged.
        if (getContext() != null) {
            if (searching) {
                enableBranchesDistance(true);
            }
        }
    }

    @Override
    public void onLocationFound(Location location) {
        if (getContext() != null) {
            // Kept for the search intent; the text switches to the "found" message.
            mLocation = location;
            enableBranchesDistance(false);
        }
    }

    @Override
    public void onLocationEnabled() {

    }

    @Override
    public void onLocationFailed() {

    }

    // Location settings and permission results

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings result is handled. RESULT_OK with a manager asks for a location and
        // shows the "searching" text; any other result, or RESULT_OK with a null manager, shows
        // the location-off toast.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_OK && mLocationManager != null) {
                // REQUEST GET LOCATION
                mLocationManager.getLocation();
                enableBranchesDistance(true);
            } else {
                if (getContext() != null) {
                    Toasty.info(getContext(), R.string.location_off, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both managers must exist, which requires an activity during onCreateView. A granted
        // result continues with the settings check, and a refusal only shows a toast.
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION && mPermissionsManager != null && mLocationManager != null) {
            if (mPermissionsManager.processPermissionsResult(requestCode, permissions, grantResults)) {
                mLocationManager.checkLocationSettings();
            } else {
                if (getContext() != null) {
                    Toasty.info(getContext(), R.string.location_permission_disabled, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Data

    private void getInfo() {
        // Kept in a final local variable so onError can fall back to it even when it has expired.
        final SeniorPasInfo seniorPasInfo = mSharedPreferencesManager.getSeniorPasInfo();

        // The cached info is used only while validTo is strictly after now. A null info, a null
        // validTo, or a validTo equal to the current moment all fetch fresh info.
        if (seniorPasInfo == null || seniorPasInfo.getValidTo() == null || !seniorPasInfo.getValidTo().after(new Date())) {

            // Seniorpas info
            new AppManagerRemoteRepo().getSeniorPasInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ApiResponse<SeniorPasInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(ApiResponse<SeniorPasInfo> response) {
                            // A successful answer is cached before it is shown. An unsuccessful
                            // answer shows its error text and does not fall back to the cached
                            // info; only a thrown error does that.
                            if (response.success) {
                                mSharedPreferencesManager.setSeniorPasInfo(response.data);
                                mSeniorPasInfo = response.data;
                                addInfoToView();
                                getBranches();
                            } else {
                                mProgress.setVisibility(View.GONE);
                                showAlertDialog(response.error);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed call still continues with the expired cached info when one
                            // exists. Only with nothing cached does it stop with the error dialog.
                            if (seniorPasInfo != null) {
                                mSeniorPasInfo = seniorPasInfo;
                                addInfoToView();
                                getBranches();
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
            addInfoToView();
            getBranches();
        }
    }

    /**
     * Reads the stored branches of the region from mSeniorPasData, not of the region chosen in the
     * form.
     */
    private void getBranches() {
        // Without stored data, getBranchesFromApi ends in the error dialog.
        if (mSeniorPasData == null) {
            getBranchesFromApi();
            return;
        }
        new SeniorPasBranchesLocalRepo(mLocalDB.seniorPasBranchesDao())
                .getSeniorPasBranches(mSeniorPasData.getRegion())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<SeniorPasBranches>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(SeniorPasBranches seniorPasBranches) {
                        mSeniorPasBranches = seniorPasBranches;

                        // Uses the same expiry rule as getInfo. Expired branches have already been
                        // stored in mSeniorPasBranches, so a failed API refresh still enables
                        // search with them.
                        if (seniorPasBranches.getValidTo() == null || !seniorPasBranches.getValidTo().after(new Date())) {
                            // Date expired
                            getBranchesFromApi();
                        } else {
                            enableSearch();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed local read is treated like missing data and goes to the API.
                        getBranchesFromApi();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the branches of the stored region, saves them locally, and enables search. On
     * failure it keeps any branches that are already loaded.
     */
    private void getBranchesFromApi() {
        if (mSeniorPasData != null) {
            new AppManagerRemoteRepo().getSeniorPasBranches(mSeniorPasData.getRegion())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ApiResponse<SeniorPasBranches>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposables.add(d);
                        }

                        @Override
                        public void onNext(ApiResponse<SeniorPasBranches> response) {
                            // An unsuccessful answer carries no branches, so it is handled as a
                            // failed call.
                            if (!response.success) {
                                // Sends the failure through the same onError path, so the local
                                // fallback and the error dialog apply here too.
                                onError(new Exception(response.error));
                                return;
                            }
                            // The save runs on the io scheduler outside mDisposables, and search
                            // is enabled without waiting for it to finish.
                            mSeniorPasBranches = response.data;
                            // Save
                            Observable.just(new SeniorPasBranchesLocalRepo(mLocalDB.seniorPasBranchesDao()))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(repo -> repo.setSeniorPasBranches(mSeniorPasData.getRegion(), response.data));

                            enableSearch();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Branches that are already loaded, even expired local ones from
                            // getBranches, are enough to enable search.
                            if (mSeniorPasBranches != null) {
                                enableSearch();
                            } else {
                                Timber.e(e);
                                mProgress.setVisibility(View.GONE);
                                showAlertDialog(R.string.branches_error, 0);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Without stored data there is no region to ask for, so loading ends with the error
            // dialog.
            mProgress.setVisibility(View.GONE);
            showAlertDialog(R.string.branches_error, 0);
        }
    }

    /**
     * Adds one checkbox per category, tagged with the category id, then fills the region list and
     * preselects the stored region. Each call appends new checkboxes to mCategories.
     */
    private void addInfoToView() {
        if (mSeniorPasInfo != null) {
            if (mSeniorPasInfo.getCategories() != null) {
                for (SeniorPasCategory category : mSeniorPasInfo.getCategories()) {
                    CheckBox checkBox = new CheckBox(getContext());
                    // The checkbox tint comes from the header color of the fragment's theme.
                    checkBox.setButtonTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getHeaderColor())));
                    checkBox.setTextSize(14);
                    // getCategoryIds casts this tag back to Integer, so the id must box to an
                    // Integer.
                    checkBox.setTag(category.getId());
                    checkBox.setText(category.getName());
                    mCategories.addView(checkBox);
                }
            }

            if (mSeniorPasInfo.getRegions() != null) {
                RegionsAdapter regionsAdapter = new RegionsAdapter(getContext(), mSeniorPasInfo.getRegions());

                mRegions.setAdapter(regionsAdapter);

                // When no region has mSelectedRegionId (for example 0 with no stored data), the
                // field stays empty and no district list is built.
                SeniorPasRegion region = regionsAdapter.getRegionById(mSelectedRegionId);

                if (region != null) {
                    // Passing false sets the text without filtering, so no dropdown opens during
                    // setup.
                    mRegions.setText(region.getName(), false);
                    setDistricts(region);
                }
            }
        }
    }

    /**
     * Rebuilds the district list as an id-0 "all" entry followed by the region's districts, and
     * resets the selection to it. A region with 3 districts gives 4 entries, with "all" at index
     * 0.
     */
    private void setDistricts(SeniorPasRegion region) {
        ArrayList<SeniorPasDistrict> districts = new ArrayList<>();
        districts.add(new SeniorPasDistrict(0, mAllDistricts));

        if (region.getDistricts() != null) {
            districts.addAll(region.getDistricts());
        }

        mDistrictsAdapter = new DistrictsAdapter(getContext(), districts);

        mDistricts.setAdapter(mDistrictsAdapter);
        mDistricts.setText(mAllDistricts, false);
        mSelectedDistrictId = 0;
    }

    // Helpers

    private void enableSearch() {
        // Ends the loading state: hides the progress bar, shows the form, and turns on the search
        // button.
        mProgress.setVisibility(View.GONE);
        mBranchesContent.setVisibility(View.VISIBLE);
        mSearchButton.setEnabled(true);
    }

    /**
     * True shows the "searching" text and false the "found" text.
     */
    private void enableBranchesDistance(boolean searching) {
        if (searching) {
            mLocationText.setText(R.string.distance_text_searching);
        } else {
            mLocationText.setText(R.string.distance_text_found);
        }
    }

    /**
     * Passes the theme, section, search criteria and location to BranchesActivity as intent
     * extras.
     */
    private void startBranchesActivity() {
        final Intent branchesIntent = new Intent(getContext(), BranchesActivity.class);
        branchesIntent.putExtra("theme", getTheme());
        branchesIntent.putExtra("section", getSection());
        // Throws if the field returns null text instead of sending a null name.
        branchesIntent.putExtra("search_name", Objects.requireNonNull(mSearchName.getText()).toString());
        branchesIntent.putExtra("region_id", mSelectedRegionId);
        branchesIntent.putExtra("district_id", mSelectedDistrictId);
        branchesIntent.putExtra("categories", getCategoryIds());
        // Null when no location has been found.
        branchesIntent.putExtra("location", mLocation);
        startActivity(branchesIntent);

        if (getActivity() != null) {
            // Replaces the default activity animation with a quick fade.
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }

    /**
     * Collects the tags of the checked category boxes in their order inside the flexbox, which
     * follows the category list. If none are checked, the list is empty.
     */
    private ArrayList<Integer> getCategoryIds() {
        ArrayList<Integer> categoryIds = new ArrayList<>();

        for (int i = 0; i < mCategories.getChildCount(); i++) {
            View child = mCategories.getChildAt(i);
            // Non-checkbox children of the flexbox are skipped.
            if (child instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) child;
                if (checkBox.isChecked()) {
                    categoryIds.add((Integer) checkBox.getTag());
                }
            }
        }

        return categoryIds;
    }
}
