package cz.syrerio.seniorpas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.service.model.appdata.Section;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Runs the app's own screens as the app reaches them: the launcher, the intro card check, the
 * main screen's custom sections, against the server stand-in. The device's location is the
 * host's part: it is reported through Android's location service.
 */
public abstract class SeniorPasJobs {
    public static final long TIMEOUT = Launcher.TIMEOUT;

    private Launcher.Host mHost;

    /**
     * The host that starts each activity the app starts; made on first use.
     */
    public Launcher.Host host() {
        if (mHost == null) {
            mHost = new Launcher.Host(false);
        }
        return mHost;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device allows location and reports a fix at the given place.
     */
    public static void deviceAt(double lat, double lon) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    public static Section customSection(Activity main, String code) {
        for (Section section : Launcher.appData(main).getSections()) {
            if (code.equals(section.getCode())) {
                return section;
            }
        }
        throw new AssertionError("no custom section " + code);
    }

    /**
     * Taps the drawer row of the custom section with the given code and returns its fragment.
     */
    public static Fragment openSection(Activity main, String code) {
        return Launcher.pick(main, customSection(main, code).getName());
    }

    /**
     * Runs the main looper (requests run on their own threads) until the condition holds.
     */
    public static void waitFor(Predicate<Void> condition) throws InterruptedException {
        Launcher.waitFor(TIMEOUT, Duration.ZERO, condition);
    }

    /**
     * Starts the activity the current screen started and runs it until the condition holds.
     */
    public Activity next(Class<? extends Activity> type, Predicate<Activity> condition) throws InterruptedException {
        return host().until(TIMEOUT, type, condition);
    }

    /**
     * The shown texts of a RecyclerView's rows, one string a row.
     */
    public static List<String> rows(RecyclerView list) {
        Launcher.layOut(list, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", Launcher.texts(list.getChildAt(i))));
        }
        return rows;
    }
}
