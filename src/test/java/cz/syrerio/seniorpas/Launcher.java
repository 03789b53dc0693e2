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
import cz.syrerio.app.testutil.TestServer;

import java.util.ArrayList;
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

    @Test
    public void run() throws Exception {
        try (TestServer ignored = TestServer.start()) {
            Host host = new Host(true);
            host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName()));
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
     * Creates the content providers of the manifest, as Android does when the app's process
     * starts (Picasso, for one, takes its context from its provider).
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        // no network in tests: the Facebook SDK's start asks its servers for settings
        cz.syrerio.app.account.FacebookGraphStandIn.install();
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
