package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.service.repository.remote.rss.RSSRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.adapter.RSSAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows the items of the section's RSS feed in a list and opens a tapped item's link in
 * WebViewActivity.
 */
public class RSSFragment extends BaseFragment {

    // ArrayList of RSSItems
    private final ArrayList<RSSItem> mRSSItems = new ArrayList<>();
    // RecyclerView of RSS
    private RecyclerView mList;
    // Adapter for RecyclerView
    private RSSAdapter mRSSAdapter;
    // RSS ProgressBar
    private ProgressBar mProgress;
    // Running feed download, disposed with the view that shows it
    private Disposable mDisposable;

    public RSSFragment() {
        // Required empty public constructor
    }

    public static RSSFragment newInstance(Section section, Theme theme) {
        RSSFragment fragment = new RSSFragment();
        initFragment(fragment, section, theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss, container, false);
        setHeader(view);
        view.setBackgroundColor(ColorUtils.parseColor(getTheme().getContentColor()));

        // Find views
        mProgress = view.findViewById(R.id.rss_progress);
        mList = view.findViewById(R.id.rss_list);

        // Show progress and set its color
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getContentTextColor())));

        // Define OnItemClickListener
        RSSAdapter.RecyclerViewClickListener listener = (v, position) -> {
            // The position indexes mRSSItems, the same list the adapter was constructed with, so
            // items must only be added to it before notifying the adapter.
            RSSItem rssItem = mRSSItems.get(position);
            if (rssItem != null) {
                openRSSLink(rssItem);
            }
        };

        // Initialize adapter with ArrayList of RSSItems and assign it a listener
        mRSSAdapter = new RSSAdapter(mRSSItems, getTheme(), listener);
        // Initialize dividers
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mList.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(new ColorDrawable(ColorUtils.parseColor(getTheme().getContentTextColor())));
        mList.addItemDecoration(dividerItemDecoration);
        // Set RecyclerView Adapter
        mList.setHasFixedSize(true);
        mList.setAdapter(mRSSAdapter);
        // Only exceptions thrown while building the request are caught here. Errors during the
        // download itself arrive in onError.
        try {
            downloadRSSFeed();
        } catch (Exception e) {
            Timber.e(e);
            // Hide progress
            mProgress.setVisibility(View.GONE);
            showAlertDialog(R.string.rss_error, 0);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView downloads the feed again for a new view.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.rss_content;
    }

    /**
     * Download RSS feed and load all it's articles to adapter
     */
    private void downloadRSSFeed() {
        String rssLink = getSection().getRssLink();

        // The split is at the last slash, with the slash kept in the base. For example, "a/b/c/"
        // is trimmed to "a/b/c", giving base "a/b/" and endpoint "c".
        int index;

        // Check if rssLink isn't null
        if (rssLink != null) {
            // Check if the last character of rssLink is slash
            if (rssLink.charAt(rssLink.length() - 1) == '/') {
                // A trailing slash is dropped so that the last path segment becomes the endpoint
                // instead of an empty string.
                rssLink = rssLink.substring(0, rssLink.length() - 1);
            }

            // Get index following the last slash
            index = rssLink.lastIndexOf('/') + 1;

            // Get baseUrl and endPoint from rssLink
            String baseUrl = rssLink.substring(0, index);
            String endPoint = rssLink.substring(index);

            // Download RSS feed
            new RSSRemoteRepo().getRSSFeed(baseUrl, endPoint)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<RSSFeed>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        // Results are delivered on the main thread (observeOn), so views can be
                        // touched here. The list is made visible only once a feed arrives.
                        @Override
                        public void onNext(RSSFeed rssFeed) {
                            // Hide progress
                            mProgress.setVisibility(View.GONE);
                            // Show list
                            mList.setVisibility(View.VISIBLE);
                            List<RSSItem> rssItems;
                            // If rssMaxItems is null, load all RSSItems to mRSSItems ArrayList
                            if (getSection().getRssMaxItems() == null) {
                                rssItems = rssFeed.channel.rssItems;
                            } else {
                                int maxItemsCount = rssFeed.channel.rssItems.size();
                                // The feed is capped at rssMaxItems. For example, 25 items with a
                                // maximum of 10 gives the first 10, and 5 items with a maximum of
                                // 10 gives all 5. Capping at the size keeps subList in range.
                                if (rssFeed.channel.rssItems.size() > getSection().getRssMaxItems()) {
                                    maxItemsCount = getSection().getRssMaxItems();
                                }
                                // Load only maxItemsCount number of RSSItems to mRSSItems ArrayList
                                rssItems = rssFeed.channel.rssItems.subList(0, maxItemsCount);
                            }
                            // The feed replaces what the list holds, as a new view downloads it
                            // again into the same list.
                            mRSSItems.clear();
                            mRSSItems.addAll(rssItems);
                            mRSSAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            // Hide progress
                            mProgress.setVisibility(View.GONE);
                            showAlertDialog(R.string.rss_error, 0);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Open RSS item link in WebView Activity
     *
     * @param rssItem RSSItem
     */
    private void openRSSLink(RSSItem rssItem) {
        // Items without a link are ignored on tap.
        if (rssItem.link != null) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("status_bar_color", ColorUtils.parseColor(getTheme().getHeaderColor()));
            intent.putExtra("url", rssItem.link);
            startActivity(intent);
            // getActivity() is rechecked because the fragment may be detached. The transition is
            // skipped in that case.
            if (getActivity() != null) {
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }
}
