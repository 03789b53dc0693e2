/*
 * Runs a photo report flow on top of the device camera. A picture taken with the shutter, or one
 * picked from the gallery, is turned upright and stored in the shared Report object. The user then
 * goes through a chain of dialogs: an address (filled from a location fix when one arrives in
 * time, otherwise typed), a description, and the sender's email. After the description is
 * accepted, the bitmap is processed and written as a JPEG file, and the last step posts the report
 * text and file through the remote repository. Permission results, the location-settings prompt
 * and the LocationControl task that polls mHasLocation decide which step runs next.
 */
package cz.syrerio.app.photoreporter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.photoreporter.camera.CameraPreview;
import cz.syrerio.app.photoreporter.location.MyLocationListener;
import cz.syrerio.app.photoreporter.model.Report;
import cz.syrerio.app.photoreporter.utils.BitmapProcessing;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Holds the camera, the location listener and three dialog views that are inflated once and
 * reused. Each photo fills the same mReport object in stages, moving from one dialog to the next.
 */
public class PhotoReporterActivity extends AppCompatActivity
{
    /**
     * Request codes passed to startActivityForResult.
     */
    private static final int REQUEST_LOAD_IMAGE = 1;
    /**
     * The result for this code arrives whenever the chooser closes; onActivityResult ignores the
     * result code, so a sent mail and a dismissed chooser are handled alike.
     */
    private static final int REQUEST_SEND_EMAIL = 2;
    /**
     * These flags are static so they outlive this instance. onCreate reads and clears them. A
     * finished email chooser reaches a recreated activity this way, through the flag that
     * onActivityResult sets.
     */
    private static boolean emailChooserFinished;
    /**
     * Starts as true; onCreate overwrites it from emailChooserFinished, and getLocation reads it
     * to decide whether the settings prompt may be shown.
     */
    private static boolean canShowGpsDialog = true;

    /**
     * Extra keys read in onCreate: the app code is sent to the server as a string, the theme color
     * tints the buttons while pressed, and the recipient goes into the chooser intents.
     */
    public static final String EXTRA_APP_CODE = "app_code";
    public static final String EXTRA_THEME_COLOR = "theme_color";
    public static final String EXTRA_EMAIL_RECIPIENT = "email_recipient";
    /**
     * Name of the private SharedPreferences file that holds the "firstrun" flag for the
     * introduction dialog.
     */
    private static final String PREFERENCE_INTRODUCTION = "pref_intro";

    private int mThemeColor;
    /**
     * Stays 0 when the intent has no extras, so sendEmail then sends "0" as the app code.
     */
    private int mAppCode = 0;
    /**
     * Keeps "" only when there are no extras; with extras present but no recipient key,
     * Bundle.getString replaces it with null.
     */
    private String mEmailRecipient = "";

    /**
     * The only type getOutputMediaFile accepts; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Relative to the external storage root, so files land in <root>/Pictures/PhotoReporter.
     */
    private static final String PHOTO_PATH = "Pictures/PhotoReporter";
    /**
     * JPEG quality on the 0–100 scale passed to Bitmap.compress.
     */
    private static final int JPEG_COMPRESS = 80;
    /**
     * Permission request codes are delivered to onRequestPermissionsResult. They live apart from
     * the activity request codes, although they reuse the same small numbers.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 1;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    /**
     * Passed to startResolutionForResult, so the user's answer to the location-settings prompt
     * comes back through onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0;
    /**
     * Set to true only by onLocationSet and never reset here. The LocationControl background
     * thread reads it to stop polling.
     */
    private boolean mHasLocation = false;
    /**
     * Null until getCameraInstance opens a camera. It is set back to null by releaseCamera, so the
     * next getCameraInstance opens the camera afresh.
     */
    private Camera mCamera;
    private CameraPreview mCameraPreview;
    private LinearLayout mLinearLayout;
    private ImageButton mBtnTakePicture, mBtnOpenGallery;
    private SurfaceView mSurfaceView;
    private View mAddressDialogView, mDescriptionDialogView, mEmailFromDialogView;
    private ProgressBar mAddressProgressbar;
    private ImageView mImgCheck;
    private EditText mEtAddress, mEtReportDescription, mEtReportEmailFrom;
    private TextView mTvAddressTitle, mTvAddressDescription, mTvReportDescription;
    private LinearLayout mLlReportDescriptionTitle;
    private MyLocationListener mMyLocationListener;
    private LocationManager mLocationManager;
    /**
     * One-slot holder for the current LocationControl task, so a task still running can be
     * cancelled before a new one starts.
     */
    private LocationControl[] locationControlTask;
    /**
     * Collects the picture, location, address, description, file and email fields across the whole
     * dialog chain.
     */
    Report mReport;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_reporter);

        // Runs first. It either asks for storage and camera access (the result restarts the
        // activity) or opens the camera and shows the introduction right away.
        requestPermissions();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mAppCode = bundle.getInt(EXTRA_APP_CODE);
            mThemeColor = bundle.getInt(EXTRA_THEME_COLOR);
            mEmailRecipient = bundle.getString(EXTRA_EMAIL_RECIPIENT);
        }

        mLinearLayout = findViewById(R.id.linearLayout);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and kept for the activity's life. Each dialog method detaches
        // its view from the previous dialog before reusing it.
        mAddressDialogView = inflater.inflate(R.layout.dialog_address, null);
        mDescriptionDialogView = inflater.inflate(R.layout.dialog_description, null);
        mEmailFromDialogView = inflater.inflate(R.layout.dialog_email_from, null);

        mAddressProgressbar = mAddressDialogView.findViewById(R.id.progressBar);
        mImgCheck = mAddressDialogView.findViewById(R.id.imgCheck);
        mEtAddress = mAddressDialogView.findViewById(R.id.et_address);
        mTvAddressTitle = mAddressDialogView.findViewById(R.id.tv_title);
        mTvAddressDescription = mAddressDialogView.findViewById(R.id.tv_description);
        // Initial address-dialog state: the spinner shows and the check mark is hidden until
        // LocationControl reports.
        mAddressProgressbar.setVisibility(View.VISIBLE);
        mImgCheck.setVisibility(View.INVISIBLE);

        mEtReportDescription = mDescriptionDialogView.findViewById(R.id.et_report_description);
        mTvReportDescription = mDescriptionDialogView.findViewById(R.id.tv_report_description);
        mLlReportDescriptionTitle = mDescriptionDialogView.findViewById(R.id.ll_report_description_title);

        mEtReportEmailFrom = mEmailFromDialogView.findViewById(R.id.et_report_email_from);

        // The slot starts empty; executeCheckLocationAndWriteAddress fills it.
        locationControlTask = new LocationControl[1];

        mBtnTakePicture = findViewById(R.id.buttonTakePicture);
        // The click asks the listener for a fix, so that one can arrive while the dialogs are
        // open, then triggers the capture. The JPEG arrives in mPicture. Any failure, such as no
        // open camera, is only logged.
        mBtnTakePicture.setOnClickListener(v ->
        {
            mBtnTakePicture.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
            try
            {
                try
                {
                    mMyLocationListener.getLocation();
                }
                catch (SecurityException e)
                {
                    Timber.d(e);
                }
                mCamera.takePicture(null, null, mPicture);
                MediaActionSound sound = new MediaActionSound();
                sound.play(MediaActionSound.SHUTTER_CLICK);
            }
            catch (Exception e)
            {
                Timber.d(e);
            }
        });
        // Returning false lets the event go on, so the click listener still runs after the press.
        // A press starts autofocus and tints the button; a release restores the shutter color.
        mBtnTakePicture.setOnTouchListener((v, event) ->
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Throws while a picture is being taken or when no camera is open.
                try
                {
                    mCamera.autoFocus(null);
                }
                catch (Exception e)
                {
                    Timber.d(e);
                }
                mBtnTakePicture.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
                mBtnTakePicture.setColorFilter(ContextCompat.getColor(this, R.color.photo_reporter_camera_shutter), PorterDuff.Mode.SRC_ATOP);

            return false;
        });
        mBtnOpenGallery = findViewById(R.id.buttonOpenGallery);
        mBtnOpenGallery.setOnClickListener(view ->
        {
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
            startActivityForResult(galleryIntent, REQUEST_LOAD_IMAGE);
        });
        // Same press tinting as the shutter, restoring the gallery color on release; false keeps
        // the click listener working.
        mBtnOpenGallery.setOnTouchListener((v, event) ->
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                mBtnOpenGallery.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                mBtnOpenGallery.setColorFilter(ContextCompat.getColor(this, R.color.photo_reporter_gallery), PorterDuff.Mode.SRC_ATOP);

            return false;
        });
        mReport = new Report();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mMyLocationListener = new MyLocationListener(this, mLocationManager);
        // Of the three callbacks, only onLocationSet changes state. It stores the fix and address
        // in the report, sets mHasLocation (which ends LocationControl's polling) and stops
        // further updates.
        mMyLocationListener.setOnMyLocationListener(new MyLocationListener.OnMyLocationListener()
        {
            @Override
            public void onLocationStart()
            {
                Timber.i("Location start");
            }

            @Override
            public void onLocationFind(Location location)
            {
                Timber.i("Location find");
                Timber.i("Location: " + location.getLatitude() + ", " + location.getLongitude() + ", Accuracy: " + location.getAccuracy());
            }

            @Override
            public void onLocationSet(Location location, String address)
            {
                Timber.i("Location set");
                Timber.i("Location: " + location.getLatitude() + ", " + location.getLongitude());
                Timber.i("Address: %s", address);
                mReport.setLocation(location);
                mReport.setAddress(address);
                mHasLocation = true;
                mMyLocationListener.removeUpdates();
            }
        });
        // mSurfaceView is assigned only in setCamera, so it is non-null here only when
        // requestPermissions above already opened the camera.
        if (mSurfaceView != null)
            mSurfaceView.setAlpha(1f);
        // The GPS settings prompt is suppressed when coming back from the email chooser. It
        // appears only on a plain start.
        canShowGpsDialog = !emailChooserFinished;
        emailChooserFinished = false;
        // Location access has its own request code. When it is already granted, the fix search and
        // the introduction start at once. The first-run flag keeps the introduction from showing
        // twice in one onCreate, because apply updates the in-memory preferences immediately.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        else
        {
            getLocation();
            showIntroductionDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // OK means location was switched on, so the fix search starts. A cancel runs the
            // settings check again, which can bring the prompt back.
            case REQUEST_CHECK_SETTINGS:
                if (resultCode == RESULT_OK)
                    getLocation();
                else if (resultCode == RESULT_CANCELED)
                    requestLocationSettings();
                break;
            // REQUEST_LOAD_IMAGE and MULTIPLE_PERMISSIONS_REQUEST_CODE share the value 1 but arrive
            // through different callbacks, so they do not clash. The picked image goes through the
            // dialogs right away; a cancelled pick does nothing.
            case REQUEST_LOAD_IMAGE:
                if (resultCode == RESULT_OK && data != null)
                {
                    try
                    {
                        setBitmapFromIntentData(data);
                        // Hides the camera preview behind the dialogs; each dialog's cancel
                        // listener makes it visible again.
                        mSurfaceView.setAlpha(0f);
                    }
                    catch (Exception e)
                    {
                        Timber.d(e);
                    }
                }
                break;
            case REQUEST_SEND_EMAIL:
                // Marks that the chooser closed, so a recreated activity skips the GPS prompt, and
                // shows the preview again.
                emailChooserFinished = true;
                mSurfaceView.setAlpha(1f);
                break;
        }
    }

    /**
     * The prompt appears only when the GPS provider is off and the flag allows it. The listener is
     * asked for a fix in every case.
     */
    private void getLocation()
    {
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            if (canShowGpsDialog)
                showGpsDialog();
        mMyLocationListener.getLocation();
    }

    /**
     * Both arguments are resource ids: the drawable shown in the address dialog and the color used
     * to tint it.
     */
    private void setImgCheck(int drawable, int color)
    {
        mImgCheck.setVisibility(View.VISIBLE);
        mImgCheck.setImageDrawable(ContextCompat.getDrawable(this, drawable));
        mImgCheck.setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Opens or reuses the camera and binds the preview to the surface view. It picks the largest
     * picture size whose pixel count is at most 1920×1080 = 2,073,600, and turns on continuous
     * autofocus when the device lists it. If no camera could be opened, the activity finishes.
     */
    private void setCamera()
    {
        mCamera = getCameraInstance();
        mSurfaceView = findViewById(R.id.surfaceView);
        mCameraPreview = new CameraPreview(this, mCamera, mSurfaceView);
        if (mCamera != null)
            try
            {
                Camera.Parameters params = mCamera.getParameters();
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                int maxPixels = 1920 * 1080;
                Camera.Size bestSize = null;
                for (Camera.Size size : sizes)
                {
                    // Example: for sizes 4000×3000 (12,000,000 px, over the cap), 1920×1080
                    // (2,073,600 px) and 1280×720 (921,600 px), the loop keeps 1920×1080, because
                    // 1280×720 is smaller.
                    if (size.width * size.height <= maxPixels && (bestSize == null || size.width * size.height > bestSize.width * bestSize.height))
                        bestSize = size;
                }
                params.setPictureSize(bestSize.width, bestSize.height);
                List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
                mCamera.startPreview();
            }
            catch (Exception e)
            {
                Timber.d(e);
            }
        else
            finish();
    }

    /**
     * Decodes the picked image URI with ImageDecoder on API 28 and later, or with
     * MediaStore.Images.Media.getBitmap below that. It stores a mutable ARGB_8888 copy in the
     * report and starts the dialog chain.
     */
    private void setBitmapFromIntentData(Intent data)
    {
        try
        {
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT >= 28)
                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(SyrerioApp.getInstance().getContentResolver(), data.getData()));
            else
                bitmap = MediaStore.Images.Media.getBitmap(SyrerioApp.getInstance().getContentResolver(), data.getData());
            mReport.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            showDialogs();
        }
        catch (IOException e)
        {
            // Only an IOException becomes the unsupported-storage toast; other exceptions reach
            // the catch in onActivityResult.
            Toasty.info(this, R.string.unsupported_storage).show();
        }
    }

    /**
     * Chooses the first dialog. With no fix, or a fix while offline, the address dialog opens with
     * a background search. With a fix, a network and a non-empty address, the address step is
     * skipped. Example: location set, online and address "Main St 1" leads straight to the
     * description dialog.
     */
    private void showDialogs()
    {
        if (mReport.getLocation() == null)
            executeCheckLocationAndWriteAddress();
        else if (mReport.getLocation() != null && !isOnline())
            executeCheckLocationAndWriteAddress();
        else if (!mReport.getAddress().equals(""))
        {
            mMyLocationListener.removeUpdates();
            // The description title row shows only when the address was found automatically;
            // executeCheckLocationAndWriteAddress hides it.
            mLlReportDescriptionTitle.setVisibility(View.VISIBLE);
            showWriteReportDescription();
        }
        else
            executeCheckLocationAndWriteAddress();
    }

    /**
     * Cancels a search still in progress, starts a fresh LocationControl, asks the listener for a
     * fix again and opens the address dialog. The title row is hidden because the address will be
     * typed or confirmed there.
     */
    private void executeCheckLocationAndWriteAddress()
    {
        LocationControl locationControl = locationControlTask[0];
        if (locationControl != null && locationControl.getStatus() == AsyncTask.Status.RUNNING)
            locationControlTask[0].cancel(true);
        locationControlTask[0] = new LocationControl();
        locationControlTask[0].execute(this);
        mMyLocationListener.getLocation();
        mLlReportDescriptionTitle.setVisibility(View.GONE);
        showWriteAddressDialog();
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network; a
     * connection still being set up counts as online.
     */
    private boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (cm != null)
            netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * @return false when the picture could not be written; the user is told so.
     */
    private boolean processBitmapAndSaveFile()
    {
        // Building the path also stamps the report's date through getTimeStamp.
        final File photoFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        if (photoFile != null)
        {
            mReport.setFile(photoFile);
            // BitmapProcessing works from the whole report, which already holds the file,
            // description and address, and its result replaces the report's bitmap.
            Bitmap bitmap = BitmapProcessing.process(this, mReport);
            mReport.setBitmap(bitmap);
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(mReport.getFile());
                // Writes the processed bitmap as JPEG at quality 80 into the file stored in the
                // report.
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESS, fileOutputStream);
            }
            catch (FileNotFoundException e)
            {
                Timber.d(e);
                Toasty.info(this, R.string.photo_not_saved).show();
                return false;
            }
            finally
            {
                // Recycles the same bitmap the report now holds, so nothing after this method may
                // draw the report's bitmap.
                bitmap.recycle();
                if (fileOutputStream != null)
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        Timber.d(e);
                    }
            }
        }
        // True when a path was built and the file opened. A compress that writes nothing still
        // counts as saved.
        return photoFile != null;
    }

    private File getOutputMediaFile(int type)
    {
        // Example: with the storage root /storage/emulated/0, the folder becomes
        // /storage/emulated/0/Pictures/PhotoReporter.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + PHOTO_PATH);
        // mkdirs also creates a missing Pictures folder. Its result is not checked: a folder that
        // cannot be made fails when the file is opened.
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE)
            mediaFile = new File(mediaStorageDir.getPath() + "/" + "IMG_" + getTimeStamp() + ".jpg");
        else
            return null;
        return mediaFile;
    }

    private String getTimeStamp()
    {
        // Side effect: stores the report's date. A second Date is created for the name, so the two
        // can differ by a few milliseconds.
        mReport.setDate(new Date());
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Lists the apps that handle mailto and wraps, for each one, an explicit ACTION_SEND carrying
     * recipient, subject, report text and the photo as a FileProvider URI with read and write
     * grants. The chooser therefore offers only mail apps, each labelled with its own name and
     * icon.
     */
    private void createIntentForEmail()
    {
        mReport.setEmailRecipient(mEmailRecipient);
        mReport.setEmailSubject(getResources().getString(R.string.email_subject));
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
        // With no mail app installed the user gets a toast and no chooser opens.
        if (resInfos.isEmpty())
        {
            Toasty.info(this, R.string.no_app_intent).show();
            return;
        }
        List<Intent> intents = new ArrayList<>();
        Uri fileUri = FileProvider.getUriForFile(this, SyrerioApp.getInstance().getFileProviderAuthority(), mReport.getFile());
        for (ResolveInfo resInfo : resInfos)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(resInfo.activityInfo.packageName);
            intent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mReport.getEmailRecipient()});
            intent.putExtra(Intent.EXTRA_SUBJECT, mReport.getEmailSubject());
            intent.putExtra(Intent.EXTRA_TEXT, mReport.getReport(this, null));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intents.add(new LabeledIntent(intent, resInfo.activityInfo.packageName, resInfo.loadLabel(getPackageManager()), resInfo.icon));
        }
        // The first intent becomes the chooser's main target and the rest become initial intents.
        // Example: three mail apps give one target and two extra entries. remove(0) cannot fail
        // here because resInfos is non-empty.
        Intent chooserIntent = Intent.createChooser(intents.remove(0), getString(R.string.send_email_title));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new LabeledIntent[intents.size()]));
        startActivityForResult(chooserIntent, REQUEST_SEND_EMAIL);
    }

    /**
     * Applies the layout for the current orientation, opens the camera or asks for camera access,
     * then asks for a fix again, since onPause removed the updates. Missing location access
     * surfaces as a SecurityException, which is logged.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setViewOrientation(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setViewOrientation(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        else
            setCamera();
        try
        {
            mMyLocationListener.getLocation();
        }
        catch (SecurityException e)
        {
            Timber.d(e);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops location updates while the activity is not in front; onResume asks for a fix
        // again.
        mMyLocationListener.removeUpdates();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Other apps and later instances can open the camera while this one is not seen; onResume
        // opens it again.
        releaseCamera();
    }

    /**
     * Same orientation switch as onResume, applied when the activity itself receives the
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setViewOrientation(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            setViewOrientation(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    /**
     * Landscape lays the outer row out horizontally, with the preview and its container at width 0
     * and full height. Portrait uses full width and height 0. Any failure, such as mSurfaceView
     * still null before setCamera, is only logged.
     */
    private void setViewOrientation(int linearLayoutOrientation, int linearSurfaceViewOrientation, int width, int height)
    {
        try
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LinearLayout linear = findViewById(R.id.linear);
            linear.setOrientation(linearLayoutOrientation);
            linear.setLayoutParams(params);

            ViewGroup.LayoutParams surfaceViewParams = mSurfaceView.getLayoutParams();
            surfaceViewParams.width = width;
            surfaceViewParams.height = height;
            mSurfaceView.setLayoutParams(surfaceViewParams);

            ViewGroup.LayoutParams linearSurfaceViewParams = mLinearLayout.getLayoutParams();
            linearSurfaceViewParams.width = width;
            linearSurfaceViewParams.height = height;
            mLinearLayout.setOrientation(linearSurfaceViewOrientation);
            mLinearLayout.setLayoutParams(linearSurfaceViewParams);
        }
        catch (Exception e)
        {
            Timber.d(e);
        }
    }

    /**
     * Reuses an open camera. Otherwise Camera.open opens the first back-facing camera; if it is
     * busy or absent the exception is logged and null is returned.
     */
    public Camera getCameraInstance()
    {
        if (mCamera == null)
            try
            {
                mCamera = Camera.open();
            }
            catch (Exception e)
            {
                Timber.d(e);
            }
        return mCamera;
    }

    /**
     * Stops the preview and clears the callback before release. Nulling the field lets
     * getCameraInstance open the camera again later.
     */
    private void releaseCamera()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Only forwards to the Play services settings check, which shows the system dialog when
     * needed.
     */
    private void showGpsDialog()
    {
        requestLocationSettings();
    }

    private void showIntroductionDialog()
    {
        try
        {
            // The flag is read and cleared before the dialog is built, so the introduction appears
            // at most once per install, even if showing it throws.
            boolean firstrun = getSharedPreferences(PREFERENCE_INTRODUCTION, MODE_PRIVATE).getBoolean("firstrun", true);
            getSharedPreferences(PREFERENCE_INTRODUCTION, MODE_PRIVATE).edit().putBoolean("firstrun", false).apply();
            if (firstrun)
            {
                final String titleDialog = getResources().getString(R.string.photo_reporter);
                final String descriptionDialog = getResources().getString(R.string.introduction);
                final TextView title = new TextView(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable: the user must press the button to leave the introduction.
                builder.setCancelable(false)
                        .setPositiveButton(getString(R.string.understand), (dialogX, id) -> { });
                title.setText(titleDialog);
                title.setPadding(0, dpToPx(15), 0, 0);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(18);
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                builder.setCustomTitle(title);
                builder.setMessage(descriptionDialog);
                builder.create().show();
            }
        }
        catch (Exception e)
        {
            Timber.d(e);
        }
    }

    /**
     * Reattaches the shared address view to a new dialog. With both GPS and network providers off,
     * or without location access, it asks the user to type the address. Otherwise it says the
     * search is still running. The field is cleared each time.
     */
    private void showWriteAddressDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ViewGroup parent = (ViewGroup) mAddressDialogView.getParent();
        if (parent != null)
            parent.removeView(mAddressDialogView);
        builder.setView(mAddressDialogView);
        boolean hasLocationPermissionGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        mImgCheck.setVisibility(View.INVISIBLE);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || !hasLocationPermissionGranted)
        {
            mTvAddressTitle.setText(R.string.locations_off);
            mAddressProgressbar.setVisibility(View.GONE);
            mImgCheck.setVisibility(View.GONE);
            mTvAddressDescription.setText(R.string.write_address);
        }
        else
        {
            mTvAddressTitle.setText(R.string.still_searching);
            mTvAddressDescription.setText(R.string.wait_or_write);
        }
        mEtAddress.setText("");
        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialogX, id) -> { });
        final AlertDialog dialog = builder.create();
        // The button is fetched after show(), because it exists only then. Replacing its click
        // listener keeps the dialog open until the field holds non-blank text, instead of
        // dismissing it by default.
        dialog.show();
        dialog.setOnCancelListener(dialogInterface -> mSurfaceView.setAlpha(1f));
        Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOk.setOnClickListener(v ->
        {
            // Whitespace-only input is ignored. The untrimmed text is stored, and the description
            // dialog opens before this one closes.
            if (!mEtAddress.getText().toString().trim().isEmpty())
            {
                mReport.setAddress(mEtAddress.getText().toString());
                mMyLocationListener.removeUpdates();
                showWriteReportDescription();
                dialog.dismiss();
            }
        });
        // Touching the field marks the address as typed and stops location updates. It also
        // switches the title to the writing state, which LocationControl checks so that it does
        // not overwrite it with "not found".
        mEtAddress.setOnClickListener(v ->
        {
            mReport.setWrittenAddress(true);
            mMyLocationListener.removeUpdates();
            mTvAddressTitle.setText(R.string.writing_address);
            mAddressProgressbar.setVisibility(View.INVISIBLE);
            mImgCheck.setVisibility(View.INVISIBLE);
            mTvAddressDescription.setText(R.string.write_address);
        });
    }

    /**
     * Same reuse pattern as the address dialog. A non-blank description is stored, the file is
     * written, and the dialog closes whether or not the save worked. The email step follows only
     * after a successful save.
     */
    public void showWriteReportDescription()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ViewGroup parent = (ViewGroup) mDescriptionDialogView.getParent();
        if (parent != null)
            parent.removeView(mDescriptionDialogView);
        builder.setView(mDescriptionDialogView);
        mEtReportDescription.setText("");
        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialogX, id) -> { });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnCancelListener(dialogInterface -> mSurfaceView.setAlpha(1f));
        Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOk.setOnClickListener(v ->
        {
            if (!mEtReportDescription.getText().toString().trim().isEmpty())
            {
                mReport.setDescription(mEtReportDescription.getText().toString());
                boolean saved = processBitmapAndSaveFile();
                dialog.dismiss();
                if (saved)
                    showWriteEmailFrom();
            }
        });
        showKeyboard(this, mEtReportDescription);
    }

    /**
     * Last dialog. A non-blank sender address closes it and starts the upload; the field keeps its
     * previous text between runs.
     */
    public void showWriteEmailFrom()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ViewGroup parent = (ViewGroup) mEmailFromDialogView.getParent();
        if (parent != null)
            parent.removeView(mEmailFromDialogView);
        builder.setView(mEmailFromDialogView);
        builder.setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialogX, id) -> { });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setOnCancelListener(dialogInterface -> mSurfaceView.setAlpha(1f));
        Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOk.setOnClickListener(v ->
        {
            if (!mEtReportEmailFrom.getText().toString().trim().isEmpty())
            {
                dialog.dismiss();
                sendEmail(mEtReportEmailFrom.getText().toString());
            }
        });
        showKeyboard(this, mEtReportEmailFrom);
    }

    /**
     * Shows a progress dialog, then sends the app code, sender, subject, report text built with
     * the sender, and the saved file.
     */
    public void sendEmail(String emailFrom)
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.email_sending)); //setup the dialog
        progressDialog.show();
        mReport.setEmailSubject(getResources().getString(R.string.email_subject));
        // The request runs on the io scheduler and the results are handled on the main thread,
        // because every callback touches dialogs. onError dismisses the progress dialog, tells the
        // user and logs.
        new AppManagerRemoteRepo().sendEmail(String.valueOf(mAppCode), emailFrom, mReport.getEmailSubject(), mReport.getReport(this, emailFrom), mReport.getFile())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Info>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(ApiResponse<Info> sendEmailResponse)
                    {
                        // On success the server's message appears in a non-cancelable dialog whose
                        // OK button finishes the activity; otherwise the response's error text is
                        // toasted.
                        if (sendEmailResponse.success)
                        {
                            progressDialog.dismiss();
                            String titleDialog = getResources().getString(R.string.photo_reporter);
                            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoReporterActivity.this);
                            builder.setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), (dialogX, id) -> finish());
                            final TextView title = new TextView(PhotoReporterActivity.this);
                            title.setText(titleDialog);
                            title.setPadding(0, dpToPx(15), 0, dpToPx(15));
                            title.setGravity(Gravity.CENTER);
                            title.setTextColor(Color.BLACK);
                            title.setTextSize(18);
                            title.setTypeface(title.getTypeface(), Typeface.BOLD);
                            builder.setCustomTitle(title);
                            builder.setMessage(sendEmailResponse.data.getMessage());
                            builder.create().show();
                        }
                        else
                        {
                            progressDialog.dismiss();
                            Toasty.info(PhotoReporterActivity.this, sendEmailResponse.error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        progressDialog.dismiss();
                        Toasty.info(PhotoReporterActivity.this, R.string.email_sending_error).show();
                        Timber.e(e);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    public void showKeyboard(Context activityContext, final EditText editText)
    {
        final InputMethodManager inputMethodManager = (InputMethodManager) activityContext.getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested first so that the soft input has a focused target.
        if (!editText.hasFocus())
            editText.requestFocus();
        // Posted so that the keyboard request runs after the view is attached and focused in its
        // dialog window.
        editText.post(() ->
        {
            if (inputMethodManager != null)
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /**
     * Below API 33 write access to external storage is also needed; camera access is needed on
     * every version. When nothing is missing, the camera opens and the introduction shows at once.
     */
    private void requestPermissions()
    {
        List<String> permissionsNeeded = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 33)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissionsNeeded.add(Manifest.permission.CAMERA);

        if (permissionsNeeded.size() > 0)
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUEST_CODE);
        else
        {
            setCamera();
            showIntroductionDialog();
        }
    }

    /**
     * Handles the combined storage-and-camera request and the location request. Codes it does not
     * know are passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MULTIPLE_PERMISSIONS_REQUEST_CODE:
                // Each needed permission is pre-filled as granted, so one that was already granted
                // and left out of the request still counts. The request results then overwrite the
                // entries they cover.
                Map<String, Integer> perms = new HashMap<>();
                if (Build.VERSION.SDK_INT < 33)
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Below API 33 both storage and camera must be granted; from API 33 camera alone
                // is enough. Example: below 33 with storage already granted and only camera asked
                // and granted, the map holds two grants and the activity restarts.
                if ((Build.VERSION.SDK_INT < 33 && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        || (Build.VERSION.SDK_INT >= 33 && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                {
                    // On success the activity restarts with the same intent, so the new onCreate
                    // runs with the permissions in place. The instance being finished lets go of
                    // the camera, so that the new one can open it.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    releaseCamera();
                }
                else
                {
                    // Any refusal ends the activity with a toast.
                    Toasty.info(this, R.string.no_multiple_permission).show();
                    finish();
                }
                break;
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Only a grant acts; a refusal leaves the activity without the fix search or the
                // introduction.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    showIntroductionDialog();
                    getLocation();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Multiplies by the system display density and truncates. Example: 15 dp at density 2.0 gives
     * 30 px, and at 1.5 gives 22 px.
     */
    public static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Builds a Play services client and checks whether the settings satisfy a high-accuracy
     * request with a 30 s interval and 5 s fastest interval. setAlwaysShow asks for the prompt to
     * appear even if the user declined it before.
     */
    public void requestLocationSettings()
    {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(settingsResult ->
        {
            // The client is used for this one check only, so it is disconnected as soon as the
            // answer arrives.
            googleApiClient.disconnect();
            final Status status = settingsResult.getStatus();
            switch (status.getStatusCode())
            {
                case LocationSettingsStatusCodes.SUCCESS:
                    break;
                // Opens the system dialog to switch location on; its answer returns to
                // onActivityResult under REQUEST_CHECK_SETTINGS.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try
                    {
                        status.startResolutionForResult(PhotoReporterActivity.this, REQUEST_CHECK_SETTINGS);
                    }
                    catch (IntentSender.SendIntentException ignored)
                    {

                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    break;
            }
        });
    }

    /**
     * Waits on a background thread for onLocationSet to flip mHasLocation, then updates the
     * address dialog on the main thread. The Context argument is not read.
     */
    private class LocationControl extends AsyncTask<Context, Void, Boolean>
    {
        int second = 0;

        @Override
        protected void onPreExecute()
        {
            second = 0;
            mAddressProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Context... contexts)
        {
            // Polls once per second. second goes 1 to 9 with a sleep after each, and at 10 the
            // task returns false, so the search gives up after about nine seconds. If mHasLocation
            // is already true, it returns true at once.
            while (!mHasLocation)
            {
                // cancel(true) interrupts the sleep, and the loop then breaks here. A cancelled
                // task's result goes to onCancelled, not onPostExecute, so this true updates
                // nothing.
                if (isCancelled())
                    break;
                else
                    try
                    {
                        second++;
                        if (second >= 10)
                            return false;
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            second = 0;
            // A fix with an address fills and confirms the field. A fix without an address shows
            // the check but asks the user to type.
            if (success)
            {
                if (!mReport.getAddress().equals(""))
                {
                    mAddressProgressbar.setVisibility(View.INVISIBLE);
                    mTvAddressTitle.setText(R.string.position_found);
                    mTvAddressDescription.setText(R.string.confirm_address);
                    setImgCheck(R.drawable.baseline_check_white_36, R.color.location_found_check);
                    mEtAddress.setText(mReport.getAddress());
                }
                else
                {
                    mAddressProgressbar.setVisibility(View.INVISIBLE);
                    mTvAddressTitle.setText(R.string.position_found);
                    mTvAddressDescription.setText(R.string.write_address);
                    setImgCheck(R.drawable.baseline_check_white_36, R.color.location_found_check);
                }
            }
            else
            {
                mAddressProgressbar.setVisibility(View.INVISIBLE);
                // Keeps the writing-address title set when the user touched the field, so only an
                // untouched dialog shows the "not found" cross.
                if (!mTvAddressTitle.getText().toString().equals(getString(R.string.writing_address)))
                {
                    mTvAddressTitle.setText(R.string.gps_position_not_found);
                    setImgCheck(R.drawable.baseline_clear_white_36, R.color.location_not_found_cross);
                }
                mTvAddressDescription.setText(R.string.write_address);
            }
        }
    }

    /**
     * Receives the JPEG bytes from takePicture and restores the shutter color. It restarts the
     * preview, which stops after a capture, decodes the bitmap and reads the EXIF orientation from
     * the same bytes. Rotations of 90, 180 and 270 are undone; other values, such as flips or
     * undefined, leave the bitmap as decoded. The result goes into the report, and the dialog
     * chain starts.
     */
    private final PictureCallback mPicture = new PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            mBtnTakePicture.setColorFilter(ContextCompat.getColor(PhotoReporterActivity.this, R.color.photo_reporter_camera_shutter), PorterDuff.Mode.SRC_ATOP);
            camera.startPreview();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            ExifInterface exif = null;
            try
            {
                InputStream is = new ByteArrayInputStream(data);
                // If the EXIF data cannot be read, exif stays null and the bitmap is kept
                // unrotated.
                exif = new ExifInterface(is);
            }
            catch (IOException e)
            {
                Timber.e(e);
            }
            if (exif != null)
            {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = BitmapProcessing.rotateImage(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = BitmapProcessing.rotateImage(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = BitmapProcessing.rotateImage(bitmap, 270);
                        break;
                }
            }
            mReport.setBitmap(bitmap);
            showDialogs();
        }
    };
}
