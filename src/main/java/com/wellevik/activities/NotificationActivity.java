/*
 * Acts as an invisible trampoline for notification taps. Whether it is created fresh or handed a
 * new intent while running, it reads the notification id from the extras and rebroadcasts it with
 * the open action to the receiver class that ReflectionUtils resolves. It then finishes at once
 * without setting any content view.
 */
package com.wellevik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellevik.push.PushBroadcastReceiver;
import com.wellevik.utils.ReflectionUtils;

/**
 * <p>{@link NotificationActivity} is used for receiving the pending intents of the push
 * notification and forward them to the appropriate {@link PushBroadcastReceiver}.</p>
 */
public class NotificationActivity extends Activity {
    //
    // Extras ----------------------------------------------------------------------------------
    //

    public static final String EXTRAS_NOTIFICATION_ID = "EXTRAS_NOTIFICATION_ID";

    //
    // Life Cycle ------------------------------------------------------------------------------
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPushBroadcastReceiver(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an instance that is already running is forwarded the same way as
        // in onCreate, and the activity closes again.
        startPushBroadcastReceiver(intent);
        finish();
    }

    //
    // Logic -----------------------------------------------------------------------------------
    //

    private void startPushBroadcastReceiver(Intent intent) {
        Bundle args = intent.getExtras();
        // An intent without extras carries no notification id, so nothing is broadcast and the
        // activity still finishes.
        if (args == null) {
            return;
        }

        long notificationId = args.getLong(EXTRAS_NOTIFICATION_ID);
        // Bundle.getLong returns 0 when the key is missing, so an id of 0 counts as "no
        // notification" and is never forwarded.
        if (notificationId == 0) {
            return;
        }

        // Forward to Push Broadcast Receiver
        final Intent newIntent = new Intent(getApplicationContext(), ReflectionUtils.getPushBroadcastReceiverClass(getApplicationContext()));
        newIntent.putExtra(PushBroadcastReceiver.EXTRAS_NOTIFICATION_ID, notificationId);
        newIntent.putExtra(PushBroadcastReceiver.EXTRAS_ACTION, PushBroadcastReceiver.ACTION_OPEN);
        // The intent names its target class directly, so only the resolved receiver gets the id
        // and the open action.
        sendBroadcast(newIntent);
    }
}
