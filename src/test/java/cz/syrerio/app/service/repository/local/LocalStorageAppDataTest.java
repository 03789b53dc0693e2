/*
 * Stores AppData through AppDataLocalRepo over a Room database and reads it back, checking where
 * each app id ends up. A normal id such as 1056 goes to Room and leaves no appData<id> file in the
 * files folder. An id listed in AppConst.LARGE_APPS, such as 1044, goes to that file and has no
 * name in Room. roundTrip drives both paths through the same placeholder-then-real sequence, and
 * onIo, shared with the cache tests, moves blocking Room calls off the test thread. Each test
 * opens the database in setUp and closes it in tearDown.
 */
package cz.syrerio.app.service.repository.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.presenter.LoadingPresenter;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.utils.AppConst;
import cz.syrerio.app.utils.SharedPreferencesManager;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * AppData kept on the device as LoadingPresenter keeps it: in Room for most apps, in a serialized
 * file for the large apps (AppConst.LARGE_APPS), read back equal.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageAppDataTest {
    /** An app with one section of each kind of content and every nested object set. */
    private static final String APP_JSON = "{'id':%d,'name':'Senior','menuType':1,'menuColumns':2,"
            + "'headerColor':'#123456','onlyLogo':false,'loginUrls':['a'],'pinCode':'h',"
            + "'appUserReferralId':7,'dialog':{'text':'Hi','buttonText':'OK'},"
            + "'advertisement':{'id':1,'image':'ad.png','position':'top','visibility':true,'duration':5},"
            + "'banners':[{'id':2,'image':'b.png','position':'bottom','visibility':true}],"
            + "'notificationRegions':[{'regionId':3,'regionName':'Praha'}],"
            + "'appUser':{'id':9,'email':'a@b.cz','discount':10,'active':true,'nearbyUsers':[]},"
            + "'registerData':{'email':true,'emailRequired':true},"
            + "'sections':[{'id':11,'name':'Page','type':'page','order':1,'visibility':true,'regionId':3,"
            + "'hideImages':0,'favorites':false,"
            + "'texts':[{'id':1,'sectionId':11,'articleId':0,'content':'<p>x</p>','order':1}],"
            + "'images':[{'id':2,'sectionId':11,'articleId':0,'content':'i.png','order':2}],"
            + "'videos':[{'id':3,'sectionId':11,'articleId':0,'content':'v','order':3}],"
            + "'fields':[{'id':4,'type':'text','name':'N','required':true,'order':1}],"
            + "'fieldItems':[{'id':5,'fieldId':4,'name':'I','order':1}],"
            + "'articles':[{'id':21,'sectionId':11,'customId':0,'name':'A','type':'page','keywords':['k'],"
            + "'link':'','visibility':true,'hideImages':0,'externalLink':false,'order':1,"
            + "'articles':[]}]}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalDB localDB;
    private AppDataLocalRepo repo;

    @Before
    public void setUp() {
        // As LoadingActivity builds it.
        localDB = Room.databaseBuilder(context, LocalDB.class, "database_app")
                .fallbackToDestructiveMigration().build();
        // The repo gets both the context and the DAO, so this one repo serves both storage paths,
        // which it chooses by app id.
        repo = new AppDataLocalRepo(context, localDB.appDataDao());
    }

    @After
    public void tearDown() {
        localDB.close();
    }

    /**
     * %d in APP_JSON takes the id, so appData(1044) and appData(1045) differ only in id, and two
     * calls with one id give objects that compare equal, which the read-back checks rely on.
     */
    private static AppData appData(int id) {
        return SyrerioApp.getGson().fromJson(String.format(APP_JSON, id), AppData.class);
    }

    /** Room refuses the main thread, so storage calls run on another, as in the app. */
    static <T> T onIo(Callable<T> call) throws Exception {
        // A new single-thread executor is made for each call. get() waits for the result and
        // rethrows a failure inside an ExecutionException, and shutdown in finally lets the thread
        // end whether the call succeeds or fails.
        ExecutorService io = Executors.newSingleThreadExecutor();
        try {
            return io.submit(call).get();
        } finally {
            io.shutdown();
        }
    }

    /**
     * As LoadingPresenter does: a placeholder (name "") first, then the server's data in its place.
     */
    private void roundTrip(AppData appData) throws Exception {
        int id = appData.getId();
        // The id must be absent at the start, so roundTrip is called once per id on each fresh
        // database.
        assertFalse(onIo(() -> repo.appDataExist(id)));
        onIo(() -> { repo.addAppData(new AppData(id)); return null; });
        assertTrue(onIo(() -> repo.appDataExist(id)));
        // The placeholder reads back with an empty name. getAppData is subscribed on the io
        // scheduler because Room rejects the main thread.
        assertEquals("", repo.getAppData(id).subscribeOn(Schedulers.io()).blockingFirst().getName());

        // Adding the full data under the same id replaces the placeholder rather than failing or
        // keeping both.
        onIo(() -> { repo.addAppData(appData); return null; });
        AppData read = repo.getAppData(id).subscribeOn(Schedulers.io()).blockingFirst();
        // Whole-object equality plus three nested fields check that the lists inside sections and
        // regions survive, not just the top level.
        assertEquals(appData, read);
        assertEquals("Praha", read.getNotificationRegions().get(0).getRegionName());
        assertEquals("i.png", read.getSections().get(0).getImages().get(0).getContent());
        assertEquals(7, (int) read.getAppUserReferralId());
    }

    @Test
    public void appDataRoundTripsThroughRoom() throws Exception {
        roundTrip(appData(1056));
        // 1056 is not a large app, so nothing is written to appData1056.
        assertFalse(new File(context.getFilesDir(), "appData1056").exists());
    }

    @Test
    public void largeAppRoundTripsThroughTheSerializedFile() throws Exception {
        roundTrip(appData(1044));
        // For a large app the data lives only in appData1044, and Room holds no name for it.
        assertTrue(new File(context.getFilesDir(), "appData1044").exists());
        assertNull(onIo(() -> localDB.appDataDao().getName(1044)));
    }

    @Test
    public void largeAppsKeepTheirOwnData() throws Exception {
        // 1045 joins the static LARGE_APPS list for this test only. finally removes it by value
        // (Integer.valueOf, not the remove(int) index overload) so that later tests see the list
        // unchanged.
        AppConst.LARGE_APPS.add(1045);
        try {
            // These calls run directly on the test thread, with no onIo.
            repo.addAppData(appData(1044));
            assertFalse(repo.appDataExist(1045));
            repo.addAppData(appData(1045));
            // Writing 1045 must not overwrite the data of 1044, so the two large ids must map to
            // separate stores.
            assertEquals(appData(1044), repo.getAppData(1044).blockingFirst());
        } finally {
            AppConst.LARGE_APPS.remove(Integer.valueOf(1045));
        }
    }

    /** LoadingActivity gone and its presenter collected before the stored-data check ends. */
    @Test
    public void checkForACollectedLoadingPresenterEndsQuietly() {
        // AsyncTasks run inline on the calling thread, so the stored-data check starts inside
        // run().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The presenter gets null as its first argument and is not kept in a variable, so nothing
        // in the test holds it after run returns.
        new LoadingPresenter(null, SharedPreferencesManager.getInstance(context), localDB,
                context.getFilesDir(), context).run(1044, null);
        // A garbage collection before idling the main looper lets the presenter be collected
        // before any posted work runs. The test passes if that work throws nothing.
        System.gc();
        shadowOf(context.getMainLooper()).idle();
    }
}
