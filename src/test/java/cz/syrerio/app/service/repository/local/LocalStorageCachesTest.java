/*
 * Writes one object of each region cache kind through the DAOs of LocalDB and reads it back equal,
 * then drives the SeniorPas branch and IZS repos over the same DAOs. The first test covers
 * storage: all four caches are inserted and read in one onIo call, the validTo date is kept, the
 * distance is not kept, and an absent key reads as null. The second test covers the repos: an
 * empty cache surfaces as an error, a stored copy takes the region id it was stored under, and
 * storing null keeps the earlier copy. A fresh database is built in setUp and closed in tearDown.
 */
package cz.syrerio.app.service.repository.local;

import static cz.syrerio.app.service.repository.local.LocalStorageAppDataTest.onIo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranch;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranch;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasDiscount;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasLocation;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesLocalRepo;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSLocalRepo;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The region caches: the Converters and the committed *Dao_Impl classes read back what they
 * wrote, and the SeniorPas repos key a copy by region and report a missing one as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageCachesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One fixed validTo is shared by every cache object, so equality checks the date's round trip.
     */
    private final Date validTo = new Date(1_900_000_000_000L);
    private LocalDB localDB;

    @Before
    public void setUp() {
        localDB = Room.databaseBuilder(context, LocalDB.class, "database_app")
                .fallbackToDestructiveMigration().build();
    }

    @After
    public void tearDown() {
        localDB.close();
    }

    /**
     * Wraps the single item in a mutable ArrayList, the type the model constructors are given
     * here, rather than handing over the immutable singleton list.
     */
    private static <T> ArrayList<T> list(T item) {
        return new ArrayList<>(Collections.singletonList(item));
    }

    @Test
    public void everyCacheTableReadsBackWhatItWrote() throws Exception {
        SeniorPasBranch branch = new SeniorPasBranch(1, "Shop", "<b>d</b>", "Street 1", "Brno",
                "60200", "123", "a@b.cz", "web", 4, 2, new SeniorPasLocation(49.1, 16.6),
                list(new SeniorPasDiscount(10f, "ten")));
        // The distance is set before the insert so that the read-back can show it was dropped.
        branch.setDistance(3.5f);
        SeniorPasBranches branches = new SeniorPasBranches(7, list(branch), validTo);
        // Some arguments are null, so null columns must also read back as null for the equality
        // check to hold.
        SeniorPasIZSList izs = new SeniorPasIZSList(7, list(new SeniorPasIZS(1, "police", "P",
                null, "Brno", null, "158", "---", 49.1f, 16.6f)), validTo);
        RodinnePasyBranches rp = new RodinnePasyBranches("7", list(new RodinnePasyBranch(1, "R",
                null, null, null, null, null, null, 1.0, null)), validTo);
        // The JMK branches pass null for validTo, so a missing date must survive the converters
        // too.
        RodinnePasyJmkBranches jmk = new RodinnePasyJmkBranches("7", list(new RodinnePasyJmkBranch(
                1, "J", null, null, null, null, null, null, null, 2.0)), null);

        // All inserts and reads share one onIo call to keep Room off the main thread. The list
        // comes back in insert order for the single equality check.
        List<Object> read = onIo(() -> {
            localDB.seniorPasBranchesDao().insert(branches);
            localDB.seniorPasIZSDao().insert(izs);
            localDB.rodinnePasyBranchesDao().insert(rp);
            localDB.rodinnePasyJmkBranchesDao().insert(jmk);
            return List.of(localDB.seniorPasBranchesDao().get(7), localDB.seniorPasIZSDao().get(7),
                    localDB.rodinnePasyBranchesDao().get("7"), localDB.rodinnePasyJmkBranchesDao().get("7"));
        });
        // The SeniorPas caches are keyed by the int region 7, the two RodinnePasy ones by the
        // string "7".
        assertEquals(List.of(branches, izs, rp, jmk), read);
        assertEquals(validTo, ((SeniorPasBranches) read.get(0)).getValidTo());
        // The distance from the user is worked out on the device and is not cached.
        assertNull(((SeniorPasBranches) read.get(0)).getBranches().get(0).getDistance());
        // For region 8, where nothing was stored, the DAO gives null rather than an error, while
        // the repos below report a missing copy as onError.
        assertNull(onIo(() -> localDB.seniorPasBranchesDao().get(8)));
    }

    @Test
    public void seniorPasReposKeyByRegionAndFailWithoutACopy() throws Exception {
        SeniorPasBranchesLocalRepo branchesRepo = new SeniorPasBranchesLocalRepo(localDB.seniorPasBranchesDao());
        SeniorPasIZSLocalRepo izsRepo = new SeniorPasIZSLocalRepo(localDB.seniorPasIZSDao());

        // No copy yet: onError, which the fragments take as "ask the server".
        assertTrue(branchesRepo.getSeniorPasBranches(3).subscribeOn(Schedulers.io())
                .materialize().blockingFirst().isOnError());
        // materialize turns the error into a Notification item, so blockingFirst returns it
        // instead of throwing.
        assertTrue(izsRepo.getSeniorPasIZSList(3).subscribeOn(Schedulers.io())
                .materialize().blockingFirst().isOnError());

        // The server's copy is stored under the region asked for, whatever id it carries; a failed
        // answer (null) leaves the stored copy in place as the fallback.
        onIo(() -> {
            // The copy is built with id 99 but stored under region 3, and the read below expects
            // id 3, so the stored copy ends up carrying the region key as its id.
            branchesRepo.setSeniorPasBranches(3, new SeniorPasBranches(99, new ArrayList<>(), validTo));
            izsRepo.setSeniorPasIZSList(3, new SeniorPasIZSList(99, new ArrayList<>(), validTo));
            // A null answer after a stored copy is the fallback case, and the read below still
            // finds that copy.
            branchesRepo.setSeniorPasBranches(3, null);
            izsRepo.setSeniorPasIZSList(3, null);
            return null;
        });
        // Equality here covers the id, the empty branch list and validTo.
        assertEquals(new SeniorPasBranches(3, new ArrayList<>(), validTo),
                branchesRepo.getSeniorPasBranches(3).subscribeOn(Schedulers.io()).blockingFirst());
        assertEquals(new SeniorPasIZSList(3, new ArrayList<>(), validTo),
                izsRepo.getSeniorPasIZSList(3).subscribeOn(Schedulers.io()).blockingFirst());
    }
}
