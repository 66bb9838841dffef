package com.wellevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.Configuration;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.PushApi;
import stubserver.ReplacementServer;

/**
 * The host's part for the SDK's tests: the replacement push server on 127.0.0.1 with
 * {@code local.server} pointing at it, a device with a validated network, and waiting for the SDK's
 * background work (its thread pool, WorkManager and the main looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestBase {

    protected static ReplacementServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null)
            server = ReplacementServer.start(0);
        System.setProperty("local.server", server.baseUrl());
    }

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As Android does when the app's process starts: the process is named after the package,
        // and WorkManager starts with the configuration that the app (NBApplication) gives it.
        app.getApplicationInfo().processName = app.getPackageName();
        WorkManager.initialize(app, new Configuration.Builder().build());
        // A device on a connected, validated Wi-Fi network.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() throws Exception {
        if (WelleVik.isInitialized())
            WelleVik.uninitialize();
        // WorkManager and androidx.startup keep themselves in static fields, which a new process
        // would not have: let the next test's app start them again.
        WorkManagerImpl.setDelegate(null);
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(AppInitializer.class, "sInstance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Initializes the SDK with the replacement server's application and waits for its device. */
    protected PushApi.Device initialize() {
        PushApi.App demo = server.push().apps().values().iterator().next();
        WelleVik.initialize(app, demo.key, demo.apiKey);
        await("device registration", () -> WelleVik.getDeviceKey() != null
                && server.push().devices().containsKey(WelleVik.getDeviceKey()));
        return device();
    }

    protected PushApi.Device device() {
        return server.push().devices().get(WelleVik.getDeviceKey());
    }

    /** Runs the main looper until the condition holds, as the SDK's threads and WorkManager go on. */
    protected static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the unique sync work of that name has finished, and returns its state. */
    protected WorkInfo.State awaitSync(String name) {
        AtomicReference<WorkInfo.State> state = new AtomicReference<>();
        await("sync " + name, () -> {
            try {
                List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
                state.set(infos.isEmpty() ? null : infos.get(0).getState());
                return state.get() != null && state.get().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return state.get();
    }

    /** A callback whose outcome a test waits for. */
    protected static class Outcome<T> implements Callback, ResultCallback<T> {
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

        T get() {
            await("callback", () -> done);
            if (error != null)
                throw new AssertionError("Failed: " + error.getMessage(), error);
            return value;
        }

        WelleVikError failure() {
            await("callback", () -> done);
            return error;
        }
    }
}
