package cz.syrerio.seniorpas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.gson.Gson;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasDiscount;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasLocation;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.testutil.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rules the branch list rests on: the filters (district, categories, text without regard to
 * case and diacritics), the sort by distance, and the region cache that is used until validTo
 * and falls back to a stale copy when the server cannot be reached; the IZS list shares the sort
 * and the error. The list screens are started with the extras the search forms pass.
 */
@RunWith(RobolectricTestRunner.class)
public class SeniorPasRulesTest extends SeniorPasJobs {
    private static final Gson GSON = new Gson();
    private final Theme theme = GSON.fromJson("{\"headerColor\":\"#1565C0\",\"headerTextColor\":\"#FFFFFF\","
            + "\"menuColor\":\"#FFFFFF\",\"contentColor\":\"#FFFFFF\",\"banners\":[]}", Theme.class);
    private final Section section = GSON.fromJson("{\"id\":9,\"name\":\"Branches\",\"type\":\"custom\","
            + "\"code\":\"seniorpas-branches\",\"showHeader\":true}", Section.class);
    private LocalDB db;

    @Before
    public void openDb() {
        db = Room.databaseBuilder(app(), LocalDB.class, "database_app").allowMainThreadQueries().build();
    }

    @After
    public void closeDb() {
        db.close();
    }

    private static SeniorPasBranch branch(String name, String description, int district, int category, Double lat, Double lon) {
        return new SeniorPasBranch(name.hashCode(), name, description, "Street 1", "Brno", "60200", "123456789",
                null, null, district, category, lat == null ? null : new SeniorPasLocation(lat, lon),
                new ArrayList<>(Collections.singletonList(new SeniorPasDiscount(10f, "on all goods"))));
    }

    private void cache(int region, long validFor, SeniorPasBranch... branches) {
        db.seniorPasBranchesDao().insert(new SeniorPasBranches(region, new ArrayList<>(Arrays.asList(branches)),
                new Date(System.currentTimeMillis() + validFor)));
    }

    /**
     * Starts the list screen as the search form does and returns it once it has loaded.
     */
    private Activity search(int region, String text, int district, Integer category, Location location) throws Exception {
        Intent intent = new Intent(app(), BranchesActivity.class)
                .putExtra("theme", theme).putExtra("section", section).putExtra("search_name", text)
                .putExtra("region_id", region).putExtra("district_id", district)
                .putExtra("categories", category == null ? new ArrayList<Integer>() : new ArrayList<>(Collections.singletonList(category)))
                .putExtra("location", location);
        Activity list = Robolectric.buildActivity(BranchesActivity.class, intent).setup().get();
        waitFor(v -> list.findViewById(R.id.branches_progress) != null
                && list.findViewById(R.id.branches_progress).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Starts the IZS list screen as the IZS search does and returns it once it has loaded.
     */
    private Activity izs(int region, Location location) throws Exception {
        Activity list = Robolectric.buildActivity(IZSActivity.class, new Intent(app(), IZSActivity.class).putExtra("theme", theme)
                .putExtra("section", section).putExtra("region_id", region).putExtra("location", location)).setup().get();
        waitFor(v -> list.findViewById(R.id.izs_progress).getVisibility() == View.GONE);
        return list;
    }

    private static boolean errorShown(Activity activity) {
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(Activity list) {
        return rows(list.findViewById(R.id.branches_list)).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
    }

    @Test
    public void filtersThenSortsByDistanceNearestFirst() throws Exception {
        cache(50, 3600000L,
                branch("Lékárna Daleko", null, 1, 1, 49.30, 16.70),
                branch("Kavárna", "káva", 1, 2, 49.20, 16.60),
                branch("Lékárna Jih", null, 2, 1, 49.20, 16.60),
                branch("Lékárna bez polohy", null, 1, 1, null, null),
                branch("Obchod", "Výdejna léků, LÉKÁRNA", 1, 1, 49.22, 16.62),
                branch("Lékárna Blízko", null, 1, 1, 49.20, 16.60));
        Location here = new Location("gps");
        here.setLatitude(49.195);
        here.setLongitude(16.600);

        // District 1, category 1 and the text "lekarna" in any case and without diacritics, in
        // name or description; nearest first, the one without a location last.
        Activity list = search(50, "LEKARNA", 1, 1, here);
        assertEquals(Arrays.asList("Lékárna Blízko", "Obchod", "Lékárna Daleko", "Lékárna bez polohy"), names(list));
        List<String> rows = rows(list.findViewById(R.id.branches_list));
        assertTrue(rows.get(0), rows.get(0).endsWith(" | 10% | 0.6 km"));
        assertFalse(rows.get(3), rows.get(3).contains("km"));

        // No filter: every branch; nothing matching: the info text.
        assertEquals(6, names(search(50, "", 0, null, null)).size());
        Activity none = search(50, "nothing like this", 0, null, here);
        assertEquals(View.VISIBLE, none.findViewById(R.id.branches_info_text).getVisibility());
    }

    /**
     * The network is the host's part: with it down every request to the server fails.
     */
    private static void network(boolean up) throws Exception {
        Field client = ApiClient.class.getDeclaredField("sRetrofit");
        client.setAccessible(true);
        client.set(null, up ? null : new Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build());
    }

    @Test
    public void regionCacheServesUntilValidToAndStaleCopyCoversServerFailure() throws Exception {
        int region = TestServer.REGION_ID;
        try (TestServer server = TestServer.start()) {
            // A valid copy is shown as it is, without the server's list.
            cache(region, 3600000L, branch("Cached branch", null, 1, 1, null, null));
            assertEquals(Collections.singletonList("Cached branch"), names(search(region, "", 0, null, null)));

            // Expired and the server out of reach: the stale copy; no copy at all: the error.
            cache(region, -1000L, branch("Stale branch", null, 1, 1, null, null));
            network(false);
            assertEquals(Collections.singletonList("Stale branch"), names(search(region, "", 0, null, null)));
            assertTrue(errorShown(search(region + 1000, "", 0, null, null)));
            network(true);
            // A region the server does not know: its unsuccessful answer shows the error too.
            assertTrue(errorShown(search(region + 1000, "", 0, null, null)));
            assertTrue(errorShown(izs(region + 1000, null)));

            // Expired with the server in reach: the server's list, stored again with a new validTo.
            List<String> fresh = names(search(region, "", 0, null, null));
            assertFalse(fresh.isEmpty());
            assertFalse(fresh.contains("Stale branch"));
            waitFor(v -> db.seniorPasBranchesDao().get(region).getValidTo().after(new Date()));
        } finally {
            network(true);
        }
    }

    @Test
    public void longListsWithManyEntriesWithoutPositionSortThemLast() throws Exception {
        Location here = new Location("gps");
        here.setLatitude(49.195);
        here.setLongitude(16.600);
        SeniorPasBranch[] branches = new SeniorPasBranch[32];
        ArrayList<SeniorPasIZS> sites = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            branches[i] = branch("Branch " + i, null, 1, 1, i % 2 == 0 ? null : 49.2 + i / 1000.0, 16.6);
            sites.add(new SeniorPasIZS(i, "police", "IZS " + i, "Street 1", "Brno", "60200", "---", "---", i % 2 == 0 ? 0f : 49.2f + i / 1000f, 16.6f));
        }
        cache(60, 3600000L, branches);
        db.seniorPasIZSDao().insert(new SeniorPasIZSList(60, sites, new Date(System.currentTimeMillis() + 3600000L)));
        List<String> rows = rows(search(60, "", 0, null, here).findViewById(R.id.branches_list));
        for (List<String> list : Arrays.asList(rows, rows(izs(60, here).findViewById(R.id.izs_list)))) {
            assertEquals(32, list.size());
            assertTrue(list.get(15), list.get(15).endsWith(" km"));
            assertFalse(list.get(16), list.get(16).contains("km"));
        }
    }
}
