package cz.syrerio.app.content;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.testutil.TestServer;
import cz.syrerio.seniorpas.Launcher;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * Runs the content sections as the app reaches them: the launcher, then the main screen's drawer,
 * against the server stand-in.
 */
abstract class ContentJobs {
    static final long TIMEOUT = Launcher.TIMEOUT;

    TestServer server;
    Launcher.Host host;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        host = new Launcher.Host(false);
        // The device plays the section audio; the host only tells its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    static Section section(Activity main, String type) {
        for (Section section : Launcher.appData(main).getSections()) {
            if (section.getType().equals(type)) {
                return section;
            }
        }
        throw new AssertionError("no section of type " + type);
    }

    static Fragment pickSection(Activity main, String type) {
        return Launcher.pick(main, section(main, type).getName());
    }

    /**
     * Runs the main looper (the requests run on their own threads) until the condition holds.
     */
    static void waitFor(Predicate<Void> condition) throws InterruptedException {
        // Delayed messages (image loads batch theirs) are due only as the clock moves on.
        Launcher.waitFor(TIMEOUT, Duration.ofMillis(50), condition);
    }

    /**
     * A tap where the finger does not move.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Launcher.idle();
    }
}
