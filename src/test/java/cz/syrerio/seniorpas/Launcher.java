package cz.syrerio.seniorpas;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: starts the server stand-in and the app from its launcher, runs the
 * main looper, starts each activity the app starts and prints which screen shows and what it
 * holds. Not a test of its own (no default surefire pattern matches the name); run it with
 * mvn -o test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * How long the app may stay on one screen with nothing new before the run ends.
     */
    private static final long SETTLE_MS = 4000;

    /**
     * How long a job waits for the app: a screen, a server answer.
     */
    public static final long TIMEOUT = 30000;

    @Test
    public void run() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Host host = new Host(true);
            host.start(launcherIntent());
            host.runUntilSettled(60000);
            System.out.println("== the app rests on " + host.current().getClass().getName());
        }
    }

    /**
     * Starts the activities that the app starts, one after the other, as Android would.
     */
    public static class Host {
        private final boolean mPrint;
        private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
        private CharSequence mLastToast;

        public Host(boolean print) {
            mPrint = print;
            installProviders();
        }

        public Activity current() {
            return mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1).get();
        }

        /**
         * Creates, starts and shows the activity of an explicit intent. Finished activities below
         * it are destroyed.
         */
        @SuppressWarnings("unchecked")
        public Activity start(Intent intent) {
            if (intent.getComponent() == null) {
                print("-> outside the app: " + intent);
                return current();
            }
            Class<? extends Activity> activityClass;
            try {
                activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            print("-> " + activityClass.getSimpleName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
            mControllers.add(controller);
            controller.setup();
            for (ActivityController<? extends Activity> older : new ArrayList<>(mControllers)) {
                if (older != controller && older.get().isFinishing()) {
                    older.pause().stop().destroy();
                    mControllers.remove(older);
                }
            }
            return controller.get();
        }

        /**
         * Runs the main looper (background work runs on its own threads) and starts each started
         * activity, until the shown activity meets the condition or the time is up.
         */
        public Activity runUntil(long timeoutMs, Predicate<Activity> condition) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    start(next);
                    continue;
                }
                if (current() != null && condition.test(current())) {
                    return current();
                }
                Thread.sleep(20);
            }
            return current();
        }

        /**
         * Runs until the shown activity is of the class and meets the condition; fails if the time
         * is up first.
         */
        public <T extends Activity> T until(long timeoutMs, Class<T> screen, Predicate<? super T> condition)
                throws InterruptedException {
            Activity shown = runUntil(timeoutMs, a -> screen.isInstance(a) && condition.test(screen.cast(a)));
            if (!screen.isInstance(shown) || !condition.test(screen.cast(shown))) {
                throw new AssertionError("expected " + screen.getSimpleName() + ", shown: " + describe(shown));
            }
            return screen.cast(shown);
        }

        /**
         * Starts the app from its launcher.
         */
        public Activity launch() {
            return start(launcherIntent());
        }

        /**
         * Starts the app with a checked card and runs it to the main screen with its drawer.
         */
        public cz.syrerio.app.view.activity.MainActivity launchToMain() throws InterruptedException {
            storeCard(new Date(System.currentTimeMillis() + 86400000L));
            launch();
            return until(TIMEOUT, cz.syrerio.app.view.activity.MainActivity.class, a -> !drawerItems(a).isEmpty());
        }

        /**
         * Runs until no screen, dialog or toast has changed for a while, printing each change.
         */
        public Activity runUntilSettled(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            String last = null;
            long lastChange = System.currentTimeMillis();
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < SETTLE_MS) {
                runUntil(200, a -> false);
                String now = describe(current());
                if (!now.equals(last)) {
                    if (mPrint) {
                        System.out.println(now);
                    }
                    last = now;
                    lastChange = System.currentTimeMillis();
                }
            }
            return current();
        }

        /**
         * Which screen shows and what it holds: toolbar title, drawer items, section fragments,
         * dialogs, shown texts and the latest new toast.
         */
        public String describe(Activity activity) {
            StringBuilder out = new StringBuilder("== screen: " + activity.getClass().getName());
            View title = activity.findViewById(R.id.toolbar_title);
            if (title instanceof TextView) {
                out.append("\n   toolbar title: ").append(((TextView) title).getText());
            }
            List<String> drawer = drawerItems(activity);
            if (!drawer.isEmpty()) {
                out.append("\n   drawer items: ").append(drawer);
            }
            if (activity instanceof FragmentActivity) {
                List<String> sections = new ArrayList<>();
                List<Dialog> dialogs = new ArrayList<>();
                collectFragments(((FragmentActivity) activity).getSupportFragmentManager(), sections, dialogs);
                if (!sections.isEmpty()) {
                    out.append("\n   fragments: ").append(sections);
                }
                for (Dialog dialog : dialogs) {
                    out.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView()));
                }
            }
            out.append("\n   texts: ").append(texts(activity.getWindow().getDecorView()));
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(mLastToast)) {
                out.append("\n   toast: ").append(toast);
                mLastToast = toast;
            }
            return out.toString();
        }

        private void print(String line) {
            if (mPrint) {
                System.out.println(line);
            }
        }
    }

    /**
     * The intent Android starts the app with from its launcher.
     */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    public static SharedPreferencesManager prefs() {
        return SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores a checked card of the stand-in's region, as the intro leaves it (app 1056 then
     * passes its intro).
     */
    public static void storeCard(Date validTo) {
        prefs().setVerifiedKey(TestServer.CARD_NUMBER);
        prefs().setSeniorPasData(new SeniorPasData(TestServer.CARD_NUMBER, "Jana Nováková", 1950,
                TestServer.REGION_ID, "Region", validTo));
    }

    /**
     * The app data the main screen was started with.
     */
    public static AppData appData(Activity main) {
        Object data = main.getIntent().getSerializableExtra("app_data");
        return data != null ? (AppData) data : (AppData) ExtendedDataHolder.getInstance().getExtra("app_data");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (requests run on their own threads) until the condition holds; each
     * round moves the clock on by the step, so that delayed messages come due.
     */
    public static void waitFor(long timeoutMs, Duration step, Predicate<Void> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.test(null)) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Lays a list out 600 wide and the given height, so that its rows are bound.
     */
    public static <V extends View> V layOut(V view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, height);
        return view;
    }

    /**
     * Taps the drawer row with the given name and returns the fragment shown then.
     */
    public static Fragment pick(Activity main, String name) {
        RecyclerView list = layOut(main.findViewById(R.id.material_drawer_recycler_view), 20000);
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Nameable && ((Nameable<?>) item).getName() != null
                    && name.equals(String.valueOf(((Nameable<?>) item).getName().getText()))) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError("no drawer item " + name + " in " + drawerItems(main));
    }

    /**
     * The texts of the dialogs shown by an activity and its fragments.
     */
    public static List<String> dialogTexts(FragmentActivity activity) {
        idle();
        List<Dialog> dialogs = new ArrayList<>();
        collectFragments(activity.getSupportFragmentManager(), new ArrayList<>(), dialogs);
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : dialogs) {
            texts.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    /**
     * Creates the content providers of the manifest, as Android does when the app's process
     * starts (Picasso, for one, takes its context from its provider).
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        // no network in tests: the Facebook SDK's start asks its servers for settings
        cz.syrerio.stub.FacebookGraphStandIn.install();
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The names of the drawer's items, in order.
     */
    public static List<String> drawerItems(Activity activity) {
        List<String> names = new ArrayList<>();
        View list = activity.findViewById(R.id.material_drawer_recycler_view);
        if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() instanceof FastAdapter) {
            FastAdapter<?> adapter = (FastAdapter<?>) ((RecyclerView) list).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Nameable && ((Nameable<?>) item).getName() != null) {
                    names.add(String.valueOf(((Nameable<?>) item).getName().getText()));
                }
            }
        }
        return names;
    }

    private static void collectFragments(FragmentManager fm, List<String> sections, List<Dialog> dialogs) {
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                if (((DialogFragment) fragment).getDialog().isShowing()) {
                    dialogs.add(((DialogFragment) fragment).getDialog());
                }
            } else if (fragment.isAdded()) {
                sections.add(fragment.getClass().getSimpleName());
            }
            if (fragment.isAdded()) {
                collectFragments(fragment.getChildFragmentManager(), sections, dialogs);
            }
        }
    }

    /**
     * The texts of the shown text views (buttons included) under a view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
