/*
 * Builds a section page: it inflates the layout, applies theme colors and scroll locking, shows
 * the audio player when the section names an audio resource, and renders the section's texts,
 * images and videos as one HTML page in a web view. A touch listener tells taps from drags using
 * the coordinates stored on ACTION_DOWN. Tapped images open the image detail screen, and tapped
 * anchors send their href to mHandler, which turns internal links into navigation calls on the
 * hosting activity. The web view client sends other URL loads to a custom tab and shows the
 * progress bar only when loading takes longer than 250 ms. A chrome client switches the window
 * flags for fullscreen video.
 */
package cz.syrerio.app.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.PageParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.SectionContent;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.ArticlePageActivity;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.AudioPlayerView;
import cz.syrerio.app.view.view.LockableNestedScrollView;
import cz.syrerio.app.view.view.webview.VideoEnabledWebChromeClient;
import cz.syrerio.app.view.view.webview.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Objects;

/**
 * Page fragment.
 */
public class PageFragment extends BaseFragment {

    /**
     * Value of getHideImages() for which setWebView attaches no touch listener, so image and
     * anchor taps are not handled for that section.
     */
    private static final int BLOCK_WEB_VIEW_LISTENER = 10;
    private ProgressBar mProgress;
    /**
     * ACTION_DOWN coordinates, kept so isAClick can compare them with the ACTION_UP position.
     */
    private float startX;
    private float startY;
    private AudioPlayerView mAudioPlayerView;
    /**
     * Cleared when an image detail screen opens and set again in onResume, so several quick taps
     * open only one detail screen.
     */
    private boolean mCanOpenImageDetail = true;
    /**
     * Shared by the delayed check in onPageStarted and by onPageFinished; if the page finishes
     * within 250 ms, the progress bar never appears.
     */
    private boolean mLoadingFinished = false;

    /**
     * Create new Page fragment.
     *
     * @param section Section
     * @param theme   Theme
     * @return Page fragment
     */
    public static PageFragment newInstance(Section section, Theme theme) {
        PageFragment fragment = new PageFragment();
        return (PageFragment) initFragment(fragment, section, theme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows image taps again once the user comes back from ImageDetailActivity.
        mCanOpenImageDetail = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        setHeader(view);

        // A fragment the theme marks as added gets an options menu (so onCreateOptionsMenu can
        // clear it), end padding on the host toolbar container, and the theme's content background
        // color.
        if (getTheme().getAddedFragment()) {
            setHasOptionsMenu(true);
            int dimensionPixelSize = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);

            if (getActivity() != null) {
                LinearLayout toolbarContainer = getActivity().findViewById(R.id.toolbar_container);

                if (toolbarContainer != null) {
                    toolbarContainer.setPadding(0, 0, dimensionPixelSize, 0);
                }
            }

            view.setBackgroundColor(ColorUtils.parseColor(getTheme().getContentColor()));
        }

        LockableNestedScrollView pageScrollView = view.findViewById(R.id.page_scroll);
        // Sections marked with lock scroll cannot be scrolled.
        pageScrollView.setScrollingEnabled(!getSection().getLockScroll());

        mProgress = view.findViewById(R.id.progress);
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils
                .parseColor(getTheme().getContentTextColor())));

        mAudioPlayerView = view.findViewById(R.id.audio_player);

        // With no audio resource, the player keeps the visibility set in the layout.
        if (getSection().getAudio() != null) {
            mAudioPlayerView.setVisibility(View.VISIBLE);
            mAudioPlayerView.setAudioResourceName(getSection().getAudio());
        }

        // The web view is set up last because its client callbacks use mProgress, which must
        // already be assigned.
        setWebView(view, view.findViewById(R.id.page_webview));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Sets the host toolbar container back to its shrink end padding when the theme asks for
        // it.
        if (getTheme().getChangeToolbarOnDetach()) {
            int dimensionPixelSize = (int) getResources().getDimension(R.dimen.toolbar_container_shrink_padding_end);

            if (getActivity() != null) {
                LinearLayout toolbarContainer = getActivity().findViewById(R.id.toolbar_container);

                if (toolbarContainer != null) {
                    toolbarContainer.setPadding(0, 0, dimensionPixelSize, 0);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        if (getTheme().getAddedFragment()) {
            // Removes the items already in the menu, so an added fragment shows none of the host's
            // menu items.
            menu.clear();
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Release audio player.
     */
    public void stopAudioPlayer() {
        // The view is null before onCreateView, so there is nothing to release then.
        if (mAudioPlayerView != null) {
            mAudioPlayerView.release();
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.page_content;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(View view, VideoEnabledWebView webView) {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);

        if (getSection().getHideImages() != BLOCK_WEB_VIEW_LISTENER) {
            setWebViewListener(webView);
        }

        setWebViewClient(view, webView);

        // PageParser turns the ordered contents into HTML; the base URL is the files directory
        // with a trailing slash, or null when there is no context.
        String page = new PageParser(getTheme(), getSectionContents(getSection())).parse();
        webView.loadDataWithBaseURL(getContext() != null ? "file://" +
                getContext().getFilesDir().getAbsolutePath() + "/" : null, page, "text/html", "utf-8", "");
    }

    /**
     * Merges texts, the images kept by getImagesWithoutThumbnail and the videos into one list
     * sorted by ascending order. Example: text order 2, image order 1, video order 3 gives image,
     * text, video. List.sort is stable, so items with equal order stay in the order texts, images,
     * videos.
     */
    private ArrayList<SectionContent> getSectionContents(@NonNull Section section) {
        ArrayList<SectionContent> sectionContents = new ArrayList<>();
        sectionContents.addAll(section.getTexts());
        sectionContents.addAll(PageHelper.getImagesWithoutThumbnail(section.getImages()));
        sectionContents.addAll(section.getVideos());
        sectionContents.sort(Comparator.comparingInt(SectionContent::getOrder));
        return sectionContents;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setWebViewListener(WebView webView) {
        // The listener returns false except in one case, so the web view still handles scrolling
        // and link clicks itself.
        webView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    // Only a tap that moved no more than the touch slop on either axis counts;
                    // drags are ignored.
                    if (isAClick(startX, endX, startY, endY)) {
                        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                        // For an image hit, getExtra() holds the image source that is handed to
                        // the detail screen.
                        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE && mCanOpenImageDetail) {
                            mCanOpenImageDetail = false;
                            startImageDetailActivity(result.getExtra());
                        }

                        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                            // requestFocusNodeHref fills the message data with the link under
                            // focus, including its "url" key, and delivers the message to
                            // mHandler.
                            webView.requestFocusNodeHref(mHandler.obtainMessage());

                            // An href containing both "[" and "]" is consumed here, so the web
                            // view never gets the ACTION_UP; other anchors go on to
                            // shouldOverrideUrlLoading.
                            if (result.getExtra() != null && result.getExtra().contains("[")
                                    && result.getExtra().contains("]")) {
                                return true;
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                default:
                    break;
            }

            return false;
        });
    }

    /**
     * Receives the href from requestFocusNodeHref. Only links that PageHelper.getInternalLink
     * accepts lead anywhere, and the redirect pair holds the section first and the article second.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String link = PageHelper.getInternalLink(msg.getData().getString("url"));

            if (link != null && getActivity() != null) {
                Pair<Integer, Integer> redirect = PageHelper.getRedirectFromInternalLink(link);

                // In MainActivity, a link containing "photo_reporter" opens that action; otherwise
                // onSearch opens the section, passing -1 when there is no article. In
                // ArticlePageActivity, openSection is called instead.
                if (getActivity() instanceof MainActivity) {
                    if (link.contains("photo_reporter")) {
                        ((MainActivity) getActivity()).openActionFromLink("photo_reporter");
                    } else if (redirect.first != null) {
                        ((MainActivity) getActivity()).onSearch(redirect.first, Objects.requireNonNullElse(redirect.second, -1), null, true);
                    }

                } else if (getActivity() instanceof ArticlePageActivity && redirect.first != null) {
                    ((ArticlePageActivity) getActivity()).openSection(redirect.first, Objects.requireNonNullElse(redirect.second, -1), false);
                }
            }
        }
    };

    private void setWebViewClient(View view, VideoEnabledWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // With a context, every URL load is consumed: valid URLs open in a custom tab
                // tinted with the header color, and URLs that getValidUrl rejects are dropped.
                // Without a context, the default handling applies.
                if (getContext() != null) {
                    url = URLUtils.getValidUrl(url);

                    if (url != null) {
                        CustomTabs.openUrl(getContext(), url, ColorUtils.parseColor(getTheme().getHeaderColor()));
                    }
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset before the delayed check is scheduled, so a flag left from an earlier load
                // cannot hide the bar.
                mLoadingFinished = false;

                // Example: if the page finishes at 100 ms, the flag is true when the 250 ms check
                // runs, and the bar stays hidden.
                new Handler().postDelayed(() -> {
                    if (!mLoadingFinished) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                }, 250);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadingFinished = true;
                // INVISIBLE keeps the bar's space in the layout.
                mProgress.setVisibility(View.INVISIBLE);
            }
        });

        // Fullscreen video support
        View webviewContent = view.findViewById(R.id.webview_content);
        // The chrome client is installed only when the host activity has a fullscreen_video
        // container; otherwise this method sets no chrome client.
        final ViewGroup fullVideo;

        if (getActivity() != null) {
            fullVideo = getActivity().findViewById(R.id.fullscreen_video);
        } else {
            fullVideo = null;
        }

        if (fullVideo != null) {
            // The regular content view and the activity's fullscreen container are handed over so
            // the client can move the video between them.
            VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(
                    webviewContent, fullVideo, null, webView);

            webChromeClient.setOnToggledFullscreen(isFullscreen -> {

                if (getActivity() != null) {
                    android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

                    // Entering fullscreen turns on sensor rotation, the fullscreen and keep screen
                    // on flags, and low profile system UI. Leaving clears both flags, locks
                    // portrait and shows the system UI again.
                    if (isFullscreen) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivity().getWindow().setAttributes(attrs);
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivity().getWindow().setAttributes(attrs);
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            });

            webView.setWebChromeClient(webChromeClient);
        }
    }

    /**
     * Movement counts as a tap when neither axis exceeds the scaled touch slop. Example with a
     * slop of 24 px: down at (100,100) and up at (110,130) gives dy 30, so it is not a tap.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return !(differenceX > scaledTouchSlop || differenceY > scaledTouchSlop);
    }

    /**
     * Passes the theme and the tapped image source to the detail screen and replaces the default
     * transition with a fade.
     */
    private void startImageDetailActivity(String image) {
        Intent intent = new Intent(getContext(), ImageDetailActivity.class);
        intent.putExtra("theme", getTheme());
        intent.putExtra("image", image);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
