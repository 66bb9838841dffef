/*
 * Drives the SDK's push path end to end under Robolectric against the replacement server. Each
 * test starts the SDK through initialize() and hands a data message straight to the messaging
 * service that the manifest registers. It then checks three things: what the shadowed
 * NotificationManager shows, which sending statuses the server recorded, and what the push
 * manager's local store reports. A tap is simulated by sending the notification's content intent
 * and building the SDK activities it started, while the URIs of any VIEW intents are collected in
 * viewed. Because the SDK finishes its work on its own threads and in WorkManager, every check
 * that follows a call waits through await.
 */
package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.WorkInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellevik.activities.RichPushActivity;
import com.wellevik.models.PushNotification;
import com.wellevik.push.PushBroadcastReceiver;
import com.wellevik.push.PushNotificationManager;
import com.wellevik.utils.PackageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.PushApi;

/** S3 to S6: push on and off, a push arriving, opened, and the inbox. */
public class PushTest extends SdkTestBase {

    /**
     * Looked up on every call instead of being held in a field, so it always follows the SDK
     * instance that is current, including after the re-initialize in
     * customFcmKeysTakeTheTokenOfTheirOwnApp.
     */
    private PushNotificationManager push() {
        return WelleVik.getPushNotificationManager();
    }

    /** The app's start turns push on: waits for the token to reach the server. */
    private void awaitPushOn(PushApi.Device device) {
        // A non-null token is not enough: it must equal the SDK's current token, so a token left
        // on the server by an earlier registration does not end the wait.
        await("push on", () -> device.token != null && device.token.equals(WelleVik.getGcmToken()));
    }

    /** The host's part: the messaging service the app's manifest declares for MESSAGING_EVENT. */
    private FirebaseMessagingService messagingService() throws Exception {
        // The service is found by intent resolution, not by class name: the package manager
        // returns the services in the app's package that handle MESSAGING_EVENT, and the first one
        // is used. If the manifest declares none, get(0) throws.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        // buildService(...).create() runs onCreate, so each call returns a new, created service
        // instance.
        return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();
    }

    /**
     * Skips the FCM transport by wrapping the map in a RemoteMessage and calling onMessageReceived
     * directly. The call returns before the SDK's background work is done, so callers await what
     * they expect.
     */
    private void deliver(Map<String, String> data) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        for (Map.Entry<String, String> e : data.entrySet())
            bundle.putString(e.getKey(), e.getValue());
        messagingService().onMessageReceived(new RemoteMessage(bundle));
    }

    private static Map<String, String> message(String sendingKey, String title, String morePma) {
        Map<String, String> data = new HashMap<>();
        data.put("pma", "{\"sending_key\":\"" + sendingKey + "\"" + morePma + "}");
        data.put("notification", "{\"title\":\"" + title + "\",\"body\":\"About " + title + "\",\"sound\":\"default\"}");
        return data;
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Returns the first shown notification whose EXTRA_TITLE equals title, or null if there is
     * none. Calling title.equals means a notification without a title never throws here.
     */
    private Notification shown(String title) {
        for (Notification notification : shown())
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE)))
                return notification;
        return null;
    }

    /** What a tap asked the system to view (a web page, a deep link). */
    private final List<Uri> viewed = new ArrayList<>();

    /** The host's part of a tap: start the notification's activities (the SDK's; the app's launcher is the app's). */
    private List<Activity> tap(Notification notification) throws Exception {
        // Robolectric records the starts caused by sending the PendingIntent, and the loop below
        // drains them one by one until none is left.
        notification.contentIntent.send();
        List<Activity> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()))
                viewed.add(intent.getData());
            // Intents with no explicit component, or with a class outside com.wellevik., are only
            // recorded (if they are VIEW intents) and never built. This keeps browsers, deep-link
            // handlers and the app's launcher out of the test.
            if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.wellevik."))
                continue;
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume with the original
            // intent, so the activity reads its extras as it would on a device.
            started.add(Robolectric.buildActivity(type, intent).setup().get());
        }
        return started;
    }

    @Test
    public void pushIsTurnedOnAndOff() {
        PushApi.Device device = initialize();
        awaitPushOn(device);
        assertTrue(push().isPushNotificationsEnabled());

        Outcome<Void> disabled = new Outcome<>();
        // Turning push off must also clear the token the server holds for this device, which the
        // assertNull below checks.
        push().disablePushNotifications(disabled);
        disabled.get();
        assertFalse(push().isPushNotificationsEnabled());
        assertNull(device.token);

        Outcome<Void> enabled = new Outcome<>();
        // Turning push on again registers a token anew. The test requires that the server's copy
        // equals the SDK's current token.
        push().enablePushNotificationsWithProjectId("demo-project", enabled);
        enabled.get();
        assertTrue(push().isPushNotificationsEnabled());
        assertNotNull(device.token);
        assertEquals(WelleVik.getGcmToken(), device.token);
    }

    @Test
    public void aRefreshedTokenIsSentAgain() throws Exception {
        PushApi.Device device = initialize();
        awaitPushOn(device);
        // Clearing the server's copy means the final assertion passes only if the refresh really
        // sent the token again.
        device.token = null;

        messagingService().onNewToken("refreshed");
        // onNewToken must lead to a run of the unique work named SYNC_GCM_TOKEN that ends in
        // SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("SYNC_GCM_TOKEN"));
        assertEquals(WelleVik.getGcmToken(), device.token);
    }

    @Test
    public void aPushIsStoredReportedAndShownThenOpened() throws Exception {
        awaitPushOn(initialize());
        deliver(message("s-1", "Hello", ""));

        await("the notification", () -> shown().size() == 1);
        Notification notification = shown().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("About Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        // The payload names no channel here, yet the notification is posted on "news", and that
        // channel must already exist with the system.
        assertEquals("news", notification.getChannelId());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("news") != null);
        // The payload's "sound":"default" must turn into the DEFAULT_SOUND bit in defaults.
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        // Dismissing it comes back to the manifest's receiver as a close.
        Intent close = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(PushBroadcastReceiver.class.getName(), close.getComponent().getClassName());
        assertEquals(PushBroadcastReceiver.ACTION_CLOSE, close.getStringExtra(PushBroadcastReceiver.EXTRAS_ACTION));
        // Receipt is reported to the server as "Delivered" for the sending key, and the stored
        // push counts as unopened until it is tapped.
        await("the delivered report", () -> "Delivered".equals(server.push().sendingStatuses().get("s-1")));
        assertEquals(1, push().getUnopenedCount());

        // The tap alone must move the server status to "Opened" and bring the unopened count back
        // to zero.
        tap(notification);
        await("the opened report", () -> "Opened".equals(server.push().sendingStatuses().get("s-1")));
        assertEquals(0, push().getUnopenedCount());
    }

    @Test
    public void aRichPushOpensItsPageWithAClose() throws Exception {
        initialize();
        deliver(message("s-rich", "Rich", ",\"rich_url\":\"https://example.org/rich\""));
        await("the notification", () -> shown().size() == 1);

        // rich stays null if the tap started no RichPushActivity, so the test depends on a
        // rich_url push opening that activity.
        RichPushActivity rich = null;
        for (Activity started : tap(shown().get(0)))
            if (started instanceof RichPushActivity)
                rich = (RichPushActivity) started;
        WebView page = rich.findViewById(R.id.web_view);
        assertEquals("https://example.org/rich", shadowOf(page).getLastLoadedUrl());
        // Tapping the close image must finish the activity.
        rich.findViewById(R.id.img_pma_rich_push_close).performClick();
        assertTrue(rich.isFinishing());
    }

    @Test
    public void webAndDeepLinkPushesOpenTheirLinks() throws Exception {
        initialize();
        deliver(message("s-web", "Web", ",\"url\":\"https://example.org/page\""));
        deliver(message("s-deep", "Deep", ",\"deep_link\":\"melmeria://article/5\""));
        await("both notifications", () -> shown().size() == 2);

        // The taps run in this order, so viewed must hold the web URL first and the deep link
        // second. Each link reaches the system as an ACTION_VIEW intent.
        tap(shown("Web"));
        tap(shown("Deep"));
        assertEquals(List.of(Uri.parse("https://example.org/page"), Uri.parse("melmeria://article/5")), viewed);
        await("the opened reports", () -> "Opened".equals(server.push().sendingStatuses().get("s-web"))
                && "Opened".equals(server.push().sendingStatuses().get("s-deep")));
    }

    @Test
    public void silentAndForeignPushesAreNotShown() throws Exception {
        initialize();
        // A silent push is stored, so the unopened count rises, but no notification is posted.
        deliver(message("s-silent", "Quiet", ",\"silent\":true"));
        await("the silent push stored", () -> push().getUnopenedCount() == 1);

        // A payload without a pma key is not the SDK's own. It must be handed back to the app as a
        // broadcast carrying ACTION_RECEIVE_NON_PMA and the raw data.
        Map<String, String> foreign = new HashMap<>();
        foreign.put("message", "not ours");
        deliver(foreign);
        await("the non-SDK hook", () -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents())
                if (PushBroadcastReceiver.ACTION_RECEIVE_NON_PMA.equals(sent.getStringExtra(PushBroadcastReceiver.EXTRAS_ACTION)))
                    return sent.getStringExtra(PushBroadcastReceiver.EXTRAS_NOTIFICATION_DATA).contains("not ours");
            return false;
        });
        // Running the main looper dry before counting makes sure no notification post is still
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown().size());
        // The count is still 1, so the foreign payload was not stored.
        assertEquals(1, push().getUnopenedCount());
    }

    @Test
    public void theInboxListsReadsAndRemovesPushes() throws Exception {
        initialize();
        // The listener is called from the SDK's threads while the test thread reads the list,
        // hence a copy-on-write list.
        List<PushNotification> heard = new CopyOnWriteArrayList<>();
        push().addPushNotificationListener(heard::add);
        deliver(message("s-1", "First", ""));
        deliver(message("s-2", "Second", ""));
        await("both pushes", () -> heard.size() == 2);

        Outcome<List<PushNotification>> range = new Outcome<>();
        // Ranges are one-based and inclusive, so 1 to 10 covers both stored pushes.
        push().getPushNotificationsByRange(1, 10, range);
        assertEquals(2, range.get().size());
        // Takes the id of the first push heard, which assumes the listener is called in delivery
        // order.
        long id = heard.get(0).getId();
        assertEquals("First", push().getPushNotificationById(id).getTitle());
        assertTrue(push().getRawPushNotificationContent(id).contains("s-1"));
        assertEquals("s-1", push().getRawPushNotificationPayload(id).getPma().getSendingKey());
        assertEquals(2, push().getUnopenedCount());

        // Removing the unopened push deletes it and takes one off the unopened count.
        push().removePushNotification(id);
        assertNull(push().getPushNotificationById(id));
        assertEquals(1, push().getUnopenedCount());
    }

    @Test
    public void customFcmKeysTakeTheTokenOfTheirOwnApp() {
        initialize();
        String applicationKey = WelleVik.getApplicationKey();
        String limitedApiKey = WelleVikController.getInstance().getDeviceManager().getLimitedApiKey();
        // Keeps the keys the app's start used, uninitializes, and initializes again with an
        // explicit FCM application id and key. The tested path then runs with custom FCM
        // credentials.
        WelleVik.uninitialize();
        WelleVik.initialize(app, applicationKey, limitedApiKey, "1:1234567890:android:0a1b2c3d", "custom-fcm-key");
        PushApi.Device device = initialize();

        Outcome<Void> enabled = new Outcome<>();
        push().enablePushNotificationsWithProjectId("demo-project", enabled);
        enabled.get();
        // With custom keys the SDK must use a secondary FirebaseApp named "[PMA_FCM]". Its token
        // must be the one stored locally and on the server, and it must differ from the default
        // app's token.
        String own = FirebaseApp.getInstance("[PMA_FCM]").get(FirebaseMessaging.class).getToken().getResult();
        assertEquals(own, WelleVik.getGcmToken());
        assertEquals(own, device.token);
        assertNotEquals(FirebaseMessaging.getInstance().getToken().getResult(), own);
    }

    @Test
    public void theLaunchActivityIsTheAppsOwn() throws Exception {
        // Another app with a launcher activity on the device.
        ComponentName other = new ComponentName("org.example.reader", "org.example.reader.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // A second app's launcher activity on the device checks that the lookup does not simply
        // take the first launcher it finds.
        packages.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(other, launcher);

        assertEquals("gr.melmeria.melmeriaApp.ui.SplashActivity", PackageUtils.getLaunchActivityFullName(app));
    }
}
