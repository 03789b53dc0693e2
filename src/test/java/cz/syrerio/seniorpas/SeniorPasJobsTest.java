package cz.syrerio.seniorpas;

import static cz.syrerio.seniorpas.Launcher.idle;
import static cz.syrerio.seniorpas.Launcher.prefs;
import static cz.syrerio.seniorpas.Launcher.storeCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.view.InstantAutoCompleteTextView;
import cz.syrerio.seniorpas.fragment.BranchesSearchFragment;
import cz.syrerio.seniorpas.fragment.CardFragment;
import cz.syrerio.seniorpas.fragment.IZSSearchFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The app's flows as the app reaches them: the intro card check after loading, and the custom
 * sections seniorpas-card, -branches and -izs of the main screen, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SeniorPasJobsTest extends SeniorPasJobs {
    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Idles first so that pending fragment transactions have shown their dialogs. It then collects
     * the texts of every showing DialogFragment and dismisses each one, so a second call returns
     * nothing until a new dialog appears. It returns an empty list when no dialog is showing.
     */
    private static List<String> dialogTexts(Activity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                texts.addAll(Launcher.texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView()));
                ((DialogFragment) fragment).dismiss();
            }
        }
        return texts;
    }

    /**
     * Returns the URL of the first URLSpan only. A view without spans or without Spanned text
     * fails the test with an exception rather than an assertion.
     */
    private static String link(Activity activity, int id) {
        CharSequence text = ((TextView) activity.findViewById(id)).getText();
        return ((Spanned) text).getSpans(0, text.length(), URLSpan.class)[0].getURL();
    }

    /**
     * Rows are view texts joined with " | ", and the distance is the last part: "Lékárna | 10% |
     * 0.6 km" gives 0.6.
     */
    private static double km(String row) {
        String[] parts = row.split(" \\| ");
        // A row without a distance (no position known) counts as farthest.
        return row.endsWith(" km") ? Double.parseDouble(parts[parts.length - 1].replace(" km", "")) : Double.MAX_VALUE;
    }

    /**
     * Needs at least one row, because rows.get(0) throws on an empty list. Rows without a distance
     * count as Double.MAX_VALUE, so they pass only after every row that has one.
     */
    private static void assertNearestFirst(List<String> rows) {
        assertTrue(rows.toString(), rows.get(0).endsWith(" km"));
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.toString(), km(rows.get(i - 1)) <= km(rows.get(i)));
        }
    }

    @Test
    public void introChecksTheCardNumberAndOpensTheMainScreen() throws Exception {
        // The intro needs no further condition; any started IntroActivity is accepted.
        host().launch();
        Activity intro = next(IntroActivity.class, a -> true);

        intro.findViewById(R.id.login_register).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so later reads see only
        // newer starts.
        Intent link = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://www.member-portal.example/#registrace", link.getDataString());

        ((TextView) intro.findViewById(R.id.login_key)).setText("999999999");
        intro.findViewById(R.id.login_btn).performClick();
        List<String> error = new ArrayList<>();
        // addAll returns true only when it added texts, so the wait ends on the first call that
        // finds a showing dialog, and that same call dismisses it.
        waitFor(v -> error.addAll(dialogTexts(intro)));
        assertTrue(error.toString(), error.contains("Unknown card number."));

        ((TextView) intro.findViewById(R.id.login_key)).setText(TestServer.CARD_NUMBER);
        intro.findViewById(R.id.login_btn).performClick();
        next(MainActivity.class, a -> true);
        // Main having started is enough; the checked card and its region's notification setting
        // are then read back from preferences.
        SeniorPasData card = prefs().getSeniorPasData();
        assertEquals(TestServer.CARD_NUMBER, card.getNumber());
        assertEquals(TestServer.REGION_ID, prefs().getNotificationRegions().get(0).getRegion());
    }

    @Test
    public void storedCardIsCheckedAgainAtStart() throws Exception {
        // An expired stored card sends the start through the intro, which checks the number
        // again: the server's card data replaces the stored one.
        storeCard(new Date(System.currentTimeMillis() - 1000));
        // A validTo one second in the past makes the stored card expired.
        host().launch();
        next(MainActivity.class, a -> true);
        SeniorPasData card = prefs().getSeniorPasData();
        assertEquals("Jihomoravský kraj", card.getRegionName());
        assertTrue(card.getValidTo().after(new Date()));
    }

    @Test
    public void cardShowsNameAndBirthYearAndNumberWithBarcode() throws Exception {
        Fragment card = openSection(host().launchToMain(), "seniorpas-card");
        assertTrue(card instanceof CardFragment);
        List<String> texts = Launcher.texts(card.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Jana Nováková", "1950", TestServer.CARD_NUMBER)));
        assertTrue(((ImageView) card.getView().findViewById(R.id.card_back_barcode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void branchesAreSearchedListedByDistanceAndShownInDetail() throws Exception {
        // The fix is set before the section opens, so the search form can report the position as
        // found.
        deviceAt(49.1951, 16.6068);
        Fragment search = openSection(host().launchToMain(), "seniorpas-branches");
        assertTrue(search instanceof BranchesSearchFragment);
        // The search button is enabled only once the form has loaded; the test waits for that
        // before reading the location text.
        waitFor(v -> search.getView().findViewById(R.id.branches_search).isEnabled());
        assertEquals(search.getString(R.string.distance_text_found), ((TextView) search.getView().findViewById(R.id.location_text)).getText().toString());

        // The card's region is preselected; pick its first district and the first category.
        InstantAutoCompleteTextView districts = search.getView().findViewById(R.id.branches_districts);
        // The ListView only carries the adapter into the click callback, with position and id
        // passed as the same index.
        ListView dropDown = new ListView(search.getContext());
        dropDown.setAdapter(districts.getAdapter());
        districts.getOnItemClickListener().onItemClick(dropDown, null, 1, 1);
        FlexboxLayout categories = search.getView().findViewById(R.id.branches_categories);
        ((CheckBox) categories.getChildAt(0)).setChecked(true);
        ((TextView) search.getView().findViewById(R.id.branches_search_name)).setText("LEKARNA");
        search.getView().findViewById(R.id.branches_search).performClick();

        // next() returns as soon as the list exists and has an adapter; rows() then lays it out to
        // read its children.
        Activity list = next(BranchesActivity.class, a -> a.findViewById(R.id.branches_list) != null
                && ((RecyclerView) a.findViewById(R.id.branches_list)).getAdapter() != null);
        List<String> rows = rows(list.findViewById(R.id.branches_list));
        assertEquals(rows.toString(), 2, rows.size());
        assertNearestFirst(rows);

        ((RecyclerView) list.findViewById(R.id.branches_list)).getChildAt(0).performClick();
        Activity detail = next(BranchDetailActivity.class, a -> true);
        // The detail's name must equal the first part of the nearest row.
        assertEquals(rows.get(0).split(" \\| ")[0], ((TextView) detail.findViewById(R.id.branch_name)).getText().toString());
        // (?s) lets the dot cross line breaks, so a discount text spanning several lines still
        // matches "10% ...".
        assertTrue(((TextView) detail.findViewById(R.id.branch_discounts)).getText().toString().matches("(?s)\\d+% .+"));
        assertTrue(link(detail, R.id.branch_contact).startsWith("tel:"));
        detail.findViewById(R.id.branch_navigate).performClick();
        // By default Robolectric does not check whether anything handles an intent, so the first
        // click records the navigation intent.
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("google.navigation:q="));
        // With no app that navigates, a toast says so.
        shadowOf(app()).checkActivities(true);
        detail.findViewById(R.id.branch_navigate).performClick();
        // After checkActivities(true) no handler resolves the intent, and the screen shows its
        // error toast instead of starting anything.
        assertEquals(detail.getString(R.string.seniorpas_navigate_error), ShadowToast.getTextOfLatestToast());

        // Another region resets the picked district (the one left in the filtered list) to all.
        districts.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        InstantAutoCompleteTextView regions = search.getView().findViewById(R.id.branches_regions);
        dropDown.setAdapter(regions.getAdapter());
        regions.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        search.getView().findViewById(R.id.branches_search).performClick();
        // A district id of 0 means the district was reset to all after the region changed.
        assertEquals(0, shadowOf(app()).getNextStartedActivity().getIntExtra("district_id", -1));
    }

    @Test
    public void izsOfTheCardRegionAreListedNearestFirstWithContactsInDetail() throws Exception {
        deviceAt(49.1951, 16.6068);
        Fragment search = openSection(host().launchToMain(), "seniorpas-izs");
        assertTrue(search instanceof IZSSearchFragment);
        waitFor(v -> search.getView().findViewById(R.id.izs_search).isEnabled());
        search.getView().findViewById(R.id.izs_search).performClick();

        Activity list = next(IZSActivity.class, a -> a.findViewById(R.id.izs_list) != null
                && ((RecyclerView) a.findViewById(R.id.izs_list)).getAdapter() != null);
        List<String> rows = rows(list.findViewById(R.id.izs_list));
        // More than one row is needed for the order check to compare anything.
        assertTrue(rows.toString(), rows.size() > 1);
        assertNearestFirst(rows);

        ((RecyclerView) list.findViewById(R.id.izs_list)).getChildAt(0).performClick();
        Activity detail = next(IZSDetailActivity.class, a -> true);
        // The row holds several texts joined together, so only containment of the name is checked.
        assertTrue(rows.get(0).contains(((TextView) detail.findViewById(R.id.izs_name)).getText().toString()));
        assertTrue(link(detail, R.id.izs_phone).startsWith("tel:"));
        assertTrue(link(detail, R.id.izs_email).startsWith("mailto:"));
        detail.findViewById(R.id.izs_navigate).performClick();
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("google.navigation:q="));
        shadowOf(app()).checkActivities(true);
        detail.findViewById(R.id.izs_navigate).performClick();
        assertEquals(detail.getString(R.string.seniorpas_navigate_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sectionsSurviveLeavingWhileLoadingAndRecreation() throws Exception {
        MainActivity main = host().launchToMain();
        // The searches are left before their requests run; a callback that fails would end the app.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Errors that reach RxJava's global handler are collected here instead of crashing the
        // test.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            openSection(main, "seniorpas-branches");
            openSection(main, "seniorpas-izs");
            openSection(main, "seniorpas-card");
            io.triggerActions();
            idle();
        } finally {
            // Resetting in finally restores the default schedulers and error handler even when an
            // open step throws.
            RxJavaPlugins.reset();
        }
        // Comparing with an empty list prints any collected errors if the assertion fails.
        assertEquals(new ArrayList<Throwable>(), errors);
        // A second main screen is built from the same intent, so that recreation is tested on a
        // fresh activity.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        for (String code : Arrays.asList("seniorpas-card", "seniorpas-branches", "seniorpas-izs")) {
            Class<?> shown = openSection(again.get(), code).getClass();
            again.recreate();
            // After each recreate the content frame must still hold the fragment class that was
            // shown before it.
            assertEquals(shown, again.get().getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());
        }
    }

    @Test
    public void searchesWithoutCardDataOrOfAnUnknownRegionShowTheError() throws Exception {
        MainActivity main = host().launchToMain();
        // The cases are no card at all and a card of region 99. That card's validTo is one day
        // ahead (86400000 ms), so only the region makes it fail.
        for (SeniorPasData card : Arrays.asList(null, new SeniorPasData(TestServer.CARD_NUMBER, "Jana Nováková", 1950, 99, "Region",
                new Date(System.currentTimeMillis() + 86400000L)))) {
            prefs().setSeniorPasData(card);
            for (String code : Arrays.asList("seniorpas-branches", "seniorpas-izs")) {
                Fragment search = openSection(main, code);
                String error = search.getString(code.endsWith("izs") ? R.string.izs_error : R.string.branches_error);
                waitFor(v -> Launcher.dialogTexts(main).contains(error));
                // After the error the form's search button stays disabled.
                assertFalse(search.getView().findViewById(code.endsWith("izs") ? R.id.izs_search : R.id.branches_search).isEnabled());
            }
        }
    }
}
