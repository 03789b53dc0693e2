package cz.syrerio.app.photoreporter.activity;

import static cz.syrerio.seniorpas.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import cz.syrerio.app.R;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.seniorpas.SeniorPasJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The photo reporter as the main screen opens it. The camera is the device: it hands the
 * picture callback the bytes of a JPEG. The report goes through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoReporterJobTest extends SeniorPasJobs {

    private static AlertDialog latest() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog fillAndConfirm(int field, String text) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = PhotoReporterActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The reporter as the main screen starts it.
     */
    private static ActivityController<PhotoReporterActivity> reporter(int appCode) {
        return Robolectric.buildActivity(PhotoReporterActivity.class, new Intent(app(), PhotoReporterActivity.class)
                .putExtra(PhotoReporterActivity.EXTRA_APP_CODE, appCode)).setup();
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private static void describePicture(PhotoReporterActivity reporter) throws Exception {
        ((Camera.PictureCallback) field(reporter, "mPicture")).onPictureTaken(jpeg(), (Camera) field(reporter, "mCamera"));
        fillAndConfirm(R.id.et_address, "Náměstí Svobody 1, Brno");
        fillAndConfirm(R.id.et_report_description, "Broken bench in the park");
        idle();
    }

    /**
     * Once the camera is granted on the first start, the screen restarts and the ending one holds
     * no camera. A screen lets go of it when left and opens it again on return, with its buttons
     * still shown.
     */
    @Test
    public void cameraIsFreeForOthers() throws Exception {
        ActivityController<PhotoReporterActivity> first = reporter(TestServer.APP_ID);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        first.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(first.get().isFinishing());
        assertNull(field(first.get(), "mCamera"));

        ActivityController<PhotoReporterActivity> reporter = reporter(TestServer.APP_ID);
        Camera camera = (Camera) field(reporter.get(), "mCamera");
        reporter.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        reporter.restart().resume();
        assertFalse(shadowOf((Camera) field(reporter.get(), "mCamera")).isReleased());
        idle();
        // The button row keeps room for the shutter when the screen lays itself out again.
        View buttons = reporter.get().findViewById(R.id.linearLayout);
        assertTrue(buttons.getHeight() >= reporter.get().findViewById(R.id.buttonTakePicture).getHeight());
    }

    /**
     * Native graphics: the legacy ones cannot decode a picked file with ImageDecoder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureGoesIntoTheReport() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        PhotoReporterActivity reporter = reporter(TestServer.APP_ID).get();
        File picked = Files.write(new File(app().getFilesDir(), "picked.jpg").toPath(), jpeg()).toFile();
        reporter.findViewById(R.id.buttonOpenGallery).performClick();
        Intent gallery = shadowOf(reporter).getNextStartedActivity();
        shadowOf(reporter).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(reporter.mReport.getBitmap());
        assertNotNull(latest().findViewById(R.id.et_address));
    }

    /**
     * A picture that cannot be written stops the report with a message, a missing Pictures folder
     * is made, and a report the server refuses (an unknown app code, as when it is down) is told.
     */
    @Test
    public void failuresAreToldToTheReporter() throws Exception {
        try (TestServer server = TestServer.start()) {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
            PhotoReporterActivity reporter = reporter(TestServer.UNKNOWN_APP_ID).get();
            File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
            assertTrue(pictures.createNewFile());
            describePicture(reporter);
            assertEquals(reporter.getString(R.string.photo_not_saved), ShadowToast.getTextOfLatestToast());
            assertNull(latest().findViewById(R.id.et_report_email_from));

            assertTrue(pictures.delete());
            describePicture(reporter);
            assertTrue(reporter.mReport.getFile().exists());
            fillAndConfirm(R.id.et_report_email_from, "reporter@example.org");
            String error = reporter.getString(R.string.email_sending_error);
            waitFor(v -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
    }

    @Test
    public void pictureAndTextAreSentThroughTheServer() throws Exception {
        try (TestServer server = TestServer.start()) {
            int reports = server.reportCount();
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            deviceAt(49.195, 16.608);
            // The device's shared pictures folder.
            new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
            host().launchToMain().openActionFromLink("photo_reporter");
            PhotoReporterActivity reporter = (PhotoReporterActivity) next(PhotoReporterActivity.class, a -> true);
            // The device reports a fix while the reporter listens.
            deviceAt(49.195, 16.608);
            waitFor(v -> reporter.mReport.getLocation() != null);

            ((Camera.PictureCallback) field(reporter, "mPicture")).onPictureTaken(jpeg(), (Camera) field(reporter, "mCamera"));

            // No street address is known here: the user writes it.
            fillAndConfirm(R.id.et_address, "Náměstí Svobody 1, Brno");
            // An empty description is refused and the dialog stays.
            AlertDialog description = fillAndConfirm(R.id.et_report_description, "  ");
            assertSame(description, latest());
            assertTrue(description.isShowing());
            fillAndConfirm(R.id.et_report_description, "Broken bench in the park");
            assertNotSame(description, latest());
            assertTrue(reporter.mReport.getFile().exists());
            fillAndConfirm(R.id.et_report_email_from, "reporter@example.org");

            waitFor(v -> latest().findViewById(R.id.et_report_email_from) == null && latest().getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && String.valueOf(shadowOf(latest()).getMessage()).startsWith("The report was sent"));
            String report = server.lastReport();
            assertTrue(report, report.contains("Broken bench in the park") && report.contains("Náměstí Svobody 1, Brno")
                    && report.contains("49.195") && report.contains("reporter@example.org"));
            latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(reporter.isFinishing());
            assertEquals(reports + 1, server.reportCount());
        }
    }
}
