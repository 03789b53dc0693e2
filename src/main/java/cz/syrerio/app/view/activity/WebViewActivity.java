/*
 * Shows a web page from the intent in a full-screen WebView with JavaScript on, and tints the
 * status bar with a colour from the intent. URLs ending in .pdf open in an external viewer. Other
 * responses with a PDF MIME type are queued in DownloadManager once storage permission is granted;
 * the prepared request is kept in a field so the permission callback can enqueue it later. A touch
 * listener detects taps on links and has the WebView send their href to a Handler, which opens the
 * login activity for back_to_login links. Back navigation can require a confirmation dialog.
 */
package cz.syrerio.app.view.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.base.BaseActivity;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_STATUS_BAR_COLOR = "status_bar_color";
    public static final String EXTRA_SHOW_DIALOG_ON_BACK = "show_dialog_on_back";
    public static final String EXTRA_DIALOG_ON_BACK_TITLE = "dialog_on_back_title";
    public static final String EXTRA_DIALOG_ON_BACK_TEXT = "dialog_on_back_text";
    public static final String EXTRA_USER_EMAIL = "user_email";
    /**
     * Request code matched in onRequestPermissionsResult to find the storage request this activity
     * made.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;

    private WebView mWebView;

    private String mUserEmail;
    private String mUrl;
    /**
     * Holds the last prepared PDF download so it survives the permission prompt; each new PDF
     * download replaces it.
     */
    private DownloadManager.Request mDownloadRequest = null;
    private boolean mShowDialogOnBack = false;
    private String mDialogOnBackTitle = null;
    private String mDialogOnBackText = null;
    /**
     * Finger position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private float startX;
    private float startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // The layout extends under the status bar, and the translucent flag is cleared so the
        // solid colour set through setStatusBarColor is actually drawn.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));

        mWebView = findViewById(R.id.webview);
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        setWebViewListener(mWebView);
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // The URL suffix is checked before the MIME type, so a .pdf URL always goes to a
            // viewer. Only other application/pdf responses are downloaded, and any other download
            // is ignored.
            if (url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If no installed app can view the PDF, the user gets a toast and nothing else
                    // happens.
                    Toasty.info(this, getString(R.string.no_app_intent)).show();
                }
            } else if (mimeType.equals("application/pdf")) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                // The extension is forced, so a guessed name "report" is saved as "report.pdf".
                if (!fileName.endsWith(".pdf")) {
                    fileName += ".pdf";
                }
                mDownloadRequest = new DownloadManager.Request(Uri.parse(url));
                mDownloadRequest.setMimeType(mimeType);
                // The page's cookies and user agent are copied onto the request, so the download
                // runs in the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                mDownloadRequest.addRequestHeader("cookie", cookies);
                mDownloadRequest.addRequestHeader("User-Agent", userAgent);
                mDownloadRequest.setDescription(getString(R.string.downloading_file));
                mDownloadRequest.setTitle(fileName);
                mDownloadRequest.allowScanningByMediaScanner();
                // The system notification is hidden; downloadFile shows a toast instead.
                mDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                mDownloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                // Without permission the request stays in mDownloadRequest and is enqueued from
                // onRequestPermissionsResult once permission is granted.
                if (requestExternalStoragePermissions()) {
                    downloadFile(mDownloadRequest);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when no colour extra was passed; the value is still merged in
            // setStatusBarColor.
            int statusBarColor = extras.getInt(EXTRA_STATUS_BAR_COLOR);
            mShowDialogOnBack = extras.getBoolean(EXTRA_SHOW_DIALOG_ON_BACK);
            mDialogOnBackTitle = extras.getString(EXTRA_DIALOG_ON_BACK_TITLE);
            mDialogOnBackText = extras.getString(EXTRA_DIALOG_ON_BACK_TEXT);
            mUserEmail = extras.getString(EXTRA_USER_EMAIL);
            mUrl = extras.getString(EXTRA_URL);
            setStatusBarColor(statusBarColor);

            // Without a URL the WebView stays blank, but the screen remains open.
            if (mUrl != null) {
                mWebView.loadUrl(mUrl);
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked once the payment has completed
        if (mUrl == null || !mUrl.contains("payment-complete")) {
            // With the dialog enabled, leaving happens only through the dialog's button;
            // dismissing the dialog keeps the page open.
            if (mShowDialogOnBack) {
                showAlertDialog(mDialogOnBackTitle, mDialogOnBackText, true, false).setOnButtonClickListener((view) -> {
                    super.onBackPressed();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                });
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    private void setStatusBarColor(int color) {
        // The intent colour is combined with the default status bar colour through
        // ColorUtils.mergeColors before it is applied.
        int statusBarColor = ColorUtils.mergeColors(color, ContextCompat.getColor(this, R.color.status_bar));
        getWindow().setStatusBarColor(statusBarColor);
    }

    // Receives the href of a tapped link; a back_to_login link returns to the login screen
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // requestFocusNodeHref puts the href in the message bundle under "url". Links for
            // which getInternalLink returns null are ignored.
            String url = PageHelper.getInternalLink((String) msg.getData().get("url"));

            if (url != null) {
                if (url.contains("back_to_login")) {
                    Intent intent = new Intent();
                    // FORWARD_RESULT passes the login activity's result on to whoever started this
                    // screen. The original extras are copied and the user email is added.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    intent.putExtras(getIntent());
                    intent.putExtra("email", mUserEmail);
                    // The login activity is addressed by the package name plus ".LoginActivity",
                    // so a class with that exact name must exist.
                    intent.setComponent(new ComponentName(getPackageName(), (getPackageName() + ".LoginActivity")));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e);
                    }
                    // This screen finishes even when the login activity could not be started.
                    finish();
                }
            }
        }
    };

    private void downloadFile(DownloadManager.Request request) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // When the service is unavailable the failure is only logged, and the user gets no toast.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
            Toasty.info(this, getString(R.string.downloading_file)).show();
        } else {
            Timber.e("DownloadManager is null");
        }
    }

    private void setWebViewListener(WebView webView) {
        webView.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                // Only the down and up events matter; moves in between are ignored, so only the
                // net displacement decides a tap.
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    // Only a tap on a link or image link is intercepted. For a back_to_login link,
                    // returning true consumes this ACTION_UP, so the WebView does not receive it;
                    // any other link still navigates in the WebView.
                    if (isAClick(startX, endX, startY, endY)) {
                        // The hit test reports what lies under the last touch; only text links and
                        // image links go on to fetch the href.
                        WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
                        if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            Message message = mHandler.obtainMessage();
                            // The href is filled in asynchronously, and the message is then
                            // delivered to mHandler.
                            webView.requestFocusNodeHref(message);
                            if (hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("back_to_login")) {
                                return true;
                            }
                        }
                    }
                    break;
            }
            // Returning false leaves scrolling and ordinary taps to the WebView itself.
            return false;
        });
    }

    /**
     * A touch counts as a click only if it moved no more than the touch slop on both axes. For
     * example, with a slop of 24 px, moves of 10 and 30 fail because 30 > 24.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        float touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        return !(differenceX > touchSlop) && !(differenceY > touchSlop);
    }

    private boolean requestExternalStoragePermissions() {
        // Returns true only when write permission is already held. Otherwise it starts the prompt
        // and returns false, and the outcome arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permission, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array means the prompt was cancelled; it is treated like a
            // denial and a toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mDownloadRequest != null) {
                    downloadFile(mDownloadRequest);
                } else {
                    Timber.e("Download request is null");
                }
            } else {
                Toasty.info(this, getString(R.string.no_external_storage_permission)).show();
            }
        } else {
            // Results for request codes this activity did not issue go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
