/*
 * Loads the vouchers for the stored app code and region from the remote app-manager service and
 * shows them in two lists, current and future, with optional HTML text above them in a WebView.
 * onCreateView finds the views and starts the request. The result arrives on the main thread and
 * setVouchersList lays it out. Current vouchers are the server's vouchers minus the ids stored
 * locally as used, while future vouchers are shown as received. Tapping a voucher opens
 * VoucherActivity. The request's Disposable is kept so that onDestroyView can cancel it.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.Vouchers;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.VoucherActivity;
import cz.syrerio.app.view.adapter.VouchersAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.NonScrollListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Set;

import timber.log.Timber;

public class VouchersFragment extends BaseFragment {

    // Views
    private NonScrollListView mVouchersList;
    private NonScrollListView mFutureVouchersList;
    private TextView mVouchersInfoText;
    private WebView mVouchersWebview;
    private TextView mCurrentVouchersTitle;
    private TextView mFutureVouchersTitle;
    private ProgressBar mProgress;
    // Running vouchers request, disposed with the view that shows it
    private Disposable mDisposable;

    public VouchersFragment() {
        // Required empty public constructor
    }

    public static VouchersFragment newInstance(Section section, Theme theme) {
        VouchersFragment fragment = new VouchersFragment();
        initFragment(fragment, section, theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vouchers, container, false);

        // A fragment built without a section has no section header to show, so the header falls
        // back to the plain vouchers title string.
        if (getSection() != null) {
            setHeader(view);
        } else {
            setHeader(view, getString(R.string.vouchers));
        }

        // Find views
        mVouchersList = view.findViewById(R.id.vouchers_list);
        mFutureVouchersList = view.findViewById(R.id.future_vouchers_list);
        mVouchersInfoText = view.findViewById(R.id.vouchers_info_text);
        mCurrentVouchersTitle = view.findViewById(R.id.current_vouchers_title);
        mFutureVouchersTitle = view.findViewById(R.id.future_vouchers_title);
        mVouchersWebview = view.findViewById(R.id.vouchers_webview);
        mProgress = view.findViewById(R.id.vouchers_progress);

        // The request starts only after every view field is assigned, because its callbacks write
        // straight into mProgress and the lists.
        getVouchers();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView asks for the vouchers again for a new view.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.vouchers_content;
    }

    /**
     * Builds the request from the stored app code and, when senior pass data is saved, its region
     * number as text. Without that data, regionId stays null and is passed on as null. The network
     * work runs on the io scheduler and the callbacks run on the main thread.
     */
    private void getVouchers() {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(getContext());
        // Get app code
        int appCode = sharedPreferencesManager.getAppCode();

        // Get region ID
        SeniorPasData seniorPasData = sharedPreferencesManager.getSeniorPasData();
        String regionId = null;
        if (seniorPasData != null) {
            // The numeric region becomes its decimal text, so region 7 is sent as "7".
            regionId = String.valueOf(seniorPasData.getRegion());
        }

        // Make a call to endpoint to get vouchers
        new AppManagerRemoteRepo().getVouchers(appCode, regionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Vouchers>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the subscription lets onDestroyView dispose it, so a late
                        // response cannot reach views of a destroyed layout.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<Vouchers> apiResponse) {
                        // Hide progress
                        mProgress.setVisibility(View.GONE);
                        // Pass response data to method for their further loading
                        setVouchersList(apiResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress bar is hidden and an alert appears, and both
                        // lists stay empty.
                        Timber.e(e);
                        // Hide progress
                        mProgress.setVisibility(View.GONE);
                        // Show error dialog
                        showAlertDialog(R.string.vouchers_error, 0);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * First loads the settings' HTML, if any, into the WebView. The base URL points at the app's
     * files folder, so relative names in the HTML resolve to local files. It is null when the
     * fragment has no context. The lists are filled only while a context exists, because the
     * adapters and the used-id lookup need it.
     */
    private void setVouchersList(Vouchers vouchers) {
        // Set content to webview
        if (vouchers.getVouchersSettings() != null && vouchers.getVouchersSettings().getContent() != null) {
            String html = vouchers.getVouchersSettings().getContent();
            String baseHtmlUrl = null;
            if (getContext() != null) {
                // The trailing slash matters: without it, a relative name such as "a.png" would
                // resolve against the folder's parent instead of inside the folder.
                baseHtmlUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            }
            mVouchersWebview.loadDataWithBaseURL(baseHtmlUrl, html, "text/html", "utf-8", "");
        }

        if (getContext() != null) {
            // Get filtered vouchers
            ArrayList<Voucher> filteredVouchers = getFilteredVouchers(vouchers);
            ArrayList<Voucher> futureVouchers = vouchers.getFutureVouchers();

            // If there are no vouchers, show info text
            if (filteredVouchers.isEmpty() && (futureVouchers == null || futureVouchers.isEmpty())) {
                // Shown only when nothing at all is left to list. For example, if the server sends
                // two current vouchers that are both marked used and no future ones, the filtered
                // list is empty and the info text appears.
                mVouchersInfoText.setVisibility(View.VISIBLE);
            }

            // If there is at least one voucher, show vouchers
            if (!filteredVouchers.isEmpty()) {
                // Any remaining current voucher hides the info text, even if an earlier layout
                // showed it.
                mVouchersInfoText.setVisibility(View.GONE);
                // Initialize VouchersAdapter
                VouchersAdapter vouchersAdapter = new VouchersAdapter(getContext(), vouchers.getVouchersSettings(), filteredVouchers, getTheme(), false);
                // Set adapter to vouchers list
                mVouchersList.setAdapter(vouchersAdapter);

                // Set up OnVoucherClickListener
                vouchersAdapter.setOnVoucherClickListener(voucher -> {
                    if (voucher != null) {
                        showVoucher(voucher, vouchers.getVouchersSettings(), false);
                    }
                });
            }

            // If there is at least one future voucher, show future vouchers
            if (futureVouchers != null && !futureVouchers.isEmpty()) {
                // The current-list title appears only when a future list follows it, so the two
                // sections can be told apart. A lone current list shows no extra title change.
                if (!filteredVouchers.isEmpty()) {
                    mCurrentVouchersTitle.setVisibility(View.VISIBLE);
                }
                mFutureVouchersTitle.setVisibility(View.VISIBLE);
                // Initialize VouchersAdapter
                VouchersAdapter vouchersAdapter = new VouchersAdapter(getContext(), vouchers.getVouchersSettings(), futureVouchers, getTheme(), true);
                // Set adapter to vouchers list
                mFutureVouchersList.setAdapter(vouchersAdapter);

                // Set up OnVoucherClickListener
                vouchersAdapter.setOnVoucherClickListener(voucher -> {
                    if (voucher != null) {
                        showVoucher(voucher, vouchers.getVouchersSettings(), true);
                    }
                });
            } else {
                // When there are no future vouchers and no current ones either, the current title
                // is hidden as well, leaving only the info text.
                if (filteredVouchers.isEmpty()) {
                    mCurrentVouchersTitle.setVisibility(View.GONE);
                }
                mFutureVouchersTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Return list of vouchers, which haven't been yet used.
     * @return ArrayList of vouchers
     */
    private ArrayList<Voucher> getFilteredVouchers(Vouchers vouchers) {
        // Voucher ids are compared as decimal strings against the stored set, so a voucher with id
        // 12 is left out when "12" has been saved as used. A null voucher list gives an empty
        // result, never null, which the emptiness checks in setVouchersList rely on.
        Set<String> usedVoucherIds = SharedPreferencesManager.getInstance(getContext()).getUsedVoucherIds();
        ArrayList<Voucher> filteredVouchers = new ArrayList<>();
        if (vouchers.getVouchers() != null) {
            for (Voucher voucher : vouchers.getVouchers()) {
                if (!usedVoucherIds.contains(String.valueOf(voucher.getId()))) {
                    filteredVouchers.add(voucher);
                }
            }
        }
        return filteredVouchers;
    }

    /**
     * Open voucher in new Activity
     *
     * @param voucher Voucher
     */
    private void showVoucher(Voucher voucher, VouchersSettings vouchersSettings, boolean isFutureVouchersList) {
        // The last extra records which list the voucher came from: false for a current voucher,
        // true for a future one.
        Intent intent = new Intent(getContext(), VoucherActivity.class);
        intent.putExtra("voucher", voucher);
        intent.putExtra("vouchers_settings", vouchersSettings);
        intent.putExtra("future_voucher", isFutureVouchersList);
        startActivity(intent);
    }
}
