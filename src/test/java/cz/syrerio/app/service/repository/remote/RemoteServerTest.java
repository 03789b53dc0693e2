/*
 * Calls AppManagerRemoteRepo and LoginInteractor against the shared TestServer, which @Before
 * starts or reuses, and checks their answers. The app data of the known code must list every
 * expected kind of section, and an unknown code must fail with HTTP 404. Login runs once with a
 * wrong password and once with the right one, and both answers are collected by idling the main
 * looper.
 */
package cz.syrerio.app.service.repository.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.testutil.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

/**
 * The remote calls against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {

    @Before
    public void startServer() throws Exception {
        // The returned TestServer is never closed, and its close does nothing in any case, so the
        // server stays up for later tests.
        TestServer.start();
    }

    @Test
    public void appDataOfKnownCodeIsTheStoredAppAndUnknownCodeFails() {
        // blockingFirst waits on the calling thread for the first emission. The null and -1
        // arguments are passed as they stand.
        AppData app = new AppManagerRemoteRepo().getAppData(TestServer.APP_ID, null, -1).blockingFirst().data;
        assertNotNull(app);
        assertEquals(TestServer.APP_ID, app.getId());
        assertEquals(TestServer.APP_NAME, app.getName());
        List<String> codes = new ArrayList<>();
        for (Section section : app.getSections()) {
            assertNotNull(section.getImages());
            // A custom section is named by its code and any other by its type, so the list mixes
            // both kinds of name.
            codes.add(section.getType().equals("custom") ? section.getCode() : section.getType());
        }
        // containsAll ignores order and any extra sections, and the printed list becomes the
        // failure message.
        assertTrue(codes.toString(), codes.containsAll(List.of("page", "articles", "favorites", "link", "gallery",
                "form", "rss", "qr", "vouchers", "discountCard", "seniorpas-card", "seniorpas-branches", "seniorpas-izs")));

        // LoadingPresenter takes an error for an unknown app to its first-run failure path.
        try {
            // blockingFirst throws the Retrofit HttpException instead of returning, so reaching
            // fail means the server answered the unknown code.
            new AppManagerRemoteRepo().getAppData(TestServer.UNKNOWN_APP_ID, null, -1).blockingFirst();
            fail("unknown app code answered");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }

    @Test
    public void loginWithWrongPasswordFails() throws InterruptedException {
        List<Object[]> results = new ArrayList<>();
        // Each callback adds one entry: three values on success, only the throwable on error, so
        // the entry's length later tells which callback ran.
        LoginInteractor.OnLoginListener listener = new LoginInteractor.OnLoginListener() {
            @Override
            public void onSuccess(String email, String password, ApiResponse<AppUser> response) {
                // Success answers must arrive on the main looper, which the polling loop below
                // idles so they can run.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(new Object[]{email, password, response});
            }

            @Override
            public void onError(Throwable e) {
                results.add(new Object[]{e});
            }
        };
        LoginInteractor interactor = new LoginInteractor();
        interactor.login(TestServer.LOGIN_APP_ID, TestServer.EMAIL, "wrong", listener);
        interactor.login(TestServer.LOGIN_APP_ID, TestServer.EMAIL, TestServer.PASSWORD, listener);
        // Polls for up to 10 s and idles the main looper on each pass. Both answers must arrive,
        // in either order.
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, results.size());

        for (Object[] result : results) {
            // A wrong password still arrives through onSuccess with success false, not through
            // onError.
            assertEquals(3, result.length);
            @SuppressWarnings("unchecked")
            ApiResponse<AppUser> response = (ApiResponse<AppUser>) result[2];
            // The answers are told apart by the password they carry, since the two calls may
            // complete in either order.
            if ("wrong".equals(result[1])) {
                assertFalse(response.success);
                assertEquals("Wrong email or password.", response.error);
            } else {
                assertTrue(response.success);
                assertEquals(TestServer.EMAIL, response.data.getEmail());
            }
        }
    }
}
