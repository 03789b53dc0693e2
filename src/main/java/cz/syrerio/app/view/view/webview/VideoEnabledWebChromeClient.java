package cz.syrerio.app.view.view.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a page's fullscreen video: the video view goes into the host's video
 * container, which is shown while the page's own layout is hidden, and back on exit.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters (true) or leaves (false) fullscreen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mActivityNonVideoView;
    private final ViewGroup mActivityVideoView;
    private final View mLoadingView;

    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    /**
     * @param activityNonVideoView the layout hidden while a video is fullscreen
     * @param activityVideoView    the container the video goes into; without one, video cannot
     *                             go fullscreen
     * @param loadingView          shown while a video loads, or null
     * @param webView              the web view whose videos this client shows (set this client on
     *                             it with setWebChromeClient)
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        mActivityNonVideoView = activityNonVideoView;
        mActivityVideoView = activityVideoView;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mActivityVideoView == null || mVideoView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mVideoView = view;
        mVideoViewCallback = callback;

        if (mActivityNonVideoView != null) {
            mActivityNonVideoView.setVisibility(View.INVISIBLE);
        }
        mActivityVideoView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivityVideoView.setVisibility(View.VISIBLE);

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (mVideoView == null) {
            return;
        }

        mActivityVideoView.setVisibility(View.GONE);
        mActivityVideoView.removeView(mVideoView);
        if (mActivityNonVideoView != null) {
            mActivityNonVideoView.setVisibility(View.VISIBLE);
        }

        if (mVideoViewCallback != null) {
            mVideoViewCallback.onCustomViewHidden();
        }

        mVideoView = null;
        mVideoViewCallback = null;

        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
