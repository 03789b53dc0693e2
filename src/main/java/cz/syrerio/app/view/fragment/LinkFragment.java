/*
 * Shows a section's web link in an embedded web view and handles what the page triggers: PDF
 * downloads, popup windows, native social login, fullscreen video and an offline fallback image.
 * onCreateView inflates the layout and passes the web view to setWebView. setWebView configures
 * the settings, installs a download listener, a WebViewClient and a video-capable chrome client,
 * and then loads either the section link with the fragment's code substituted or the logged-in
 * link. The clients share fragment state: mPageFinished controls when the page and the progress
 * bar appear, mErrorCode records a failed host lookup, and mDownloadRequest holds a PDF download
 * while storage permission is requested. After the offline link finishes loading, a JPEG snapshot
 * of it is written to internal storage, and that snapshot is shown when a later load of the same
 * link fails on host lookup.
 */
package cz.syrerio.app.view.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.webview.VideoEnabledWebChromeClient;
import cz.syrerio.app.view.view.webview.VideoEnabledWebView;

import es.dmoral.toasty.Toasty;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import timber.log.Timber;

/**
 * Must be created through newInstance so that the arguments bundle carries the section, the theme
 * and the code. onCreate reads the code back before onCreateView uses it in setWebView.
 */
public class LinkFragment extends BaseFragment {
    /**
     * Subdirectory of the app's internal files directory. saveWebPage writes JPEG snapshots here
     * and onReceivedError reads them back.
     */
    private static final String WEB_CACHE_DIR = "web-cache";

    private static final String ARG_CODE = "code";

    /**
     * Identifies the storage permission request, so onRequestPermissionsResult can resume the
     * pending PDF download.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;

    private VideoEnabledWebView mWebView = null;

    /**
     * Popup web view created by onCreateWindow when the theme has login URLs. It sits over the
     * main web view until the main view navigates to one of those URLs.
     */
    private WebView mLoginWebView = null;

    /**
     * Shows the saved snapshot of the offline link after a host lookup failure. It is hidden again
     * when a page finishes with no recorded error.
     */
    private ImageView mWebviewImageCache = null;

    /**
     * Last PDF download built by the download listener. It is kept so it can be enqueued once the
     * user grants storage permission.
     */
    private DownloadManager.Request mDownloadRequest = null;

    /**
     * Zero means no error. onReceivedError sets it to ERROR_HOST_LOOKUP, and the snapshot thread
     * in saveWebPage resets it to zero.
     */
    private int mErrorCode = 0;

    /**
     * False from page start until onPageFinished. While it is false, a committed page stays
     * invisible and the delayed check in setWebView shows the progress bar.
     */
    private boolean mPageFinished = false;

    /**
     * Created only when a social login link opens a window. onActivityResult forwards results to
     * it so the registered login callback runs.
     */
    private CallbackManager mCallbackManager;

    /**
     * Builds the fragment with the section and theme through BaseFragment.initFragment, then adds
     * the code to the same arguments bundle. The code is dropped when initFragment left no
     * arguments.
     */
    public static LinkFragment newInstance(Section section, Theme theme, String code) {
        LinkFragment fragment = (LinkFragment) BaseFragment.initFragment(new LinkFragment(), section, theme);

        if (fragment.getArguments() != null) {
            fragment.getArguments().putString(ARG_CODE, code);
        }

        return fragment;
    }

    private ProgressBar mProgress;

    /**
     * The code that replaces the __CODE__ placeholder in the section link
     */
    private String mCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The code may be null, in which case setWebView loads the section link unchanged.
            mCode = getArguments().getString(ARG_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link,
                container, false);

        setHeader(view);

        // When the theme marks the fragment as added, it enables the options menu, pads the
        // activity's toolbar container at the end and paints the content colour behind the page.
        if (getTheme().getAddedFragment()) {
            setHasOptionsMenu(true);
            int paddingEnd = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);
            if (getActivity() != null) {
                LinearLayout toolbarContainer = getActivity().findViewById(R.id.toolbar_container);
                if (toolbarContainer != null) {
                    toolbarContainer.setPadding(0, 0, paddingEnd, 0);
                }
            }

            view.setBackgroundColor(ColorUtils.parseColor(getTheme().getContentColor()));
        }

        // Makes draw() render the whole document rather than only what is on screen. saveWebPage
        // draws the web view onto a canvas.
        WebView.enableSlowWholeDocumentDraw();

        mWebviewImageCache = view.findViewById(R.id.webview_image_cache);

        mProgress = view.findViewById(R.id.progress);

        // Tints the spinner with the theme's content text colour so it stays visible on the
        // content background.
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getContentTextColor())));

        setWebView(view,
                view.findViewById(R.id.link_content),
                view.findViewById(R.id.link_webview)
        );

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.link_content;
    }

    /**
     * Passes the result to the callback manager first, when a native login has been started, so
     * the LoginManager callback registered in onCreateWindow receives it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tries to navigate back inside the web view
     *
     * @return {@code false} when the web view cannot navigate back
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }


    /**
     * webViewContainer is captured by the clients so login popups can be added to it and removed
     * from it.
     */
    private void setWebView(View view, FrameLayout webViewContainer, VideoEnabledWebView webview) {
        mWebView = webview;

        // window.open calls and new-window links are routed to onCreateWindow by the
        // multiple-window settings. JavaScript is also needed by injectCss.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A URL ending in .pdf is handed to an external viewer. Any other download with the MIME
        // type application/pdf is saved to the public Downloads directory. All other downloads are
        // ignored.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {

            if (url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse(url), mimeType);
                // The viewer activity is not kept in the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (getContext() != null) {
                        Toasty.info(getContext(), getString(R.string.no_app_intent)).show();
                    }
                }
            } else if (mimeType.equals("application/pdf")) {
                // guessFileName takes the name from Content-Disposition or the URL. For example, a
                // guessed name of report.bin is saved as report.bin.pdf.
                String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);

                if (!filename.endsWith(".pdf")) {
                    filename += ".pdf";
                }

                mDownloadRequest = new DownloadManager.Request(Uri.parse(url));
                mDownloadRequest.setMimeType(mimeType);
                // Copies the web view's cookies and user agent into the request, so the download
                // manager fetches the file in the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                mDownloadRequest.addRequestHeader("cookie", cookies);
                mDownloadRequest.addRequestHeader("User-Agent", userAgent);
                mDownloadRequest.setDescription(getString(R.string.downloading_file));
                mDownloadRequest.setTitle(filename);
                mDownloadRequest.allowScanningByMediaScanner();
                // The system notification is hidden, so the toast in downloadFile is the only
                // feedback.
                mDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                // Enqueues at once only when permission is already granted. Otherwise the request
                // waits in mDownloadRequest for onRequestPermissionsResult.
                if (requestExternalStoragePermissions()) {
                    downloadFile(mDownloadRequest);
                }
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset on every navigation so the commit and delayed-progress checks apply to the
                // new page.
                mPageFinished = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Keeps a page that has not finished hidden after its first visible commit. CSS is
                // injected now and again in onPageFinished, which reveals the view.
                if (!mPageFinished) {
                    view.setVisibility(View.INVISIBLE);
                }

                injectCss(view);

                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectCss(view);
                view.setVisibility(View.VISIBLE);
                mPageFinished = true;
                mProgress.setVisibility(View.INVISIBLE);

                // After a host lookup error, the snapshot image stays visible over the error
                // content.
                if (mErrorCode == 0) {
                    mWebviewImageCache.setVisibility(View.INVISIBLE);
                }

                // A new snapshot is taken each time the exact offline link finishes loading.
                if (getSection().getOfflineLink() != null && getSection().getOfflineLink().equals(url)) {
                    LinkFragment.this.saveWebPage(view, url);
                }

                if (getSection().getLoggedInLink() != null) {
                    // Only the cookie value 1 stores the web login; a missing cookie or any other
                    // value clears it. isLoggedInWeb later decides whether setWebView loads the
                    // logged-in link.
                    String loggedIn = URLUtils.getCookie(url, "loggedIn");

                    if (loggedIn != null && loggedIn.equals("1")) {
                        SharedPreferencesManager.getInstance(getContext()).setWebLoggedIn(loggedIn);
                    } else {
                        SharedPreferencesManager.getInstance(getContext()).setWebLoggedIn(null);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.setVisibility(View.VISIBLE);

                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    mErrorCode = errorCode;

                    if (getSection().getOfflineLink() != null && getSection().getOfflineLink().equals(failingUrl)) {
                        // Show the snapshot saved for the offline link instead of the page
                        mWebView.loadData("", "text/html; charset=UTF-8", null);

                        String cacheFilename = getCachedUrlFileName(failingUrl);
                        // The name matches the file saveWebPage writes, because both are derived
                        // through getCachedUrlFileName.
                        File fallbackFile = new File(requireContext().getFilesDir(), WEB_CACHE_DIR + "/" + cacheFilename + ".jpg");
                        Picasso.get().load(fallbackFile).into(mWebviewImageCache);
                        mWebviewImageCache.setVisibility(View.VISIBLE);
                    } else {
                        mWebView.loadData(URLUtils.getOfflineContentErrorText(requireContext()), "text/html; charset=UTF-8", null);
                        mWebviewImageCache.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("zoomus://")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("zoomus://", "https://")));
                        startActivity(i);
                    }
                    return true;
                }

                // When the main view navigates to a configured login URL, the login popup is
                // hidden, detached from the container and forgotten.
                if (getTheme().getLoginUrls() != null && getTheme().getLoginUrls().contains(url) && mLoginWebView != null) {
                    mLoginWebView.setVisibility(View.GONE);
                    webViewContainer.removeView(mLoginWebView);
                    mLoginWebView = null;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Video normally goes full screen into the activity's fullscreen_video container. This
        // layout's fallback container is used when the activity has none.
        View nonVideoLayout = view.findViewById(R.id.webview_content);
        ViewGroup videoLayout = getActivity() != null ? getActivity().findViewById(R.id.fullscreen_video) : null;

        if (videoLayout == null) {
            videoLayout = view.findViewById(R.id.webview_video_fallback);
        }

        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, mWebView) {
            // The mode depends on the theme. If social login URLs are set, a matching clicked link
            // starts native login. Otherwise, if login URLs are set, a popup web view serves the
            // window. Otherwise the clicked link loads in the main view.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (getTheme().getFbLoginUrls() != null) {
                    WebView.HitTestResult result = view.getHitTestResult();

                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        String url = result.getExtra();

                        // Any entry of the list triggers native login with the email read
                        // permission when it matches the clicked anchor's URL. With or without a
                        // match, the window falls through to the default handling.
                        if (url != null && getTheme().getFbLoginUrls().contains(url)) {
                            mCallbackManager = CallbackManager.Factory.create();
                            LoginManager
                                    .getInstance()
                                    .registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                                        @Override
                                        public void onSuccess(LoginResult loginResult) {
                                            if (loginResult != null) {
                                                String token = loginResult.getAccessToken().getToken();

                                                // Entry 1 of the list is the base to which the
                                                // access token is appended. For example, with the
                                                // list [A, B] and the token t, the view loads B
                                                // followed by t. A one-entry list has no base, so
                                                // the general error is shown.
                                                if (getTheme().getFbLoginUrls().size() > 1) {
                                                    String finalUrl = getTheme().getFbLoginUrls().get(1) + token;
                                                    view.loadUrl(finalUrl);
                                                } else {
                                                    Toasty.info(requireContext(), getString(R.string.general_error)).show();
                                                }
                                            }
                                        }

                                        // A cancelled login leaves the page as it is.
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onError(FacebookException error) {
                                            Timber.e(error);
                                            Toasty.info(requireContext(), getString(R.string.general_error)).show();
                                        }
                                    });

                            LoginManager.getInstance().logInWithReadPermissions(LinkFragment.this, Collections.singletonList("email"));
                        }
                    }

                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }

                if (getTheme().getLoginUrls() != null) {
                    // Each new window replaces mLoginWebView, so only the latest popup is tracked
                    // and later removed.
                    mLoginWebView = new WebView(getContext());
                    mLoginWebView.setVerticalScrollBarEnabled(false);
                    mLoginWebView.setHorizontalScrollBarEnabled(false);
                    mLoginWebView.setWebViewClient(new WebViewClient());
                    mLoginWebView.getSettings().setJavaScriptEnabled(true);
                    // Passwords typed into the popup are not stored by the web view.
                    mLoginWebView.getSettings().setSavePassword(false);
                    mLoginWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    webViewContainer.addView(mLoginWebView);
                    // Handing the popup to the window transport and sending the message attaches
                    // it as the new window. Returning true tells the page the window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(mLoginWebView);
                    resultMsg.sendToTarget();

                    return true;
                }

                // When neither login list is set, a clicked link that would open a new window is
                // loaded in the main web view instead.
                WebView.HitTestResult result = view.getHitTestResult();

                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String url = result.getExtra();

                    if (url != null) {
                        view.loadUrl(url);
                    }
                }

                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        };
        // Entering fullscreen lets the sensor rotate the screen, hides the status bar and keeps
        // the screen on. Leaving fullscreen forces portrait, clears both flags and restores the
        // system UI.
        webChromeClient.setOnToggledFullscreen((fullscreen) -> {
            // Switch the window in and out of fullscreen mode for video playback
            if (getActivity() != null) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

                if (fullscreen) {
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

        mWebView.setWebChromeClient(webChromeClient);

        String link;
        // For example, the link page?c=__CODE__ with the code 42 becomes page?c=42, because
        // replace substitutes every occurrence. Without a code the link is used as is. With a code
        // but no link, link stays null.
        if (mCode == null) {
            link = getSection().getLink();
        } else if (getSection().getLink() != null) {
            link = getSection().getLink().replace("__CODE__", mCode);
        } else {
            link = null;
        }

        // When the section has a logged-in link and the stored web login flag is set, that link
        // replaces the section link. onPageFinished keeps the flag current.
        if (getSection().getLoggedInLink() != null) {
            if (SharedPreferencesManager.getInstance(getContext()).isLoggedInWeb()) {
                mWebView.loadUrl(getSection().getLoggedInLink());
            } else {
                mWebView.loadUrl(link);
            }
        } else {
            mWebView.loadUrl(link);
        }

        // Show the progress bar if the page hasn't finished loading within 250 ms
        new Handler().postDelayed(() -> {
            if (!mPageFinished) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    /**
     * Adds the section CSS as a style element and strips target from links whose target is _blank,
     * so those links navigate in the same view instead of opening a window. Does nothing when the
     * section has no CSS.
     */
    private void injectCss(WebView view) {
        if (getSection().getCss() != null) {
            view.evaluateJavascript(
                    "var style = document.createElement('style');" +
                            " style.innerHTML = " + JSONObject.quote(getSection().getCss().replaceAll("([\\r\\n\\t])", "")) + "; document.head.appendChild(style);" +
                            "var links = document.links, i, length;\n" +
                            "\n" +
                            "for (i = 0, length = links.length; i < length; i++) {\n" +
                            "    links[i].target == '_blank' && links[i].removeAttribute('target');\n" +
                            "}",
                    null
            );
        }
    }

    /**
     * Enqueues the request with the system download manager and shows a toast. Does nothing when
     * the fragment has no context.
     */
    private void downloadFile(@NonNull DownloadManager.Request request) {
        if (getContext() != null) {
            DownloadManager downloadManager =
                    (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

            if (downloadManager != null) {
                downloadManager.enqueue(request);

                Toasty.info(getContext(), getString(R.string.downloading_file)).show();
            } else {
                Timber.e("DownloadManager is null");
            }
        }
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it starts the
     * permission request when attached and returns false, and the outcome arrives in
     * onRequestPermissionsResult.
     */
    private boolean requestExternalStoragePermissions() {
        if (getContext() != null) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Colons are removed, slashes become dashes and dots become underscores. For example, x:/y.z
     * becomes x-y_z.
     */
    private String getCachedUrlFileName(String url) {
        return url.replace(":", "").replace("/", "-").replace(".", "_");
    }

    /**
     * Waits one second on a new thread, then draws the web view at its current size into an ARGB
     * bitmap and writes it under web-cache as a JPEG at quality 100. Nothing is written for an
     * invalid URL, an unsized view or a recorded host lookup error.
     */
    private void saveWebPage(WebView webView, String url) {
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (URLUtils.isURLValid(url) && webView != null && webView.getHeight() > 0 && webView.getWidth() > 0 && mErrorCode == 0) {
                Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                webView.draw(canvas);

                try {
                    File dir = new File(requireContext().getFilesDir(), WEB_CACHE_DIR);

                    // Creates the cache directory on first use.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    String cacheFilename = getCachedUrlFileName(url);

                    try (FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + cacheFilename + ".jpg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            // Clears the recorded error whether or not a snapshot was written, so a later finished
            // page hides the snapshot image.
            mErrorCode = 0;
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE: {
                // An empty result array, as for an interrupted request, counts as a denial.
                // Granting enqueues the PDF request that the download listener stored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mDownloadRequest != null) {
                        downloadFile(mDownloadRequest);
                    } else {
                        Timber.e("Download request is null");
                    }
                } else {
                    if (getContext() != null) {
                        Toasty.info(getContext(), getString(R.string.no_external_storage_permission)).show();
                    }
                }
                break;
            }

            default:
                // Request codes other than the storage request are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
