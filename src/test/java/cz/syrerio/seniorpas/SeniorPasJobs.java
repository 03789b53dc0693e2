package cz.syrerio.seniorpas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.function.Predicate;

/**
 * Runs the app's own screens as the app reaches them: the launcher, the intro card check, the
 * main screen's custom sections, against the server stand-in. The device's location is the
 * host's part: it is reported through Android's location service.
 */
public abstract class SeniorPasJobs {
    public static final long TIMEOUT = 30000;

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

    public static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance(app());
    }

    /**
     * Stores a checked card of the stand-in's region, as the intro leaves it.
     */
    public static void storeCard(Date validTo) {
        prefs().setVerifiedKey(TestServer.CARD_NUMBER);
        prefs().setSeniorPasData(new SeniorPasData(TestServer.CARD_NUMBER, "Jana Nováková", 1950,
                TestServer.REGION_ID, "Region", validTo));
    }

    public Activity launch() {
        return host().start(new Intent(Intent.ACTION_MAIN).setClassName(app(), cz.syrerio.seniorpas.MainActivity.class.getName()));
    }

    public MainActivity launchToMain() throws Exception {
        storeCard(new Date(System.currentTimeMillis() + 86400000L));
        launch();
        Activity main = host().runUntil(TIMEOUT, a -> a instanceof MainActivity && !Launcher.drawerItems(a).isEmpty());
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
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
        Object data = main.getIntent().getSerializableExtra("app_data");
        AppData appData = data != null ? (AppData) data : (AppData) ExtendedDataHolder.getInstance().getExtra("app_data");
        for (Section section : appData.getSections()) {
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
        String name = customSection(main, code).getName();
        RecyclerView list = main.findViewById(cz.syrerio.app.R.id.material_drawer_recycler_view);
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 20000);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Nameable && ((Nameable<?>) item).getName() != null
                    && name.equals(String.valueOf(((Nameable<?>) item).getName().getText()))) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(cz.syrerio.app.R.id.main_content);
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (requests run on their own threads) until the condition holds.
     */
    public static void waitFor(Predicate<Void> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.test(null)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts the activity the current screen started and runs it until the condition holds.
     */
    public Activity next(Class<? extends Activity> type, Predicate<Activity> condition) throws InterruptedException {
        Activity activity = host().runUntil(TIMEOUT, a -> type.isInstance(a) && condition.test(a));
        assertTrue(String.valueOf(activity), type.isInstance(activity) && condition.test(activity));
        return activity;
    }

    /**
     * The shown texts of a RecyclerView's rows, one string a row.
     */
    public static java.util.List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 20000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", Launcher.texts(list.getChildAt(i))));
        }
        return rows;
    }
}
