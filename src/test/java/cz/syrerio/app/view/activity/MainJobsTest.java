package cz.syrerio.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;
import cz.syrerio.app.view.view.SyrerioSearchView;
import cz.syrerio.seniorpas.IntroActivity;
import cz.syrerio.seniorpas.Launcher;
import cz.syrerio.seniorpas.fragment.CardFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J01-J04 as the app runs them: from the launcher, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private static final long TIMEOUT = 30000;

    private Launcher.Host mHost;

    @Before
    public void setUp() {
        mHost = new Launcher.Host(false);
    }

    private Activity launch() {
        return mHost.start(new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), cz.syrerio.seniorpas.MainActivity.class.getName()));
    }

    private static void storeVerifiedCard(Date validTo) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setVerifiedKey("verified");
        prefs.setSeniorPasData(new SeniorPasData(TestServer.CARD_NUMBER, "Jana Nováková", 1950, TestServer.REGION_ID, "Region", validTo));
    }

    private Activity launchToMain() throws Exception {
        TestServer.start();
        storeVerifiedCard(new Date(System.currentTimeMillis() + 86400000L));
        launch();
        Activity main = mHost.runUntil(TIMEOUT, a -> a instanceof MainActivity && !Launcher.drawerItems(a).isEmpty());
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return main;
    }

    private static Fragment shownFragment(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Taps the drawer row with the given name.
     */
    private static void pickDrawerItem(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.material_drawer_recycler_view);
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        int position = 0;
        while (!(adapter.getItem(position) instanceof Nameable)
                || !name.equals(String.valueOf(((Nameable<?>) adapter.getItem(position)).getName().getText()))) {
            position++;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherLoadsAndRoutesToIntroWithoutCard() throws Exception {
        TestServer.start();
        launch();

        Activity loading = mHost.runUntil(TIMEOUT, a -> a instanceof LoadingActivity);
        assertTrue(loading instanceof LoadingActivity);
        assertEquals(TestServer.APP_ID, loading.getIntent().getIntExtra("app_code", 0));

        // App 1056 has the seniorpas intro: without a verified card the card check comes next.
        Activity next = mHost.runUntil(TIMEOUT, a -> !(a instanceof LoadingActivity));
        assertTrue(String.valueOf(next), next instanceof IntroActivity);
        assertNotNull(next.getIntent().getSerializableExtra("app_data"));
    }

    @Test
    public void storedCardOpensMainScreenWithDrawerOfApp() throws Exception {
        Activity main = launchToMain();

        List<String> items = new ArrayList<>(TestServer.DRAWER_ITEMS);
        items.addAll(Arrays.asList("Vouchers", "About the app"));
        assertEquals(items, Launcher.drawerItems(main));
        assertEquals(TestServer.APP_NAME, ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        // The first section opens at once, under the app's intro dialog.
        assertNotNull(shownFragment(main));
        DialogFragment intro = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertTrue(Launcher.texts(intro.getDialog().getWindow().getDecorView()).contains("Welcome to SeniorPas."));
    }

    @Test
    public void drawerPickOpensSectionFragmentAndCustomSection() throws Exception {
        Activity main = launchToMain();

        pickDrawerItem(main, TestServer.PAGE_SECTION_NAME);
        assertEquals("PageFragment", shownFragment(main).getClass().getSimpleName());

        pickDrawerItem(main, TestServer.CARD_SECTION_NAME);
        assertTrue(shownFragment(main) instanceof CardFragment);

        pickDrawerItem(main, "Vouchers");
        assertEquals("VouchersFragment", shownFragment(main).getClass().getSimpleName());

        pickDrawerItem(main, "Gallery");
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((List<?>) gallery.getSerializableExtra(ImagePagerActivity.EXTRA_IMAGES)).size());
    }

    @Test
    public void firstRunWithServerDownShowsFailureDialog() throws Exception {
        TestServer.stop();
        launch();
        Activity loading = mHost.runUntil(TIMEOUT, a -> a instanceof LoadingActivity
                && ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("fragment_dialog") != null);

        DialogFragment dialog = (DialogFragment) ((FragmentActivity) loading).getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertNotNull(dialog);
        assertTrue(Launcher.texts(dialog.getDialog().getWindow().getDecorView())
                .contains(loading.getString(R.string.app_data_download_failed_error)));

        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loading.isFinishing());
        assertEquals(-1, SharedPreferencesManager.getInstance(loading).getAppCode());
    }

    @Test
    public void offlineStartOpensStoredApp() throws Exception {
        Activity online = launchToMain();
        TestServer.stop();
        launch();
        Activity offline = mHost.runUntil(TIMEOUT, a -> a instanceof MainActivity && a != online);
        assertTrue(offline != online && offline instanceof MainActivity);
        assertEquals(Launcher.drawerItems(online), Launcher.drawerItems(offline));
    }

    /**
     * App 1056 uses keywords, so the search offers keywords: "partners" tags one article.
     */
    @Test
    public void searchSuggestionOpensItsArticle() throws Exception {
        Activity main = launchToMain();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SyrerioSearchView searchView = (SyrerioSearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        SearchView.SearchAutoComplete input = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        SearchSuggestionAdapter<?> adapter = (SearchSuggestionAdapter<?>) input.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SearchKeywordItem) adapter.getItem(i)).getKeyword().equals("partners")) {
                position = i;
            }
        }
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(adapter);
        searchView.onItemClick(dropDown, null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("ArticlesFragment", shownFragment(main).getClass().getSimpleName());
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cz.syrerio.app.view.activity.ArticlePageActivity", article.getComponent().getClassName());
        assertEquals(TestServer.ARTICLE_NAME, ((Section) article.getSerializableExtra("section")).getName());
    }

    @Test
    public void languageChoiceRestartsInPickedLanguage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseLanguageActivity.class)
                .putExtra("apps", "[{\"appCode\":1056,\"language\":\"CS\",\"name\":\"Čeština\"},"
                        + "{\"appCode\":1057,\"language\":\"EN\",\"name\":\"English\"}]");
        Activity choose = Robolectric.buildActivity(ChooseLanguageActivity.class, intent).setup().get();

        ListView list = choose.findViewById(R.id.choose_language_list);
        assertEquals(Arrays.asList("Čeština", "English"), Launcher.texts(list));
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent loading = shadowOf(choose).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(1057, loading.getIntExtra("app_code", 0));
        assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(choose.isFinishing());
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(choose);
        assertEquals(1057, prefs.getAppCode());
        Configuration configuration = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        assertEquals("en", configuration.getLocales().get(0).getLanguage());
    }
}
