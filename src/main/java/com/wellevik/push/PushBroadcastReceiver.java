/*
 * Handles each notification-lifecycle event through one broadcast entry point. onReceive holds a
 * wake lock and a controller reference for one call, reads the EXTRAS_ACTION extra, and routes to
 * receive, non-PMA receive, open or close handling. Receiving a stored notification displays it
 * with two PendingIntents: an open intent that starts NotificationActivity above a type-specific
 * intent, and a delete intent that sends ACTION_CLOSE back to a receiver class. Opening marks the
 * notification as opened. Each path ends in a protected hook that subclasses can override, and the
 * protected intent builders let them change what an opened notification launches.
 */
package com.wellevik.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;

import com.wellevik.WelleVikController;
import com.wellevik.activities.NotificationActivity;
import com.wellevik.activities.RichPushActivity;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.models.DeepPushNotification;
import com.wellevik.models.PushNotification;
import com.wellevik.models.PushNotificationPayload;
import com.wellevik.models.RichPushNotification;
import com.wellevik.models.WebPushNotification;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;
import com.wellevik.utils.ReflectionUtils;

import java.util.List;

public class PushBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.wellevik.push.intent.RECEIVE";
    public static final String ACTION_RECEIVE_NON_PMA = "com.wellevik.push.intent.RECEIVE_NON_PMA";
    public static final String ACTION_OPEN = "com.wellevik.push.intent.OPEN";
    public static final String ACTION_CLOSE = "com.wellevik.push.intent.CLOSE";

    public static final String EXTRAS_NOTIFICATION_ID = PushBroadcastReceiver.class
            .getCanonicalName() + ".EXTRAS_NOTIFICATION_ID";
    public static final String EXTRAS_NOTIFICATION_DATA = PushBroadcastReceiver.class
            .getCanonicalName() + ".EXTRAS_NOTIFICATION_DATA";
    public static final String EXTRAS_ACTION = PushBroadcastReceiver.class
            .getCanonicalName() + ".EXTRAS_ACTION";
    private static final Tag TAG = Tag.PUSH;

    /**
     * Both fields are set only while onReceive runs: they are acquired at its start and cleared in
     * its finally block, so an instance keeps no state between broadcasts.
     */
    private PowerManager.WakeLock mWakeLock;
    private WelleVikController mWelleVikController;

    @Override
    public final void onReceive(final Context context, Intent intent) {
        try {
            acquireLock(context);
            acquireController(context);

            // Routing uses the EXTRAS_ACTION extra, not the Intent's own action string.
            final String action = intent.getExtras().getString(EXTRAS_ACTION);
            if (ACTION_RECEIVE.equals(action)) {
                this.handlePushNotification(context, intent);
            } else if (ACTION_RECEIVE_NON_PMA.equals(action)) {
                this.handleNonPmaPushNotification(context, intent);
            } else if (ACTION_OPEN.equals(action)) {
                this.handleNotificationOpen(context, intent);
            } else if (ACTION_CLOSE.equals(action)) {
                this.handleNotificationClose(context, intent);
            } else {
                Logger.w(TAG, String.format("Received unknown action [%s].", action));
            }
        } catch (Exception e) {
            Logger.log(TAG, "Push Notification could not be processed.", e);
        } finally {
            // This runs even after an exception. Any later getController call on this instance
            // throws PmaNotInitializedError until the next onReceive.
            releaseController();
            releaseLock();
        }
    }

    /**
     * Needs the EXTRAS_NOTIFICATION_ID of a notification the push manager already stores; a
     * missing or unknown ID is logged in extractPushNotification and nothing is shown.
     */
    private void handlePushNotification(final Context context, Intent intent) {
        final PushNotification notification = this.extractPushNotification(intent);
        if (notification != null) {
            Logger.d(TAG, String.format("Received Push Notification [ID=%d].", notification.getId()));

            this.onPushNotificationReceived(context, notification);
        }
    }

    private void handleNonPmaPushNotification(final Context context, Intent intent) {
        Logger.d(TAG, String.format("Received non PMA Push Notification."));

        // Passes the data extra through as is, which is null when it is absent; nothing is stored
        // or displayed here.
        this.onNonPmaPushNotificationReceived(context, intent.getStringExtra(EXTRAS_NOTIFICATION_DATA));
    }

    private void handleNotificationOpen(final Context context, Intent intent) {
        final PushNotification notification = this.extractPushNotification(intent);
        final PushNotificationPayload payload = this.extractPushNotificationPayload(intent);
        // Both the stored notification and its raw payload must exist; if either lookup fails, the
        // event is dropped and the notification is not marked opened.
        if (notification != null && payload != null) {
            // Marked before the hook runs, so the open is recorded even if an override of
            // onNotificationOpened throws (onReceive catches it).
            getController().getPushNotificationManager().markAsOpened(notification.getId());

            // The label is used only in the log line.
            final String pushType = notification instanceof RichPushNotification ?
                    "Rich Push Notification" : notification instanceof WebPushNotification ?
                    "Web Push Notification" : notification instanceof DeepPushNotification ?
                    "Deep Push Notification" : "Push Notification";
            Logger.i(TAG, String.format("%s [ID=%d] is opened.", pushType, notification.getId()));

            this.onNotificationOpened(context, notification);
        }
    }

    private void handleNotificationClose(final Context context, Intent intent) {
        final PushNotification notification = this.extractPushNotification(intent);
        if (notification != null) {
            Logger.d(TAG, String.format("Push Notification [ID=%d] is closed.", notification.getId()));

            this.onNotificationClosed(context, notification);
        }
    }

    protected void onPushNotificationReceived(final Context context, final PushNotification pushNotification) {
        // Silent notifications reach this hook but are not displayed. The open intent is null when
        // the manager lacks the notification or its payload, and it is still passed on.
        if (!pushNotification.isSilent()) {
            final PendingIntent pushIntent = getNotificationOpenIntent(context, pushNotification.getId());
            final PendingIntent deleteIntent = getNotificationCloseIntent(context, pushNotification.getId());

            getController().getLocalNotificationsManager().displayPushNotification(
                    pushNotification, pushIntent, deleteIntent);
        }
    }

    /**
     * Empty here; override it to act on ACTION_RECEIVE_NON_PMA broadcasts, which supply only the
     * EXTRAS_NOTIFICATION_DATA string.
     */
    protected void onNonPmaPushNotificationReceived(final Context context, final String jsonFcmPayload) {

    }

    /**
     * Empty here; called after markAsOpened.
     */
    protected void onNotificationOpened(final Context context, final PushNotification pushNotification) {

    }

    /**
     * Empty here; called when an ACTION_CLOSE broadcast names a stored notification, as the delete
     * intent from getNotificationCloseIntent does.
     */
    protected void onNotificationClosed(final Context context, final PushNotification pushNotification) {

    }

    /**
     * Initializes the controller on demand so getController works for the rest of this onReceive
     * call.
     */
    private void acquireController(final Context context) {
        if (!WelleVikController.isInitialized()) {
            WelleVikController.initialize(context);
        }

        mWelleVikController = WelleVikController.getInstance();
    }

    private void releaseController() {
        mWelleVikController = null;
    }

    /**
     * A partial wake lock keeps the CPU running while the handling runs. It is not reference
     * counted, so a single release frees it. The 60 * 1000 ms timeout (one minute) frees it even
     * if release is never reached.
     */
    private void acquireLock(final Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "wake:" + TAG);
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire(60 * 1000L);
    }

    private void releaseLock() {
        // The lock is null only when acquireLock threw before assigning it; the finally block
        // still calls this method.
        if (mWakeLock == null) {
            Logger.w(TAG, "No wake lock found to release.");
        } else {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Valid only inside onReceive, because outside it the field is null and this throws. So the
     * protected intent builders work only from hooks and calls made during onReceive.
     */
    private WelleVikController getController() {
        if (mWelleVikController == null) {
            throw new PmaNotInitializedError();
        }

        return mWelleVikController;
    }

    /**
     * Returns null when the notification or its raw payload is missing for the ID, after logging
     * each one that is missing.
     */
    protected final PendingIntent getNotificationOpenIntent(final Context context, final long pushNotificationId) {
        final PushNotificationManager pushNotificationManager = getController()
                .getPushNotificationManager();

        final PushNotification notification = pushNotificationManager
                .getPushNotificationById(pushNotificationId);
        if (notification == null) {
            Logger.w(TAG, "Push Notification with [ID=" + pushNotificationId + "] does not exist.");
        }

        final PushNotificationPayload payload = pushNotificationManager
                .getRawPushNotificationPayload(pushNotificationId);
        if (payload == null) {
            Logger.w(TAG, "Push Notification with [ID=" + pushNotificationId + "] does not exist.");
        }

        if (notification == null || payload == null) {
            return null;
        }

        Intent intent;
        if (notification instanceof RichPushNotification) {
            intent = onCreateRichNotificationOpenIntent(context, (RichPushNotification) notification);
        } else if (notification instanceof WebPushNotification) {
            intent = onCreateWebNotificationOpenIntent(context, (WebPushNotification) notification);
        } else if (notification instanceof DeepPushNotification) {
            intent = onCreateDeeplinkNotificationOpenIntent(context, (DeepPushNotification) notification);
        } else {
            intent = onCreateNotificationOpenIntent(context, notification);
        }

        // getActivities starts the last intent in the array in the foreground and places earlier
        // ones beneath it in the back stack. So NotificationActivity shows first, with, for a web
        // push, the ACTION_VIEW intent below it; when the type intent is null,
        // NotificationActivity starts alone.
        Intent activityIntent = new Intent(getController().getApplicationContext(),
                NotificationActivity.class);
        // This is NotificationActivity's key "EXTRAS_NOTIFICATION_ID", not this receiver's
        // qualified EXTRAS_NOTIFICATION_ID constant, as NotificationActivity reads it.
        activityIntent.putExtra(NotificationActivity.EXTRAS_NOTIFICATION_ID, pushNotificationId);
        // SINGLE_TOP with CLEAR_TOP reuses a running NotificationActivity and closes the
        // activities above it, instead of stacking a new instance.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Intent[] intents = intent == null ?
                new Intent[]{activityIntent} : new Intent[]{intent, activityIntent};

        // Pending intents that match on intents and request code share one instance, and
        // FLAG_UPDATE_CURRENT gives it the newest extras. A fresh code from generateNotificationId
        // keeps one notification's ID from overwriting another's. FLAG_IMMUTABLE stops holders
        // from filling in the intents.
        return PendingIntent.getActivities(getController().getApplicationContext(),
                NotificationUtils.generateNotificationId(), intents,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected final PendingIntent getNotificationCloseIntent(final Context context, final long pushNotificationId) {
        // The target class comes from ReflectionUtils, so the close broadcast goes to whichever
        // receiver class it returns.
        final Intent intent = new Intent(getController().getApplicationContext(),
                ReflectionUtils.getPushBroadcastReceiverClass(getController().getApplicationContext()));
        intent.putExtra(EXTRAS_NOTIFICATION_ID, pushNotificationId);
        // onReceive routes on this extra, which sends the close to handleNotificationClose.
        intent.putExtra(EXTRAS_ACTION, PushBroadcastReceiver.ACTION_CLOSE);

        return PendingIntent.getBroadcast(getController().getApplicationContext(),
                NotificationUtils.generateNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected Intent onCreateNotificationOpenIntent(final Context context, PushNotification notification) {
        // setFlags replaces any flags the launch intent had. NEW_TASK with CLEAR_TASK starts the
        // launch activity in a fresh task and finishes the activities already in it.
        Intent intent = PackageUtils.getLaunchIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    protected Intent onCreateRichNotificationOpenIntent(final Context context, RichPushNotification notification) {
        Intent intent = new Intent(context, RichPushActivity.class);
        intent.putExtra(RichPushActivity.EXTRA_RICH_PUSH_URL, notification.getUrl());

        List<ResolveInfo> intents = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // Returns the intent only when exactly one activity resolves it. With zero or several
        // matches it returns null, and the caller launches NotificationActivity alone.
        if (intents.size() == 1) {
            return intent;
        }

        return null;
    }

    protected Intent onCreateWebNotificationOpenIntent(final Context context, WebPushNotification notification) {
        // Opens the notification's URL in whatever app handles ACTION_VIEW for it; the link
        // variant below works the same way.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(notification.getUrl()));

        return intent;
    }

    protected Intent onCreateDeeplinkNotificationOpenIntent(final Context context, DeepPushNotification notification) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(notification.getLink()));

        return intent;
    }

    private PushNotification extractPushNotification(final Intent intent) {
        if (intent.getExtras() == null) {
            Logger.w(TAG, "No extras found.");
            return null;
        }

        final long id = intent.getExtras().getLong(EXTRAS_NOTIFICATION_ID);
        // getLong returns 0 when the key is absent, so 0 also means "no ID", and a notification
        // stored with ID 0 can't be reached through these extras.
        if (id == 0) {
            Logger.w(TAG, "No Push Notification ID found at extras.");
            return null;
        }

        PushNotification notification = getController().getPushNotificationManager()
                .getPushNotificationById(id);
        if (notification == null) {
            Logger.w(TAG, "Push Notification with [ID=" + id + "] does not exist.");
        }

        return notification;
    }

    /**
     * Same checks as extractPushNotification, but looks up the raw payload; both read the same
     * EXTRAS_NOTIFICATION_ID extra.
     */
    private PushNotificationPayload extractPushNotificationPayload(final Intent intent) {
        if (intent.getExtras() == null) {
            Logger.w(TAG, "No extras found.");
            return null;
        }

        final long id = intent.getExtras().getLong(EXTRAS_NOTIFICATION_ID);
        if (id == 0) {
            Logger.w(TAG, "No Push Notification ID found at extras.");
            return null;
        }

        PushNotificationPayload payload = getController().getPushNotificationManager()
                .getRawPushNotificationPayload(id);
        if (payload == null) {
            Logger.w(TAG, "Push Notification with [ID=" + id + "] does not exist.");
        }

        return payload;
    }

}
