/*
 * Checks the app's rules with app data composed as JSON strings instead of downloaded. section and
 * appData build the JSON and parse it with the app's shared Gson, and startMain hands the result
 * to MainActivity in its intent. The drawer is read straight from the FastAdapter behind the
 * drawer's RecyclerView. Routing is checked by calling LoadingActivity's start methods and reading
 * the intents they start. PIN and search go through the real dialogs and search view. setUp
 * creates the manifest's content providers before any activity is built, as Launcher.Host does.
 */
package cz.syrerio.app.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.service.model.SearchKeywordItem;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.ad.AdChecker;
import cz.syrerio.app.view.adapter.SearchSuggestionAdapter;
import cz.syrerio.app.view.drawer.CustomButtonDrawerItem;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;
import cz.syrerio.app.view.drawer.CustomTileDrawerItem;
import cz.syrerio.app.view.view.SyrerioSearchView;
import cz.syrerio.seniorpas.IntroActivity;
import cz.syrerio.seniorpas.Launcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the start and main screen rest on: the order of the screens after loading, the drawer
 * per menu type, the section PIN and leaving with back. App data is given here, not downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    /**
     * The hash of PIN 1234 comes from the app's own hashing, so it matches what the app compares
     * entered PINs against. It serves both as an app pinCode and as a section pinCode.
     */
    private static final String PIN_HASH = SecurityUtils.getPinCodeHash("1234");

    @Before
    public void setUp() {
        // The providers have to exist before the first activity is built in a test.
        Launcher.installProviders();
    }

    /**
     * more is spliced in just before the closing brace, so it must be empty or start with a comma.
     * visibility is always true here, so a test that needs a hidden section replaces that text
     * afterwards.
     */
    private static String section(int id, String name, String type, int order, String more) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"order\":" + order
                + ",\"visibility\":true,\"showHeader\":true,\"articles\":[],\"texts\":[],\"images\":[],\"videos\":[]"
                + more + "}";
    }

    /**
     * more follows contentTextColor and must start with a comma. A key repeated there, such as
     * menuType, appears twice in the JSON, and drawerIsBuiltPerMenuType relies on the later value
     * taking effect.
     */
    private static AppData appData(String more, String... sections) {
        return SyrerioApp.getGson().fromJson("{\"id\":1056,\"name\":\"Test app\",\"menuType\":0,"
                + "\"headerColor\":\"#1565C0\",\"headerTextColor\":\"#FFFFFF\",\"menuColor\":\"#FFFFFF\","
                + "\"menuTextColor\":\"#212121\",\"contentColor\":\"#FFFFFF\",\"contentTextColor\":\"#212121\""
                + more + ",\"sections\":[" + String.join(",", sections) + "]}", AppData.class);
    }

    /**
     * The parsed AppData goes in as a serializable extra with app code 1056. setup takes the
     * activity through create, start and resume.
     */
    private static Activity startMain(AppData appData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("app_code", 1056)
                .putExtra("app_data", appData);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<IDrawerItem<?>> drawer(Activity main) {
        FastAdapter<IDrawerItem<?>> adapter = (FastAdapter<IDrawerItem<?>>)
                ((RecyclerView) main.findViewById(R.id.material_drawer_recycler_view)).getAdapter();
        List<IDrawerItem<?>> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    private static long count(List<IDrawerItem<?>> items, Class<?> type) {
        return items.stream().filter(type::isInstance).count();
    }

    /**
     * Sections are sorted by order; hidden, other-region and logged-in-only sections are left out.
     * Menu type 0 and 1 add dividers and the Vouchers, Settings and About items; type 2 only tiles.
     */
    @Test
    public void drawerIsBuiltPerMenuType() {
        // The orders are out of id order (Map 1, Page 2), so the sort is visible. Sections 13 to
        // 15 each fail one rule: visibility false, regionId 99, or onlyLoggedIn.
        String[] sections = {
                section(11, "Page", "page", 2, ",\"code\":\"A1\""),
                section(12, "Map", "gps", 1, ",\"link\":\"geo:50,14\""),
                section(13, "Hidden", "page", 3, "").replace("\"visibility\":true", "\"visibility\":false"),
                section(14, "Other region", "page", 4, ",\"regionId\":99"),
                section(15, "Members", "page", 5, ",\"onlyLoggedIn\":true"),
                section(16, "Card", "custom", 6, ",\"code\":\"seniorpas-card\",\"customItem\":\"button\",\"bgColor\":\"#FF9800\"")};
        // These flags turn on vouchers and the About item; the variants below edit this string.
        String flags = ",\"vouchersUse\":true,\"showAboutApp\":true";

        Activity list = startMain(appData(flags, sections));
        List<IDrawerItem<?>> items = drawer(list);
        // For menu type 0, the kept sections come by order, then Vouchers, Settings and About.
        assertEquals(Arrays.asList("Map", "Page", "Card", "Vouchers", "Settings", "About the app"), Launcher.drawerItems(list));
        // Indexes count the dividers too. That puts the Card button at index 4 and a primary item
        // at index 8, and item 0 cannot be selected.
        assertEquals(6, count(items, CustomDividerDrawerItem.class));
        assertTrue(items.get(4) instanceof CustomButtonDrawerItem);
        assertFalse(items.get(0).isSelectable());
        assertTrue(items.get(8) instanceof CustomPrimaryDrawerItem);

        // Replacing vouchersUse with menuType 1 both drops Vouchers and switches to menu type 1,
        // in which two items are button items.
        Activity buttons = startMain(appData(flags.replace("\"vouchersUse\":true", "\"menuType\":1"), sections));
        assertEquals(Arrays.asList("Map", "Page", "Card", "Settings", "About the app"), Launcher.drawerItems(buttons));
        assertEquals(2, count(drawer(buttons), CustomButtonDrawerItem.class));

        // This menuType follows the base menuType 0, so type 2 applies. Only the three sections
        // remain, each as a tile.
        Activity tiles = startMain(appData(flags + ",\"menuType\":2,\"menuColumns\":3", sections));
        assertEquals(Arrays.asList("Map", "Page", "Card"), Launcher.drawerItems(tiles));
        assertEquals(3, count(drawer(tiles), CustomTileDrawerItem.class));
    }

    /**
     * After loading: an app PIN first (skipped when its hash is stored), then the intro, which the
     * seniorpas intro skips for a verified card that is still valid.
     */
    @Test
    public void routingAfterLoading() {
        // intro_class names the intro activity that LoadingActivity starts. The activity is only
        // created and started, and the test calls the routing methods itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("app_code", 1056)
                .putExtra("intro_class", IntroActivity.class);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).create().start().get();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(loading);

        AppData pinApp = appData(",\"pinCode\":\"" + PIN_HASH + "\"");
        // With an app pinCode and no stored hash, PinCodeActivity is started first.
        loading.startPinCodeActivity(pinApp);
        assertEquals(PinCodeActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // Once the stored hash equals the app's, the PIN step is skipped. This app data has no
        // customIntroPage, so MainActivity is started.
        prefs.setPinCodeHash(PIN_HASH);
        loading.startPinCodeActivity(pinApp);
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

        AppData introApp = appData(",\"customIntroPage\":\"seniorpas\"");
        loading.startIntroActivity(introApp);
        assertEquals(IntroActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // A verified key plus card data valid for one more day (now + 86400000 ms) lets the
        // seniorpas intro pass straight to MainActivity.
        prefs.setVerifiedKey("verified");
        prefs.setSeniorPasData(new SeniorPasData("1", "A", 1950, 1, "R", new Date(System.currentTimeMillis() + 86400000L)));
        loading.startIntroActivity(introApp);
        Intent main = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The app data is handed on to MainActivity.
        assertEquals(1056, ((AppData) main.getSerializableExtra("app_data")).getId());
        // The same card, expired a day ago, sends routing back to the intro.
        prefs.setSeniorPasData(new SeniorPasData("1", "A", 1950, 1, "R", new Date(System.currentTimeMillis() - 86400000L)));
        loading.startIntroActivity(introApp);
        assertEquals(IntroActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A screen asked for while loading is stopped opens when it starts again.
     */
    @Test
    public void routingWhileStoppedOpensAskedScreenOnReturn() {
        // The activity is stopped before routing is asked for, then started again.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("app_code", 1056))
                .create().start().stop();
        loading.get().startPinCodeActivity(appData(",\"pinCode\":\"" + PIN_HASH + "\""));
        loading.start();
        // After the restart, the PinCodeActivity intent asked for while stopped is found on the
        // activity.
        assertEquals(PinCodeActivity.class.getName(), shadowOf(loading.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A redirect opens its article once, not again when the main screen is recreated; banners
     * rotate in one chain however often the section's view is made.
     */
    @Test
    public void redirectOpensOnceAndBannersRotateOnce() {
        // One articles section holds article 23, Shops; the redirect extras name section 11 and
        // article 23.
        String articles = section(11, "News", "articles", 1, "").replace("\"articles\":[]", "\"articles\":["
                + "{\"id\":23,\"name\":\"Shops\",\"type\":\"page\",\"visibility\":true,\"keywords\":[],\"articles\":[]}]");
        // Two identical banners give the rotation two entries to step between.
        String banner = "{\"image\":\"b.png\",\"position\":\"bottom\",\"visibility\":true}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("app_data", appData(",\"banners\":[" + banner + "," + banner + "]", articles))
                .putExtra("redirect_section", 11).putExtra("redirect_article", 23);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Setup handles the redirect and starts the page of Shops.
        assertEquals("Shops", ((Section) shadowOf(main.get()).getNextStartedActivity().getSerializableExtra("section")).getName());
        main.recreate();
        // No new start is recorded after recreation, so the redirect is not handled twice.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Detaching and attaching the shown fragment makes its view again; the rotation must not
        // start a second chain because of it.
        main.get().getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        // AdChecker is a singleton, so the index is read from the shared instance. Five seconds of
        // looper time let one rotation step come due.
        int index = AdChecker.getInstance().getCurrentBannerIndex();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two banners: one step flips the index between 1 and 2, two steps bring it back.
        assertNotEquals(index, AdChecker.getInstance().getCurrentBannerIndex());
    }

    /**
     * A PIN-locked section opens only with the right PIN, whose hash is then kept.
     */
    @Test
    public void sectionPinIsChecked() {
        // Map, a gps section, is first in order. Section 12 is locked with the hash of 1234.
        Activity main = startMain(appData("",
                section(11, "Map", "gps", 1, ""),
                section(12, "Locked", "page", 2, ",\"pinCode\":\"" + PIN_HASH + "\"")));
        MainActivity activity = (MainActivity) main;

        enterPin(activity, "0000");
        // After the wrong PIN 0000, main_content still has no fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_content));

        enterPin(activity, "1234");
        assertEquals("PageFragment", activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass().getSimpleName());
        // The accepted hash is stored under section id 12.
        assertEquals(PIN_HASH, SharedPreferencesManager.getInstance(main).getSectionPinCodeHashes().get(12));
    }

    private static void enterPin(MainActivity activity, String pin) {
        // Opening section 12 through onSearch brings up its PIN dialog, found by the
        // fragment_dialog tag after idling.
        activity.onSearch(12, -1, null, false);
        Launcher.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_input)).setText(pin);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        // Closes what is left (the error dialog after a wrong PIN).
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        }
        // Idle again so the dismissals are committed before the next check or the next enterPin.
        Launcher.idle();
    }

    private static SyrerioSearchView searchView(Activity main) {
        // The looper is idled first so pending main-thread work has run before the toolbar menu is
        // read.
        Launcher.idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        return (SyrerioSearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /**
     * A negative position only returns the adapter, for reading the suggestions. Otherwise the row
     * at that position is clicked through a ListView over the search field's adapter, and the
     * looper is idled.
     */
    private static SearchSuggestionAdapter<?> pick(Activity main, int position) {
        SyrerioSearchView searchView = searchView(main);
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(((AutoCompleteTextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).getAdapter());
        if (position >= 0) {
            searchView.onItemClick(dropDown, null, position, position);
            Launcher.idle();
        }
        return (SearchSuggestionAdapter<?>) dropDown.getAdapter();
    }

    /**
     * Search alone offers articles (children first) and opens the picked one; with keywords the
     * keywords are offered, and a keyword of several articles lets the user pick one.
     */
    @Test
    public void searchOffersArticlesOrKeywords() {
        String articles = section(11, "News", "articles", 1, "").replace("\"articles\":[]", "\"articles\":["
                + "{\"id\":21,\"name\":\"Trips\",\"type\":\"articles\",\"visibility\":true,\"keywords\":[\"fun\"],"
                + "\"articles\":[{\"id\":22,\"name\":\"Spa\",\"type\":\"page\",\"visibility\":true,\"keywords\":[],\"articles\":[]}]},"
                + "{\"id\":23,\"name\":\"Shops\",\"type\":\"page\",\"visibility\":true,\"keywords\":[\"fun\"],\"articles\":[]}]");

        // searchUse without keywordsUse offers article suggestions.
        Activity search = startMain(appData(",\"searchUse\":true", articles));
        SearchSuggestionAdapter<?> adapter = pick(search, -1);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            offered.add(((SearchSuggestionItem) adapter.getItem(i)).getText());
        }
        // Spa, the child of Trips, is listed before Trips, and each text adds its section's name
        // in parentheses. Shops is third, so pick(search, 2) opens it.
        assertEquals(Arrays.asList("Spa (News)", "Trips (News)", "Shops (News)"), offered);
        pick(search, 2);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Shops", ((Section) page.getSerializableExtra("section")).getName());

        Activity keywords = startMain(appData(",\"searchUse\":true,\"keywordsUse\":true", articles));
        // Trips and Shops both carry the keyword fun, so it is offered first, and picking it shows
        // a choice dialog of 2 articles.
        assertEquals("fun", ((SearchKeywordItem) pick(keywords, -1).getItem(0)).getKeyword());
        pick(keywords, 0);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getCount());
        // Row 1 is Shops, whose page is then started.
        choice.getListView().performItemClick(null, 1, 1);
        Launcher.idle();
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Shops", ((Section) page.getSerializableExtra("section")).getName());
    }

    @Test
    public void backTwiceLeaves() {
        Activity main = startMain(appData("", section(11, "Map", "gps", 1, "")));
        // The first back press keeps the activity open; only the second finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
