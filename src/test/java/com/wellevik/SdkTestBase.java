/*
 * Provides the shared base for the SDK's integration tests. A single ReplacementServer lives for
 * the whole JVM; every test class points local.server at it and starts from a stopped SDK, and
 * every test stops the SDK and clears WorkManager's statics when it ends. Each test therefore sees
 * a fresh app start, while the server's records persist across tests and classes. await is the
 * polling loop that every wait in the tests goes through. awaitSync builds on it to wait for
 * WorkManager runs, and Outcome turns the SDK's callbacks into blocking waits.
 */
package com.wellevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.wellevik.exceptions.WelleVikError;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.PushApi;
import stubserver.ReplacementServer;

/**
 * The host's part for the SDK's tests: the replacement push server on 127.0.0.1 with
 * {@code local.server} pointing at it, the app (whose start initializes the SDK) on a device with a
 * validated network, and waiting for the SDK's background work (its thread pool, WorkManager and
 * the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static and started only once, so all test classes in the JVM share one server and what it
     * records. Tests that change its settings restore them.
     */
    protected static ReplacementServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null)
            server = ReplacementServer.start(0);
        // Set for every class before any test initializes the SDK, so the SDK's requests reach
        // this server.
        System.setProperty("local.server", server.baseUrl());
        // A test class before this one may have left the SDK and WorkManager running.
        stopSdkAndWorkManager();
    }

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device on a connected, validated Wi-Fi network.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active NetworkInfo reports connected Wi-Fi for code that checks connectivity the old
        // way.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network, so code that asks for INTERNET and
        // VALIDATED sees them too.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() throws Exception {
        stopSdkAndWorkManager();
    }

    private static void stopSdkAndWorkManager() throws Exception {
        // Guarded because the SDK may already be uninitialized, for example at the first class's
        // start.
        if (WelleVik.isInitialized())
            WelleVik.uninitialize();
        // WorkManager keeps itself in static fields, which a new process would not have: let the
        // next test's app start it again.
        WorkManagerImpl.setDelegate(null);
        // Clearing both the delegate and sDefaultInstance makes the next WorkManager.getInstance
        // build a new instance bound to the next test's app.
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
    }

    /**
     * Nulls a static field by reflection. It throws NoSuchFieldException if the class has no field
     * of that name.
     */
    protected static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The SDK as the app's start left it (initialized, with the manifest's keys); waits for its device. */
    protected PushApi.Device initialize() {
        // The wait needs both a local device key and a matching entry on the server, so the
        // returned Device is the server-side record of this registration.
        WelleVik.initialize(app);
        await("device registration", () -> WelleVik.getDeviceKey() != null
                && server.push().devices().containsKey(WelleVik.getDeviceKey()));
        return device();
    }

    /**
     * The server's record for the current device key, or null if that key is not registered.
     */
    protected PushApi.Device device() {
        return server.push().devices().get(WelleVik.getDeviceKey());
    }

    /** Runs the main looper and its clock until the condition holds, as the SDK's threads and WorkManager go on. */
    protected static void await(String what, BooleanSupplier condition) {
        // Counted in real time (the sandbox's clocks are Robolectric's): about a minute at most.
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            // The condition is checked before the limit, and waited grows by 20 per pass. The
            // error is therefore thrown on the 3001st pass, after about 60 s of sleeping plus the
            // time spent idling. Each pass also moves Robolectric's clock by 500 ms, so the
            // longest wait spans about 1500 s of simulated time.
            if (waited > 60000)
                throw new AssertionError("Timed out waiting for " + what);
            // The clock goes on too, so that work WorkManager put off (a retry) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Holds the ids of runs already returned, so that repeated calls for the same unique work, as
     * in unchangedChannelsAnswer304AndAreKept, each wait for a newer run.
     */
    private final Set<UUID> mSeenWork = new HashSet<>();

    /** Waits until a run of the unique sync work of that name, not seen before, has finished. */
    protected WorkInfo.State awaitSync(String name) {
        AtomicReference<WorkInfo> finished = new AtomicReference<>();
        await("sync " + name, () -> {
            try {
                // If several finished runs are not yet seen, the last one in WorkManager's list is
                // kept. A failure of the future becomes an AssertionError.
                for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get())
                    if (info.getState().isFinished() && !mSeenWork.contains(info.getId()))
                        finished.set(info);
                return finished.get() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        mSeenWork.add(finished.get().getId());
        // Returns the terminal state, so a test can tell SUCCEEDED from FAILED or CANCELLED.
        return finished.get().getState();
    }

    /** A callback whose outcome a test waits for. */
    protected static class Outcome<T> implements Callback, ResultCallback<T> {
        /**
         * done is set after value or error, and all three fields are volatile. A thread that sees
         * done as true therefore also sees the result. Other tests read done directly.
         */
        volatile boolean done;
        volatile T value;
        volatile WelleVikError error;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(WelleVikError e) {
            error = e;
            done = true;
        }

        /**
         * Waits through await, so the looper keeps running. Any reported failure is turned into an
         * AssertionError that carries the SDK's error.
         */
        T get() {
            await("callback", () -> done);
            if (error != null)
                throw new AssertionError("Failed: " + error.getMessage(), error);
            return value;
        }

        /**
         * For tests that expect a failure: it waits the same way and returns the error, or null if
         * the call succeeded.
         */
        WelleVikError failure() {
            await("callback", () -> done);
            return error;
        }
    }
}
