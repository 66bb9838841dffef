/*
 * Integration tests that drive the SDK's static facade against a stub push server: registration
 * and re-registration after uninitialize, device details, recovery from a device deleted on the
 * server, phone-number verification, refusal of bad API URLs, cleanup of background work and error
 * delivery from a network task. The base class's initialize returns the server's record of the
 * registered device, which later asserts read directly. awaitSync waits for a named sync and
 * returns its WorkManager state, and an Outcome receives a callback's result, read with get, or
 * its error, read with failure.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.Channel;
import com.wellevik.models.network.ApplicationChannelsResponse;
import com.wellevik.models.network.DeviceRegistrationResponse;
import com.wellevik.tasks.NetworkTask;
import com.wellevik.utils.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import gr.melmeria.melmeriaApp.notifications.PushManager;
import retrofit2.Call;
import retrofit2.Response;
import stubserver.PushApi;

/** S1, S2 and S9: the device on the push server, its details and its phone number. */
public class DeviceTest extends SdkTestBase {

    /**
     * A fixed number shared by both verification tests, so the server's stored number can be
     * compared with it.
     */
    private static final String MSISDN = "+306912345678";

    @Test
    public void initializeRegistersTheDeviceAndFetchesTheChannels() {
        PushApi.Device device = initialize();
        PushApi.App application = server.push().apps().get(device.appKey);
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));

        // Uninitialized, the SDK forgets the device; initialized again from the manifest's keys,
        // it registers a device again.
        WelleVik.uninitialize();
        assertFalse(WelleVik.isInitialized());
        PushApi.Device again = initialize();
        // The key equals the first app's, so the second device attaches to the same server
        // application.
        assertEquals(application.key, WelleVik.getApplicationKey());
        assertEquals(application.key, again.appKey);

        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        List<String> names = new ArrayList<>();
        for (Channel channel : WelleVik.getChannelManager().getApplicationChannels())
            names.add(channel.getName());
        // Compared as lists, so the stored channels must match the server's names in the same
        // order.
        assertEquals(application.channels, names);
    }

    @Test
    public void theAppsStartRunsAgainRightAfterUninitialize() throws Exception {
        // Uninitialized while the tasks of the app's start still run, then started again: a few rounds.
        Future<?> rounds = Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 5; i++) {
                WelleVik.uninitialize();
                PushManager.INSTANCE.init(app);
            }
        });
        // Future.get rethrows a failure from the rounds wrapped in ExecutionException and throws
        // TimeoutException after 60 seconds; either one fails the test.
        rounds.get(60, TimeUnit.SECONDS);
        initialize();
    }

    @Test
    public void aliasAndIdentifierReachTheServer() {
        PushApi.Device device = initialize();
        WelleVik.setAlias("reader-1");
        WelleVik.setIdentifier("id-7");
        // The getters must already return the new values before any sync is awaited.
        assertEquals("reader-1", WelleVik.getAlias());
        assertEquals("id-7", WelleVik.getIdentifier());

        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("SYNC_DEVICE_INFO"));
        // Read from the device record that initialize returned, so the server side must have
        // received both details.
        assertEquals("reader-1", device.details.get("alias").getAsString());
        assertEquals("id-7", device.details.get("identifier").getAsString());
    }

    @Test
    public void aDeviceDeletedOnTheServerRegistersAgain() {
        PushApi.Device device = initialize();
        // Deleted on the server while the app's start is turning push on.
        String oldKey = WelleVik.getDeviceKey();
        server.push().devices().remove(oldKey);

        // The next call that reaches the device gets 404: the key is dropped and a new device registers.
        WelleVik.setAlias("after-delete");
        // All three must hold: a key exists, it differs from the removed one, and the server knows
        // it; while the key is null this stays false.
        await("a new device", () -> WelleVik.getDeviceKey() != null && !oldKey.equals(WelleVik.getDeviceKey())
                && server.push().devices().containsKey(WelleVik.getDeviceKey()));
        // device() is read again rather than the earlier device, which is the record removed from
        // the server.
        assertEquals("after-delete", device().details.get("alias").getAsString());
    }

    @Test
    public void phoneNumberIsVerifiedWithItsPinAndRemoved() {
        PushApi.Device device = initialize();
        Outcome<String> sent = new Outcome<>();
        WelleVik.sendMsisdnVerificationPin(MSISDN, sent);
        assertEquals(MSISDN, sent.get());
        // The server stored a PIN for the device, and the test reads it to play the user's part.
        assertNotNull(device.pin);

        Outcome<Void> verified = new Outcome<>();
        WelleVik.verifyMsisdn(MSISDN, device.pin, verified);
        verified.get();
        assertEquals(MSISDN, WelleVik.getMsisdn());
        // Both sides hold the number: the SDK's local copy and the server's device record.
        assertEquals(MSISDN, device.msisdn);

        Outcome<Void> removed = new Outcome<>();
        WelleVik.removeMsisdn(removed);
        removed.get();
        assertNull(WelleVik.getMsisdn());
        assertNull(device.msisdn);
    }

    @Test
    public void anEmptyNumberOrAWrongPinGivesAnError() {
        PushApi.Device device = initialize();
        Outcome<String> empty = new Outcome<>();
        WelleVik.sendMsisdnVerificationPin("", empty);
        // The refusal arrives as the failure's cause; String.valueOf turns a missing cause into
        // "null", which fails the check instead of throwing.
        assertTrue(String.valueOf(empty.failure().getCause()).contains("[msisdn] cannot be NULL or empty"));
        // No PIN on the server shows that the empty number never reached it.
        assertNull(device.pin);

        Outcome<String> sent = new Outcome<>();
        WelleVik.sendMsisdnVerificationPin(MSISDN, sent);
        sent.get();
        Outcome<Void> wrong = new Outcome<>();
        // Picks a PIN sure to differ: a real 0000 gets 1111, and any other PIN gets 0000.
        WelleVik.verifyMsisdn(MSISDN, device.pin.equals("0000") ? "1111" : "0000", wrong);
        assertNotNull(wrong.failure());
        assertNull(WelleVik.getMsisdn());
        assertNull(device.msisdn);
    }

    @Test
    public void aWrongApiUrlIsRefusedWithOneStored() {
        initialize();
        String deviceKey = WelleVik.getDeviceKey();
        DeviceManager devices = WelleVikController.getInstance().getDeviceManager();
        String stored = devices.getBaseApiUrl();
        // Two bad URLs: the empty string, and the stored URL minus its last character, so a stored
        // abc/ is tried as abc.
        for (String wrong : new String[] {"", stored.substring(0, stored.length() - 1)}) {
            try {
                // The application and API keys are the stored ones, so only the URL differs from
                // the current credentials.
                devices.handleCredentials(devices.getApplicationKey(), devices.getLimitedApiKey(), wrong);
                fail("the API URL [" + wrong + "] was accepted");
            } catch (WelleVikError expected) {
                assertTrue(expected.getMessage().contains("base API URL"));
            }
            // Refused before any reset: the device and its URL stay.
            assertEquals(stored, devices.getBaseApiUrl());
            assertEquals(deviceKey, WelleVik.getDeviceKey());
        }
    }

    @Test
    public void aRegistrationWithoutTheActiveFlagIsNotActive() {
        DeviceRegistrationResponse response = JsonParser.getGson()
                .fromJson("{\"data\":{\"key\":\"k-1\"}}", DeviceRegistrationResponse.class);
        // The JSON carries only a key, and a missing active flag must read as not active.
        assertFalse(response.getData().isActive());
    }

    /** The app's own background work. */
    public static class AppWork extends Worker {
        public AppWork(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    @Test
    public void uninitializeLeavesTheAppsOwnWorkQueued() throws Exception {
        initialize();
        WorkManager work = WorkManager.getInstance(app);
        // The day's delay keeps this request ENQUEUED for the whole test, so any other state means
        // it was cancelled.
        OneTimeWorkRequest appWork = new OneTimeWorkRequest.Builder(AppWork.class).setInitialDelay(1, TimeUnit.DAYS).build();
        work.enqueue(appWork).getResult().get();

        WelleVik.uninitialize();
        // WorkManager runs the SDK's cancel before this read.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfoById(appWork.getId()).get().getState());
    }

    @Test
    public void aThrowInAnAsynchronousNetworkTaskReachesItsCallback() {
        initialize();
        String applicationKey = WelleVik.getApplicationKey();
        Outcome<Void> outcome = new Outcome<>();
        new NetworkTask<ApplicationChannelsResponse, Void>(WelleVikController.getInstance()) {
            @Override
            protected Call<ApplicationChannelsResponse> onRequest() {
                // A real channel request, so the run reaches onResponse.
                return getNetworkManager().getChannelsResource().getApplicationChannels(null, applicationKey);
            }

            @Override
            protected void onResponse(Response<ApplicationChannelsResponse> response) {
                // Ends in none of finishTask, cancelTask and failTask: the run throws.
            }
        }.execute(outcome);
        // The throw must come back as a failure on the callback passed to execute instead of
        // escaping.
        assertNotNull(outcome.failure());
    }
}
