/*
 * Drives the app end to end under Robolectric. Each test starts or stops the TestServer, launches
 * the app through Launcher.Host, and then inspects the activity the host ends on: its drawer,
 * fragments, dialogs and the intents it started. Host.runUntil idles the main looper and starts
 * every activity the app asks for. launchToMain stores a card valid for a day, so the run reaches
 * MainActivity. shownFragment idles before reading main_content, so pending fragment commits have
 * landed. The language test alone builds its activity directly, without the host or server.
 */
package cz.syrerio.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;
import cz.syrerio.app.view.view.SyrerioSearchView;
import cz.syrerio.seniorpas.IntroActivity;
import cz.syrerio.seniorpas.Launcher;
import cz.syrerio.seniorpas.fragment.CardFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, main screen, search and language choice as the app runs them: from the launcher, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * A new host is created in setUp for each test and keeps the stack of activity controllers the
     * app started during that test.
     */
    private Launcher.Host mHost;

    @Before
    public void setUp() {
        // false turns off the host's screen-by-screen printing. The constructor also creates the
        // manifest's content providers, which must exist before any activity starts.
        mHost = new Launcher.Host(false);
    }

    /**
     * The server must be up before launch because the loading screen downloads the app data.
     * Host.launchToMain fails with an AssertionError unless MainActivity shows a non-empty drawer
     * within TIMEOUT.
     */
    private Activity launchToMain() throws Exception {
        TestServer.start();
        return mHost.launchToMain();
    }

    /**
     * Fragment commits are posted to the main looper, so idling first lets the lookup see the
     * fragment that the last pick or launch asked for.
     */
    private static Fragment shownFragment(Activity activity) {
        Launcher.idle();
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void launcherLoadsAndRoutesToIntroWithoutCard() throws Exception {
        TestServer.start();
        mHost.launch();

        // runUntil returns the current activity even when time runs out, hence the explicit
        // instanceof check that follows.
        Activity loading = mHost.runUntil(Launcher.TIMEOUT, a -> a instanceof LoadingActivity);
        assertTrue(loading instanceof LoadingActivity);
        // The app code arrives as an int extra; a missing extra reads as 0 and fails the
        // comparison.
        assertEquals(TestServer.APP_ID, loading.getIntent().getIntExtra("app_code", 0));

        // App 1056 has the seniorpas intro: without a verified card the card check comes next.
        Activity next = mHost.runUntil(Launcher.TIMEOUT, a -> !(a instanceof LoadingActivity));
        // String.valueOf(next) puts the activity actually shown into the failure message.
        assertTrue(String.valueOf(next), next instanceof IntroActivity);
        assertNotNull(next.getIntent().getSerializableExtra("app_data"));
    }

    @Test
    public void storedCardOpensMainScreenWithDrawerOfApp() throws Exception {
        Activity main = launchToMain();

        // The expected drawer is the server's items in order, followed by the two items the app
        // adds for this app data.
        List<String> items = new ArrayList<>(TestServer.DRAWER_ITEMS);
        items.addAll(Arrays.asList("Vouchers", "About the app"));
        assertEquals(items, Launcher.drawerItems(main));
        assertEquals(TestServer.APP_NAME, ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The first section opens at once, under the app's intro dialog.
        assertNotNull(shownFragment(main));
        // The intro dialog is found by its fragment tag, and its text is read from the dialog
        // window's decor view.
        DialogFragment intro = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertTrue(Launcher.texts(intro.getDialog().getWindow().getDecorView()).contains("Welcome to SeniorPas."));
    }

    @Test
    public void drawerPickOpensSectionFragmentAndCustomSection() throws Exception {
        Activity main = launchToMain();

        // Launcher.pick lays the drawer list out so its rows are bound, clicks the named row and
        // idles. Fragments are compared by simple name.
        Launcher.pick(main, TestServer.PAGE_SECTION_NAME);
        assertEquals("PageFragment", shownFragment(main).getClass().getSimpleName());

        Launcher.pick(main, TestServer.CARD_SECTION_NAME);
        assertTrue(shownFragment(main) instanceof CardFragment);

        Launcher.pick(main, "Vouchers");
        assertEquals("VouchersFragment", shownFragment(main).getClass().getSimpleName());

        // Gallery does not replace the fragment; it starts ImagePagerActivity instead. pick only
        // idles, so that start is still queued on the application shadow.
        Launcher.pick(main, "Gallery");
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
        // The intent carries the section's images as a serialized list; this server's gallery
        // gives 2.
        assertEquals(2, ((List<?>) gallery.getSerializableExtra(ImagePagerActivity.EXTRA_IMAGES)).size());
    }

    @Test
    public void firstRunWithServerDownShowsFailureDialog() throws Exception {
        // With the server stopped before the first launch, the app data download fails.
        TestServer.stop();
        mHost.launch();
        // The wait also requires the dialog fragment, because the loading screen shows it only
        // after the download has failed.
        Activity loading = mHost.runUntil(Launcher.TIMEOUT, a -> a instanceof LoadingActivity
                && ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("fragment_dialog") != null);

        DialogFragment dialog = (DialogFragment) ((FragmentActivity) loading).getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertNotNull(dialog);
        assertTrue(Launcher.texts(dialog.getDialog().getWindow().getDecorView())
                .contains(loading.getString(R.string.app_data_download_failed_error)));

        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run: the loading screen finishes and the
        // stored app code reads -1.
        Launcher.idle();
        assertTrue(loading.isFinishing());
        assertEquals(-1, SharedPreferencesManager.getInstance(loading).getAppCode());
    }

    @Test
    public void offlineStartOpensStoredApp() throws Exception {
        // The first, online run leaves the app stored. Stopping the server makes the second launch
        // rely on what was kept.
        Activity online = launchToMain();
        TestServer.stop();
        mHost.launch();
        // a != online tells the new MainActivity apart from the instance of the first launch.
        Activity offline = mHost.runUntil(Launcher.TIMEOUT, a -> a instanceof MainActivity && a != online);
        assertTrue(offline != online && offline instanceof MainActivity);
        assertEquals(Launcher.drawerItems(online), Launcher.drawerItems(offline));
    }

    /**
     * App 1056 uses keywords, so the search offers keywords: "partners" tags one article.
     */
    @Test
    public void searchSuggestionOpensItsArticle() throws Exception {
        Activity main = launchToMain();
        Launcher.idle();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SyrerioSearchView searchView = (SyrerioSearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        SearchView.SearchAutoComplete input = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // The suggestion adapter sits on the search view's auto-complete field; with keywords in
        // use, its items are SearchKeywordItem.
        SearchSuggestionAdapter<?> adapter = (SearchSuggestionAdapter<?>) input.getAdapter();
        // The loop keeps the last index whose keyword is partners.
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SearchKeywordItem) adapter.getItem(i)).getKeyword().equals("partners")) {
                position = i;
            }
        }
        // A ListView over the same adapter is passed as the parent of the click, as the drop-down
        // would be.
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(adapter);
        // The position doubles as the row id.
        searchView.onItemClick(dropDown, null, position, position);
        Launcher.idle();

        // Picking the keyword both switches main_content to ArticlesFragment and starts
        // ArticlePageActivity for the tagged article.
        assertEquals("ArticlesFragment", shownFragment(main).getClass().getSimpleName());
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cz.syrerio.app.view.activity.ArticlePageActivity", article.getComponent().getClassName());
        assertEquals(TestServer.ARTICLE_NAME, ((Section) article.getSerializableExtra("section")).getName());
    }

    @Test
    public void languageChoiceRestartsInPickedLanguage() {
        // Two apps, one per language, are given as JSON; the list shows their names in this order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseLanguageActivity.class)
                .putExtra("apps", "[{\"appCode\":1056,\"language\":\"CS\",\"name\":\"Čeština\"},"
                        + "{\"appCode\":1057,\"language\":\"EN\",\"name\":\"English\"}]");
        Activity choose = Robolectric.buildActivity(ChooseLanguageActivity.class, intent).setup().get();

        ListView list = choose.findViewById(R.id.choose_language_list);
        assertEquals(Arrays.asList("Čeština", "English"), Launcher.texts(list));
        // Position 1 is English, app code 1057.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent loading = shadowOf(choose).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(1057, loading.getIntExtra("app_code", 0));
        // With FLAG_ACTIVITY_CLEAR_TASK set, the restarted loading screen replaces the task
        // instead of stacking on it.
        assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(choose.isFinishing());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(choose);
        // The picked app code is saved, and the application's configuration is switched to the
        // picked language.
        assertEquals(1057, prefs.getAppCode());
        Configuration configuration = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        assertEquals("en", configuration.getLocales().get(0).getLanguage());
    }
}
