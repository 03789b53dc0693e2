/*
 * Shows the emergency-service (IZS) entries of one region as a list sorted by distance from an
 * optional location, and opens a detail screen when an entry is tapped. onCreateView opens the
 * local database and calls loadIZSList. That method reads the stored list and either shows it, if
 * it has not expired, or hands over to getIZSFromApi. getIZSFromApi saves a fresh list, or falls
 * back to the stored one, before setIZSList computes distances, sorts the entries and binds the
 * adapter. The region id and location come from the fragment arguments written by newInstance.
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
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.LocationHelper;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.seniorpas.IZSDetailActivity;
import cz.syrerio.seniorpas.R;
import cz.syrerio.seniorpas.adapter.IZSAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import timber.log.Timber;

public class IZSFragment extends BaseCustomFragment {

    private static final String ARG_REGION_ID = "region_id";
    private static final String ARG_LOCATION = "location";

    private ProgressBar mProgress;
    private TextView mIZSInfoText;
    private RecyclerView mIZSList;

    private int mRegionId;
    private Location mLocation;

    private LocalDB mLocalDB;

    /**
     * The last list read from the local database, kept even when expired so that a failed API
     * refresh can still show it; it stays null until the local read delivers a value.
     */
    private SeniorPasIZSList mSeniorPasIZSList;

    /**
     * Packs the region id and location next to the section and theme, so onCreate can restore them
     * also when the system recreates the fragment; a null location means no distances are computed
     * later.
     */
    public static IZSFragment newInstance(Section section, Theme theme, int region_id, Location location) {
        IZSFragment fragment = new IZSFragment();

        Bundle args = getArguments(section, theme);
        args.putInt(ARG_REGION_ID, region_id);
        args.putParcelable(ARG_LOCATION, location);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt yields 0 when the key is missing, and getParcelable yields null.
            mRegionId = getArguments().getInt(ARG_REGION_ID);
            mLocation = getArguments().getParcelable(ARG_LOCATION);
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.izs_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seniorpas_izs, container, false);
        setHeader(view);

        // Each created view builds its own Room instance over the "database_app" file;
        // fallbackToDestructiveMigration makes Room drop and recreate the tables on a schema
        // mismatch instead of failing to open.
        mLocalDB = Room.databaseBuilder(getContext(), LocalDB.class, "database_app").fallbackToDestructiveMigration().build();

        mProgress = view.findViewById(R.id.izs_progress);
        mIZSInfoText = view.findViewById(R.id.izs_info_text);
        mIZSList = view.findViewById(R.id.izs_list);

        // The progress bar stays visible until setIZSList or the error path in getIZSFromApi hides
        // it.
        loadIZSList(mRegionId);

        return view;
    }

    @Override
    public void onDestroyView() {
        // onCreateView opens the database again.
        mLocalDB.close();
        super.onDestroyView();
    }

    private void loadIZSList(int region_id) {
        SeniorPasIZSLocalRepo seniorPasRepo = new SeniorPasIZSLocalRepo(mLocalDB.seniorPasIZSDao());
        // Reads the stored list on an io thread and handles it on the main thread. A list whose
        // validTo is null, or not strictly later than now (a validTo equal to the current instant
        // included), counts as expired.
        seniorPasRepo.getSeniorPasIZSList(region_id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<SeniorPasIZSList>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SeniorPasIZSList seniorPasIZSList) {
                mSeniorPasIZSList = seniorPasIZSList;

                // Use the cached list while it is still valid, otherwise refresh it from the API
                if (seniorPasIZSList.getValidTo() == null || !seniorPasIZSList.getValidTo().after(new Date())) {
                    getIZSFromApi(region_id);
                } else {
                    setIZSList(seniorPasIZSList);
                }
            }

            @Override
            public void onError(Throwable e) {
                // When the local read fails, mSeniorPasIZSList stays null, so a later API failure
                // ends in the error dialog rather than in stale data.
                getIZSFromApi(region_id);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getIZSFromApi(int region_id) {
        AppManagerRemoteRepo seniorPasIZSRepo = new AppManagerRemoteRepo();
        seniorPasIZSRepo.getSeniorPasIZS(region_id).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<ApiResponse<SeniorPasIZSList>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApiResponse<SeniorPasIZSList> apiResponse) {
                // An unsuccessful answer carries no list, so it is handled as a failed call.
                if (!apiResponse.success) {
                    onError(new Exception(apiResponse.error));
                    return;
                }
                // Saves the fresh list for this region on an io thread without waiting for the
                // write; the screen is filled straight from the response.
                Observable.just(new SeniorPasIZSLocalRepo(mLocalDB.seniorPasIZSDao())).subscribeOn(Schedulers.io()).subscribe(seniorPasIZSLocalRepo -> seniorPasIZSLocalRepo.setSeniorPasIZSList(region_id, apiResponse.data));

                setIZSList(apiResponse.data);
            }

            @Override
            public void onError(Throwable e) {
                // A stored list, even an expired one, is preferred over showing an error.
                if (mSeniorPasIZSList != null) {
                    setIZSList(mSeniorPasIZSList);
                } else {
                    Timber.e(e);
                    mProgress.setVisibility(View.GONE);
                    // Inside a BaseActivity the dialog's button finishes the whole activity; in
                    // any other host the fragment's own dialog is shown.
                    if (getActivity() != null && getActivity() instanceof BaseActivity) {
                        ((BaseActivity)getActivity()).showAlertDialog(getString(R.string.izs_error), null).setOnButtonClickListener(view -> getActivity().finish());
                    } else {
                        showAlertDialog(R.string.izs_error, 0);
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void setIZSList(SeniorPasIZSList seniorPasIZSList) {
        // Results can arrive after the fragment has been detached; then no view is touched and the
        // progress bar is left as it is.
        if (getContext() != null) {
            ArrayList<SeniorPasIZS> filteredIZSList = getFilteredIZS(seniorPasIZSList);

            if (filteredIZSList.size() == 0) {
                mIZSInfoText.setVisibility(View.VISIBLE);
            } else {
                // Positions index into filteredIZSList, the same sorted list the adapter is built
                // from, so a tap maps to the entry shown at that row.
                IZSAdapter.RecyclerViewClickListener listener = (view, position) -> {
                    SeniorPasIZS seniorPasIZS = filteredIZSList.get(position);
                    if (seniorPasIZS != null) {
                        startIZSDetailActivity(seniorPasIZS);
                    }
                };

                IZSAdapter adapter = new IZSAdapter(getContext(), filteredIZSList, getTheme(), listener);
                mIZSList.setAdapter(adapter);
                mIZSList.setHasFixedSize(true);

                mIZSInfoText.setVisibility(View.GONE);
            }

            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list in every case, empty when getIzs is null, so callers can test its size
     * directly.
     */
    private ArrayList<SeniorPasIZS> getFilteredIZS(SeniorPasIZSList seniorPasIZSList) {
        ArrayList<SeniorPasIZS> filteredIZSList = new ArrayList<>();
        if (seniorPasIZSList.getIzs() != null) {
            filteredIZSList.addAll(getIZSWithDistances(seniorPasIZSList.getIzs()));
            // Nearest first, entries without a distance go last
            Collections.sort(filteredIZSList, (o1, o2) -> {
                if (o1.getDistance() == null) {
                    return o2.getDistance() == null ? 0 : 1;
                }
                if (o2.getDistance() == null) {
                    return -1;
                }

                return Float.compare(o1.getDistance(), o2.getDistance());
            });
        }
        return filteredIZSList;
    }

    /**
     * Writes the distances into the given entries and returns the same list. Entries with a
     * latitude or longitude of exactly 0 are skipped and keep whatever distance they already had.
     */
    private ArrayList<SeniorPasIZS> getIZSWithDistances(ArrayList<SeniorPasIZS> izsList) {
        if (mLocation != null) {
            for (SeniorPasIZS izs : izsList) {
                if (izs.getLat() != 0 && izs.getLon() != 0) {
                    // The result of LocationHelper.distance is divided by 1000 and stored as a
                    // float, so 2500 becomes 2.5.
                    izs.setDistance((float)(LocationHelper.distance(mLocation.getLatitude(), izs.getLat(), mLocation.getLongitude(), izs.getLon(), 0, 0) / 1000));
                }
            }
        }
        return izsList;
    }


    /**
     * The tapped entry travels with the theme and section under the "izs", "theme" and "section"
     * keys; the fade animation is applied only while an activity is attached.
     */
    private void startIZSDetailActivity(SeniorPasIZS izs) {
        Intent intent = new Intent(getContext(), IZSDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("section", getSection());
        intent.putExtra("izs", izs);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
        }
    }
}
