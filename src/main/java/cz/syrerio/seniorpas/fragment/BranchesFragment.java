/*
 * Shows the Senior Pas branches of one region, filtered by district, categories and a search term
 * and sorted by distance from an optional location. The filter values arrive as fragment arguments
 * read in onCreate, and onCreateView opens the Room database and starts loading. A cached copy is
 * shown when its validTo still lies ahead; otherwise the branches come from the API, are saved
 * back to the cache and shown. If the API fails, any cached copy that was read is shown even if it
 * has expired, and with no copy at all an error dialog appears. Taps on a row open
 * BranchDetailActivity for that branch.
 */
package cz.syrerio.seniorpas.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.LocationHelper;
import cz.syrerio.app.utils.StringHelper;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.seniorpas.BranchDetailActivity;
import cz.syrerio.seniorpas.R;
import cz.syrerio.seniorpas.adapter.BranchesAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import timber.log.Timber;

public class BranchesFragment extends BaseCustomFragment {
    // argument keys
    private static final String ARG_SEARCH_NAME = "search_name";
    private static final String ARG_REGION_ID = "region_id";
    private static final String ARG_DISTRICT_ID = "district_id";
    private static final String ARG_CATEGORIES = "categories";
    private static final String ARG_LOCATION = "location";
    // arguments
    private String mSearchName;
    /**
     * Only the region decides which branches are loaded; the other filters work on the loaded
     * list.
     */
    private int mRegionId;
    /**
     * 0 means no district filter.
     */
    private int mDistrictId;
    /**
     * An empty list means no category filter.
     */
    private ArrayList<Integer> mCategories;
    private Location mLocation;
    // views
    private RecyclerView mBranchesList;
    private ProgressBar mProgress;
    private TextView mBranchesInfoText;
    // branches
    private LocalDB mLocalDB;
    /**
     * The cached copy read from the database, kept even when expired so the API error path can
     * still show it; it stays null if the cache read failed.
     */
    private SeniorPasBranches mSeniorPasBranches;

    /**
     * Stores every filter in the arguments Bundle, so the platform can restore them when it
     * recreates the fragment.
     */
    public static BranchesFragment newInstance(Section section, Theme theme, String searchName, int regionId, int districtId, ArrayList<Integer> categories, Location location) {
        BranchesFragment fragment = new BranchesFragment();
        Bundle args = getArguments(section, theme);
        args.putString(ARG_SEARCH_NAME, searchName);
        args.putInt(ARG_REGION_ID, regionId);
        args.putInt(ARG_DISTRICT_ID, districtId);
        args.putIntegerArrayList(ARG_CATEGORIES, categories);
        args.putParcelable(ARG_LOCATION, location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay 0 and the name, categories and location stay null.
        if (getArguments() != null) {
            mSearchName = getArguments().getString(ARG_SEARCH_NAME);
            mRegionId = getArguments().getInt(ARG_REGION_ID);
            mDistrictId = getArguments().getInt(ARG_DISTRICT_ID);
            mCategories = getArguments().getIntegerArrayList(ARG_CATEGORIES);
            mLocation = getArguments().getParcelable(ARG_LOCATION);
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.branches_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each onCreateView builds a new Room handle on "database_app", and onDestroyView closes
        // it. fallbackToDestructiveMigration makes Room drop and recreate the tables when the
        // schema version changes, instead of failing. Loading starts only after the views are
        // looked up, because the load callbacks write to them.
        View view = inflater.inflate(R.layout.fragment_seniorpas_branches, container, false);
        // header
        setHeader(view);

        // database
        mLocalDB = Room.databaseBuilder(getContext(), LocalDB.class, "database_app")
                .fallbackToDestructiveMigration()
                .build();

        // views
        mProgress = view.findViewById(R.id.branches_progress);
        mBranchesInfoText = view.findViewById(R.id.branches_info_text);
        mBranchesList = view.findViewById(R.id.branches_list);

        // load branches
        loadBranchesList(mRegionId);

        return view;
    }

    @Override
    public void onDestroyView() {
        // onCreateView opens the database again.
        mLocalDB.close();
        super.onDestroyView();
    }

    /**
     * Reads the region's cached branches on an io thread and handles the result on the main
     * thread. For example, if validTo is yesterday or missing, the API is asked; if it is
     * tomorrow, the cached list is shown directly. A failed read also goes to the API, but leaves
     * no cached copy to fall back on.
     */
    private void loadBranchesList(int regionId) {
        new SeniorPasBranchesLocalRepo(mLocalDB.seniorPasBranchesDao())
                .getSeniorPasBranches(regionId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<SeniorPasBranches>() {
            @Override
            public void onComplete() {}

            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(SeniorPasBranches branches) {
                // Stored before the expiry check, so an expired copy can still serve as the
                // fallback in getBranchesFromApi.
                mSeniorPasBranches = branches;
                if (branches.getValidTo() == null || !branches.getValidTo().after(new Date())) {
                    getBranchesFromApi(regionId);
                } else {
                    setBranchesList(branches);
                }
            }

            @Override
            public void onError(Throwable e) {
                getBranchesFromApi(regionId);
            }
        });
    }

    /*
     * API
     */

    private void getBranchesFromApi(int regionId) {
        // Fetches the region's branches from the remote repo, running on an io thread and
        // delivering on the main thread. A successful answer is written to the cache in a separate
        // background call and shown at once; the list does not wait for the save to finish.
        new AppManagerRemoteRepo().getSeniorPasBranches(regionId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ApiResponse<SeniorPasBranches>>() {
            @Override
            public void onComplete() {}

            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(ApiResponse<SeniorPasBranches> response) {
                // An unsuccessful answer carries no branches, so it is handled as a failed call.
                if (!response.success) {
                    // Calls this observer's own onError directly, so a refused answer gets the
                    // same cached-copy fallback as a network failure.
                    onError(new Exception(response.error));
                    return;
                }
                // local save
                Observable.just(new SeniorPasBranchesLocalRepo(mLocalDB.seniorPasBranchesDao())).subscribeOn(Schedulers.io()).subscribe(repo -> repo.setSeniorPasBranches(regionId, response.data));
                // list
                setBranchesList(response.data);
            }

            @Override
            public void onError(Throwable e) {
                // With a cached copy, even an expired one, the user sees that copy and no error.
                if (mSeniorPasBranches != null) {
                    setBranchesList(mSeniorPasBranches);
                } else {
                    Timber.e(e);
                    mProgress.setVisibility(View.GONE);
                    // In a BaseActivity the dialog's button closes the whole screen; otherwise the
                    // fragment's own alert is used.
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).showAlertDialog(getString(R.string.branches_error), null)
                                .setOnButtonClickListener((dialog) -> getActivity().finish());
                    } else {
                        showAlertDialog(R.string.branches_error, 0);
                    }
                }
            }
        });
    }

    /*
     * LIST
     */

    private void setBranchesList(SeniorPasBranches branches) {
        // Callbacks can arrive after the fragment has left its activity, and getContext is then
        // null, so nothing is touched.
        if (getContext() != null) {
            ArrayList<SeniorPasBranch> filteredBranches = getFilteredBranches(branches);
            // check if there are some branches
            if (filteredBranches.size() == 0) {
                mBranchesInfoText.setVisibility(View.VISIBLE);
            } else {
                // item click listener
                BranchesAdapter.RecyclerViewClickListener listener = (view, position) -> {
                    // The position indexes filteredBranches, the same list the adapter binds.
                    SeniorPasBranch branch = filteredBranches.get(position);
                    if (branch != null) {
                        startBranchDetailActivity(branch);
                    }
                };
                // recycler adapter
                BranchesAdapter adapter = new BranchesAdapter(getContext(), filteredBranches, getTheme(), listener);
                mBranchesList.setAdapter(adapter);
                mBranchesList.setHasFixedSize(true);
                mBranchesInfoText.setVisibility(View.GONE);
            }
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Filters in three stages, district, then categories, then search term, and each stage passes
     * everything through when its criterion is unset. For example, with district 0, categories [2]
     * and an empty search term, only the category stage removes branches. Distances are filled in
     * before filtering so the sort can use them. A null branch list yields an empty result.
     */
    private ArrayList<SeniorPasBranch> getFilteredBranches(SeniorPasBranches branches) {
        ArrayList<SeniorPasBranch> filteredBranches = new ArrayList<>();
        ArrayList<SeniorPasBranch> filteredBranchesDistrict = new ArrayList<>();
        ArrayList<SeniorPasBranch> filteredBranchesCategory = new ArrayList<>();
        if (branches.getBranches() != null) {
            ArrayList<SeniorPasBranch> branchesList = getBranchesWithDistances(branches.getBranches());
            // filter district
            if (mDistrictId != 0) {
                for (SeniorPasBranch branch : branchesList) {
                    // getDistrict can be null, and it is checked first so the comparison with an
                    // int never unboxes a null.
                    if (branch.getDistrict() != null && branch.getDistrict() == mDistrictId) {
                        filteredBranchesDistrict.add(branch);
                    }
                }
            } else {
                filteredBranchesDistrict.addAll(branchesList);
            }
            // filter category
            if (mCategories.size() != 0) {
                for (SeniorPasBranch branch : filteredBranchesDistrict) {
                    if (mCategories.contains(branch.getCategory())) {
                        filteredBranchesCategory.add(branch);
                    }
                }
            } else {
                filteredBranchesCategory.addAll(filteredBranchesDistrict);
            }
            // filter name
            if (!mSearchName.isEmpty()) {
                for (SeniorPasBranch branch : filteredBranchesCategory) {
                    // A branch matches when any of its name, description, address or city contains
                    // the search term.
                    if (contains(branch.getName()) || contains(branch.getDescription()) || contains(branch.getAddress()) || contains(branch.getCity())) {
                        filteredBranches.add(branch);
                    }
                }
            } else {
                filteredBranches.addAll(filteredBranchesCategory);
            }
            // sort by distance, branches without distance last
            Collections.sort(filteredBranches, (branch1, branch2) -> {
                // Sorts ascending by distance with undistanced branches last; for example,
                // distances 2.5, none, 1.0 end up as 1.0, 2.5, none.
                if (branch1.getDistance() == null) {
                    return branch2.getDistance() == null ? 0 : 1;
                }
                if (branch2.getDistance() == null) {
                    return -1;
                }
                return Float.compare(branch1.getDistance(), branch2.getDistance());
            });
        }
        return filteredBranches;
    }

    private boolean contains(String text) {
        // Both sides are lower-cased and then passed through StringHelper.normalize before the
        // substring test, so a search for "Praha" matches a name containing "praha". A null field
        // never matches.
        return text != null && (StringHelper.normalize(text.toLowerCase())).contains(StringHelper.normalize(mSearchName.toLowerCase()));
    }

    /*
     * DISTANCES
     */

    private ArrayList<SeniorPasBranch> getBranchesWithDistances(ArrayList<SeniorPasBranch> branches) {
        // Distances are written onto the branch objects themselves. A branch without both
        // coordinates keeps whatever distance it already had.
        if (mLocation != null) {
            for (SeniorPasBranch branch : branches) {
                if (branch.getLocation() != null && branch.getLocation().getLat() != null && branch.getLocation().getLon() != null) {
                    // The arguments go in this order: own latitude, branch latitude, own
                    // longitude, branch longitude, and two zeros. The result is divided by 1000.0
                    // and cast to float.
                    branch.setDistance((float) (LocationHelper.distance(mLocation.getLatitude(), branch.getLocation().getLat().floatValue(), mLocation.getLongitude(), branch.getLocation().getLon().floatValue(), 0.0, 0.0) / 1000.0));
                }
            }
        }
        return branches;
    }

    /*
     * BRANCH DETAIL
     */

    private void startBranchDetailActivity(SeniorPasBranch branch) {
        // Theme, section and branch travel as extras under plain string keys, so renaming a key
        // here also means renaming it wherever the extras are read.
        Intent intent = new Intent(getContext(), BranchDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("section", getSection());
        intent.putExtra("branch", branch);
        startActivity(intent);
        if (getActivity() != null) {
            // overridePendingTransition is called right after startActivity, so the fast fade
            // replaces the default transition.
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }
}
