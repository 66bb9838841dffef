/*
 * Tests location tracking, log storage and background sync on Robolectric with the stub push
 * server. Fixes are injected through the shadow of the system location service, whose registered
 * listeners also show whether tracking is on. Logs are read back through the log manager's range
 * queries, and syncs are checked by name through awaitSync and by tag through WorkManager. A
 * reboot is imitated by clearing the controller's static instance, stopping the thread pool and
 * removing listeners before the boot broadcast is sent.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.wellevik.models.database.SdkLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.PushApi;

/** S10 to S12: location, logs and sync through WorkManager. */
public class LocationLogsSyncTest extends SdkTestBase {

    /**
     * The six sync names: each one is checked on cancel and on success, and their count sets the
     * floor for the tagged work total.
     */
    private static final String[] SYNCS = {"FETCH_APPLICATION_CHANNELS", "SYNC_SUBSCRIBED_CHANNELS",
            "TAG_SYNC_TAGS", "SYNC_DEVICE_INFO", "SYNC_PUSH_REPORTS", "SYNC_GCM_TOKEN"};

    /**
     * Robolectric's shadow of the system location service, used to inject fixes and to list the
     * registered listeners.
     */
    private ShadowLocationManager locations() {
        return shadowOf(app.getSystemService(android.location.LocationManager.class));
    }

    /** The host's part: the device reports where it is. */
    private void moveTo(double latitude, double longitude) {
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        locations().simulateLocation(here);
    }

    private void enableTracking() {
        // Granted before the enable call, so tracking starts with the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Outcome<Void> enabled = new Outcome<>();
        WelleVik.getLocationManager().enableLocationTracking(enabled);
        enabled.get();
        assertTrue(WelleVik.getLocationManager().isLocationTrackingEnabled());
    }

    @Test
    public void aNewLocationReachesTheServerAndTheListenerUntilTrackingStops() {
        PushApi.Device device = initialize();
        List<Location> heard = new CopyOnWriteArrayList<>();
        WelleVik.getLocationManager().setOnLocationChangedListener(heard::add);
        enableTracking();

        moveTo(37.9838, 23.7275);
        await("the location on the server", () -> device.locations.size() == 1);
        assertEquals(37.9838, device.locations.get(0).get("lat").getAsDouble(), 1e-4);
        assertEquals(23.7275, device.locations.get(0).get("lon").getAsDouble(), 1e-4);
        assertEquals(1, heard.size());

        Outcome<Void> disabled = new Outcome<>();
        WelleVik.getLocationManager().disableLocationTracking(disabled);
        disabled.get();
        assertFalse(WelleVik.getLocationManager().isLocationTrackingEnabled());
        moveTo(40.6401, 22.9444);
        // Still one, so the fix made after disabling never reached the listener.
        assertEquals(1, heard.size());

        await("a location log", () -> {
            Outcome<List<SdkLog>> locationLogs = new Outcome<>();
            WelleVik.getLogManager().getLocationLogsByRange(1, 100, locationLogs);
            // The log rounds to three decimals and puts longitude first: 23.7275 becomes 23.728
            // and 37.9838 becomes 37.984.
            return messages(locationLogs.get()).contains("Received new location [Lon=23.728, Lat=37.984].");
        });
    }

    @Test
    public void afterARebootTheSdkStartsAgainAndTracks() throws Exception {
        PushApi.Device device = initialize();
        enableTracking();

        // A reboot: the process ends without uninitialize, taking its listeners with it.
        clearStatic(WelleVikController.class, "sInstance");
        ThreadPool.terminateAll();
        for (LocationListener listener : locations().getLocationUpdateListeners())
            app.getSystemService(android.location.LocationManager.class).removeUpdates(listener);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await("the SDK started again", WelleVik::isInitialized);
        // A listener registered again shows that tracking resumed on its own, with no enable call
        // after the restart.
        await("tracking again", () -> !locations().getLocationUpdateListeners().isEmpty());
        moveTo(37.9838, 23.7275);
        // One location on the server means the fix made after the restart was sent, since none was
        // sent before it.
        await("the location on the server", () -> device.locations.size() == 1);
    }

    @Test
    public void logsAreStoredReadByKindAndRemoved() {
        initialize();
        List<SdkLog> heard = new CopyOnWriteArrayList<>();
        LogManager logs = WelleVik.getLogManager();
        logs.addOnNewLogListener(heard::add);

        WelleVik.setAlias("logged");
        // Checked with no wait, so the listener must have heard the log before setAlias returned.
        assertTrue(messages(heard).contains("Changed Device Alias to [logged]."));
        Outcome<List<SdkLog>> sdkLogs = new Outcome<>();
        logs.getSdkLogsByRange(1, 100, sdkLogs);
        assertTrue(messages(sdkLogs.get()).contains("Changed Device Alias to [logged]."));

        logs.removeAllLogs();
        // Removal is awaited by polling, so it may finish only after removeAllLogs returns.
        await("no logs", () -> {
            Outcome<List<SdkLog>> all = new Outcome<>();
            logs.getSdkLogsByRange(1, 100, all);
            return all.get().isEmpty();
        });
    }

    private static List<String> messages(List<SdkLog> logs) {
        List<String> messages = new CopyOnWriteArrayList<>();
        for (SdkLog log : logs)
            messages.add(log.getLogMessage());
        return messages;
    }

    @Test
    public void syncsRunThroughWorkManagerAndAreCancelled() throws Exception {
        initialize();
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));

        // Offline, the syncs wait for a network; cancelAll drops them.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A capabilities object with none set, so the active network offers no internet and syncs
        // that need a network stay queued.
        NetworkCapabilities offline = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), offline);
        WelleVik.getSyncManager().syncAll();
        // Cancelled right after queuing and while offline, so none of them can have run.
        WelleVik.getSyncManager().cancelAll();
        for (String sync : SYNCS)
            assertEquals(sync, WorkInfo.State.CANCELLED, awaitSync(sync));

        // setUpDevice runs again before the second round, which must succeed for every name.
        setUpDevice();
        WelleVik.getSyncManager().syncAll();
        for (String sync : SYNCS)
            assertEquals(sync, WorkInfo.State.SUCCEEDED, awaitSync(sync));
        // At least one tagged request per name; cancelled and earlier runs may carry the tag too,
        // so the total can be higher.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("com.wellevik.sync.SyncService").get().size() >= SYNCS.length);
    }
}
