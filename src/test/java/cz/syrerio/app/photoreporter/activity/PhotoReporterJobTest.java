package cz.syrerio.app.photoreporter.activity;

import static cz.syrerio.seniorpas.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.EditText;

import cz.syrerio.app.R;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.seniorpas.SeniorPasJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

/**
 * J27: the photo reporter as the main screen opens it. The camera is the device: it hands the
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

            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ((Camera.PictureCallback) field(reporter, "mPicture")).onPictureTaken(jpeg.toByteArray(), (Camera) field(reporter, "mCamera"));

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
