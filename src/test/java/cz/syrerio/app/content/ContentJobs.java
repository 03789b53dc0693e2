package cz.syrerio.app.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.seniorpas.Launcher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Runs the content sections as the app reaches them: the launcher, then the main screen's drawer,
 * against the server stand-in.
 */
abstract class ContentJobs {
    static final long TIMEOUT = 30000;

    TestServer server;
    Host host;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        host = new Host();
        // The device plays the section audio; the host only tells its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Starts the app from its launcher and runs it to the main screen with its drawer.
     */
    MainActivity launchToMain() throws Exception {
        // A checked card lets app 1056 pass its intro.
        SharedPreferencesManager prefs = prefs();
        prefs.setVerifiedKey("verified");
        prefs.setSeniorPasData(new SeniorPasData(TestServer.CARD_NUMBER, "Jana Nováková", 1950,
                TestServer.REGION_ID, "Region", new Date(System.currentTimeMillis() + 86400000L)));
        host.start(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                cz.syrerio.seniorpas.MainActivity.class.getName()));
        Activity main = host.runUntil(TIMEOUT, a -> a instanceof MainActivity && !Launcher.drawerItems(a).isEmpty());
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }

    /**
     * Does the host's part: creates the app's content providers as its process start would, and
     * starts each activity that the app starts.
     */
    static class Host {
        private final List<Activity> mActivities = new ArrayList<>();

        @SuppressWarnings("unchecked")
        Host() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                try {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                } catch (RuntimeException e) {
                    // FileProvider only needs its manifest entry.
                }
            }
        }

        Activity start(Intent intent) throws ClassNotFoundException {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            mActivities.add(activity);
            return activity;
        }

        /**
         * Runs the main looper and starts each started activity until the last one meets the
         * condition or the time is up.
         */
        Activity runUntil(long timeoutMs, Predicate<Activity> condition) throws Exception {
            long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    if (next.getComponent() != null) {
                        start(next);
                    }
                    continue;
                }
                Activity current = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
                if (current != null && condition.test(current)) {
                    return current;
                }
                Thread.sleep(20);
            }
            return mActivities.get(mActivities.size() - 1);
        }
    }

    static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static AppData appData(Activity main) {
        Object appData = main.getIntent().getSerializableExtra("app_data");
        return appData != null ? (AppData) appData : (AppData) ExtendedDataHolder.getInstance().getExtra("app_data");
    }

    static Section section(Activity main, String type) {
        for (Section section : appData(main).getSections()) {
            if (section.getType().equals(type)) {
                return section;
            }
        }
        throw new AssertionError("no section of type " + type);
    }

    /**
     * Taps the drawer row with the given name and returns the fragment shown then.
     */
    static Fragment pick(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.material_drawer_recycler_view);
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
                return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError("no drawer item " + name + " in " + Launcher.drawerItems(main));
    }

    static Fragment pickSection(Activity main, String type) {
        return pick(main, section(main, type).getName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (the requests run on their own threads) until the condition holds.
     */
    static void waitFor(Predicate<Void> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            // Delayed messages (image loads batch theirs) are due only as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.test(null)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The texts of the dialogs shown by an activity and its fragments.
     */
    static List<String> dialogTexts(FragmentActivity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        collectDialogTexts(activity.getSupportFragmentManager(), texts);
        return texts;
    }

    private static void collectDialogTexts(FragmentManager fm, List<String> texts) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    texts.addAll(Launcher.texts(dialog.getWindow().getDecorView()));
                }
            }
            if (fragment.isAdded()) {
                collectDialogTexts(fragment.getChildFragmentManager(), texts);
            }
        }
    }

    /**
     * A tap where the finger does not move.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }
}
