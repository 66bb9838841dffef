package gr.melmeria.melmeriaApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ReplacementServer;

/**
 * The host's part for the app's tests: the replacement server on 127.0.0.1 with local.server
 * pointing at it, the app started from its manifest as StartApp starts it, and waiting on the main
 * looper while the app's background work runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null)
            server = ReplacementServer.start(0);
        System.setProperty("local.server", server.baseUrl());
    }

    /** Starts the app from its launcher and returns the activities that opened, the last one settled. */
    protected static List<Activity> launch() throws Exception {
        return StartApp.run(1500);
    }

    /** Runs the main looper, in step with the clock, until the condition holds or ten seconds pass. */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }
}
