package cz.syrerio.seniorpas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.utils.timber.ReleaseTree;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import timber.log.Timber;

/**
 * The Application is created from the manifest, as Android does, and sets up what the jobs use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startSetsUpInstanceLoggingAndServerJson() {
        assertSame(RuntimeEnvironment.getApplication(), SyrerioApp.getInstance());
        assertEquals(App.class, SyrerioApp.getInstance().getClass());
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof ReleaseTree));
        // The server's dates and lenient JSON (unquoted names) are read by the shared Gson.
        Date date = SyrerioApp.getGson().fromJson("\"2026-12-31T22:59:59Z\"", Date.class);
        assertEquals(1798757999000L, date.getTime());
        assertEquals("x", SyrerioApp.getGson().fromJson("{value: x}", Probe.class).value);
    }

    static class Probe {
        String value;
    }
}
