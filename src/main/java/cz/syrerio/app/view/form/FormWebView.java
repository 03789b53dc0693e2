/*
 * Form element that shows read-only HTML in a WebView and turns taps on links into in-app
 * navigation. setContent stores the raw content as the element's name and renders it through
 * ContentParser with the theme. It then loads the result with the app files directory as base URL.
 * A touch listener records the down position; on an up within touch slop over a link, it asks the
 * WebView to post that link's href to mHandler. The handler maps internal links through PageHelper
 * and calls into MainActivity. Without a theme no HTML is loaded, and without an activity link
 * taps do nothing.
 */
package cz.syrerio.app.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.MainActivity;

import java.util.Objects;

@SuppressLint("ViewConstructor")
public class FormWebView extends BaseFormFrameLayoutView {
    private WebView mWebView;
    private String mName;

    private Theme mTheme;
    private FragmentActivity mActivity;

    /**
     * Down coordinates of the current gesture, written on ACTION_DOWN and compared on ACTION_UP.
     */
    private float startX;
    private float startY;

    /**
     * With this constructor the theme and activity stay null, so setContent loads no page and link
     * taps lead nowhere.
     */
    public FormWebView(Context context) {
        super(context, false);

        init(context);
    }

    public FormWebView(Context context, Theme theme, FragmentActivity activity) {
        super(context, false);

        mTheme = theme;
        mActivity = activity;

        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.form_webview, this);

        setPadding(
                (int) getResources().getDimension(R.dimen.form_webview_padding_start),
                (int) getResources().getDimension(R.dimen.form_webview_padding_top),
                (int) getResources().getDimension(R.dimen.form_webview_padding_end),
                (int) getResources().getDimension(R.dimen.form_webview_padding_bottom)
        );

        mWebView = findViewById(R.id.form_webview);
    }

    /**
     * The element carries no user input: it is never empty, reset does nothing and its form text
     * is always empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public String getFormText() {
        return "";
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The content doubles as the name, so getName returns the raw content string.
     */
    public void setContent(String content) {
        mName = content;

        setWebView(mWebView, content);
    }

    private void setWebView(WebView webView, String content) {
        // File access, JavaScript and the touch listener are set before the null check, so even a
        // hidden view is configured.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        setWebViewListener(webView);

        if (content == null) {
            webView.setVisibility(GONE);
            return;
        }

        if (mTheme != null) {
            // ContentParser needs the theme; with a null theme the WebView stays visible but
            // blank.
            String textPage = new ContentParser(mTheme, content).parse();

            String path = null;
            if (getContext() != null) {
                // The trailing slash makes relative references in the HTML resolve inside the app
                // files directory.
                path = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
            }

            webView.loadDataWithBaseURL(path, textPage, "text/html", "utf-8", "");
        }
    }

    /**
     * A tap counts as a click only when neither axis moved more than the system touch slop; with a
     * slop of 24 px, a move of 10 px across and 30 px down is not a click.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        int scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return !(differenceX > scaledTouchSlop || differenceY > scaledTouchSlop);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setWebViewListener(WebView webView) {
        // Returning false leaves normal WebView handling in place; only the bracketed-link case
        // below consumes the event.
        webView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    if (isAClick(startX, endX, startY, endY)) {
                        WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();

                        if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            // requestFocusNodeHref fills the message data with the link, read back
                            // under the "url" key, and delivers it asynchronously to mHandler.
                            Message msg = mHandler.obtainMessage();
                            webView.requestFocusNodeHref(msg);

                            // When the hit text contains both "[" and "]", the up event is
                            // consumed so the WebView does not follow the link itself; other links
                            // are still passed on after the message is sent.
                            if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("[") && hitTestResult.getExtra().contains("]")) {
                                return true;
                            }
                        }
                    }
            }

            return false;
        });
    }

    /**
     * Receives the href posted from the touch listener and turns internal links into navigation in
     * the hosting MainActivity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Bundle bundle = msg.getData();
            String url = (String) bundle.get("url");

            // A null result means the URL is not an internal link, and nothing happens.
            String internalLink = PageHelper.getInternalLink(url);

            if (internalLink != null && mActivity != null) {
                Pair<Integer, Integer> data = PageHelper.getRedirectFromInternalLink(internalLink);

                if (mActivity instanceof MainActivity) {
                    // photo_reporter links open that action directly; other links need a first
                    // value from the redirect pair, and a missing second value is passed as -1.
                    if (internalLink.contains("photo_reporter")) {
                        ((MainActivity) mActivity).openActionFromLink("photo_reporter");
                    } else if (data.first != null) {
                        ((MainActivity) mActivity).onSearch(data.first, Objects.requireNonNullElse(data.second, -1), null, true);
                    }
                }
            }
        }
    };
}
