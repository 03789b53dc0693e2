/*
 * Shows a section's intro text in a web view above a continuous barcode scanner and acts on the
 * codes it reads. If the camera permission is missing it is requested, and decoding starts once it
 * is granted; otherwise decoding starts at once. mBarcodeCallback ignores repeats of the last text
 * and codes without a known action marker. It shows a progress indicator for one second and then
 * either opens a bundled asset image or resolves a language-specific link into section and article
 * navigation. mLastDecodedText is cleared after each delay so the same code can be handled again.
 */
package cz.syrerio.app.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.utils.page.PageHelper;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * QR code fragment.
 */
public class QrFragment extends BaseFragment {

    /**
     * Prefix; whatever follows it in the code is used as an asset path.
     */
    private static final String QR_ACTION_OPEN_IMAGE = "openImage:";
    /**
     * Marker that can appear anywhere in the code; hasValidAction accepts it.
     */
    private static final String QR_ACTION_OPEN_LINK = "open-link";
    /**
     * Marker for links whose targets are chosen per app language through query parameters.
     */
    private static final String QR_ACTION_OPEN_ML_LINK = "open-ml-link";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Code taken up by the delayed handler; kept apart from mLastDecodedText, which the handler
     * clears.
     */
    private String mQrCode;
    private DecoratedBarcodeView mBarcodeView;
    private ProgressBar mBarcodeProgress;
    private String mLastDecodedText;
    /**
     * Markers checked by hasValidAction; a code must contain one of them to be acted on.
     */
    private final ArrayList<String> mQrActions = new ArrayList<String>() {
        {
            add(QR_ACTION_OPEN_IMAGE);
            add(QR_ACTION_OPEN_LINK);
            add(QR_ACTION_OPEN_ML_LINK);
        }
    };

    /**
     * Create new QR fragment.
     *
     * @param section Section
     * @param theme   Theme
     * @return QR fragment
     */
    public static QrFragment newInstance(Section section, Theme theme) {
        QrFragment fragment = new QrFragment();
        return (QrFragment) initFragment(fragment, section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr, container, false);
        setHeader(view);

        WebView qrText = view.findViewById(R.id.qr_text);
        mBarcodeView = view.findViewById(R.id.qr_barcode_view);
        mBarcodeProgress = view.findViewById(R.id.qr_barcode_progress);

        qrText.getSettings().setAllowFileAccess(true);
        qrText.getSettings().setJavaScriptEnabled(true);

        setText(qrText);
        // The viewfinder is changed before the scanner is resumed.
        disableLaser(mBarcodeView);
        mBarcodeView.setStatusText("");
        mBarcodeView.resume();

        // With no context the permission check is skipped and decoding starts directly.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            startDecodeQrCode();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner follows the fragment lifecycle: resumed here and in onCreateView, paused in
        // onPause.
        mBarcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA) {
            // grantResults can be empty when the request is interrupted, so that case is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDecodeQrCode();
            } else if (getContext() != null) {
                Toasty.info(getContext(), getString(R.string.qr_camera_permission_denied),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getContentResId() {
        return R.id.qr_content;
    }

    /**
     * Loads the section's own text (article id 0, matching section id) as HTML; if there is none,
     * or it has no content, the web view is hidden.
     */
    private void setText(WebView webView) {
        int sectionId = getSection().getId();
        Text sectionText = null;

        for (Text sectionContent : getSection().getTexts()) {
            // Later matches replace earlier ones, so the last matching text is used.
            if (sectionContent != null && sectionContent.getArticleId() == 0 && sectionContent.getSectionId() == sectionId) {
                sectionText = sectionContent;
            }
        }

        if (sectionText != null && sectionText.getContent() != null) {
            String page = new ContentParser(getTheme(), sectionText.getContent()).parse();
            webView.loadDataWithBaseURL(getContext() != null ? "file://" +
                    getContext().getFilesDir().getAbsolutePath() + "/" : null, page, "text/html", "utf-8", "");
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    private void startDecodeQrCode() {
        // Decoding never starts without the camera permission; when there is no context, it goes
        // ahead without this check.
        if (getContext() != null && ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mBarcodeView.decodeContinuous(mBarcodeCallback);
    }

    /**
     * Uses reflection to set the viewfinder's SCANNER_ALPHA to a one-element array of zero. If the
     * field is missing or cannot be written, the stack trace is printed and the default laser
     * stays.
     */
    private void disableLaser(DecoratedBarcodeView barcodeView) {
        try {
            Field laserFrame = ViewfinderView.class.getDeclaredField("SCANNER_ALPHA");
            laserFrame.setAccessible(true);
            laserFrame.set(barcodeView.getViewFinder(), new int[1]);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private final BarcodeCallback mBarcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The scanner reports continuously, so the same code seen on following frames is
            // handled only once until the delay clears mLastDecodedText.
            if (result.getText() == null || result.getText().equals(mLastDecodedText)) {
                return;
            }

            mLastDecodedText = result.getText();

            // A rejected code is still stored as the last text, so holding it in front of the
            // camera logs it only once.
            if (!hasValidAction(mLastDecodedText)) {
                Timber.d("Bad QR Code: %s", mLastDecodedText);
                return;
            }

            mQrCode = mLastDecodedText;
            // The progress indicator is shown and hidden through alpha, not through visibility.
            mBarcodeProgress.setAlpha(1);

            // Acts one second after the scan and clears the last text so the code can be scanned
            // again.
            new Handler().postDelayed(() -> {
                mBarcodeProgress.setAlpha(0);
                mLastDecodedText = null;

                // An image code drops the prefix, e.g. "openImage:img/a.jpg" opens "img/a.jpg".
                // The language-link branch runs only when the code lacks "open-link".
                if (mQrCode.startsWith(QR_ACTION_OPEN_IMAGE)) {
                    startImageDetailActivity(mQrCode.substring(QR_ACTION_OPEN_IMAGE.length()));
                } else if (!mQrCode.contains(QR_ACTION_OPEN_LINK) && mQrCode.contains(QR_ACTION_OPEN_ML_LINK)) {
                    String url = URLUtils.getValidUrl(mQrCode);

                    if (url != null) {
                        // The app language, default "CS", is lowercased and used as the query
                        // parameter name, so a "cs" parameter is read for Czech.
                        String language = SharedPreferencesManager.getInstance(getContext()).getAppLanguage("CS").toString().toLowerCase();
                        String link = Uri.parse(url).getQueryParameter(language);

                        if (link != null) {
                            // A null first value means the link names no section, and nothing
                            // happens.
                            Pair<Integer, Integer> redirect = PageHelper.getRedirectFromShortInternalLink(link);

                            if (redirect.first != null) {
                                FragmentActivity activity = getActivity();

                                // If MainActivity is already the host, it searches directly,
                                // passing -1 when there is no article; otherwise MainActivity is
                                // started with the redirect.
                                if (activity instanceof MainActivity) {
                                    MainActivity mainActivity = (MainActivity) activity;

                                    if (redirect.second != null) {
                                        mainActivity.onSearch(redirect.first, redirect.second, null, true);
                                    } else {
                                        mainActivity.onSearch(redirect.first, -1, null, true);
                                    }
                                } else {
                                    openMainActivity(redirect);
                                }
                            }
                        }
                    }
                }
            }, 1000);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
            // empty
        }
    };

    /**
     * Opening the asset checks that the file exists; the stream is closed by try-with-resources,
     * and a missing file shows a toast instead of opening the detail screen.
     */
    private void startImageDetailActivity(String image) {
        if (getContext() != null) {
            AssetManager manager = getResources().getAssets();

            // Check if file exists in assets
            try (InputStream is = manager.open(image)) {
                Intent intent = new Intent(getContext(), ImageDetailActivity.class);
                intent.putExtra("theme", getTheme());
                intent.putExtra("image", image);
                startActivity(intent);

                if (getActivity() != null) {
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toasty.info(getContext(), getString(R.string.qr_image_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True when the code contains any of the markers in mQrActions.
     */
    private boolean hasValidAction(String qrCode) {
        for (String action : mQrActions) {
            if (qrCode.startsWith(action) || qrCode.contains(action)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Brings MainActivity to the front with the section and article as extras (the article may be
     * null), then calls finishAffinity on the current activity.
     */
    private void openMainActivity(Pair<Integer, Integer> redirect) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.putExtra("redirect_section", redirect.first);
        intent.putExtra("redirect_article", redirect.second);
        startActivity(intent);

        if (getActivity() != null) {
            getActivity().finishAffinity();
        }
    }
}
