package com.wellevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

/**
 * Receives boot events from the phone and initializes the SDK afterwards.
 * <p>
 * Also, throws a local intent event to be used by modules.
 */
public class BootUpBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_BOOT = "com.wellevik.intent.action.ACTION_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.d(Tag.GENERAL, "Received boot broadcast event.");

            // Boot does not initialize again when the SDK is already set up.
            if (!WelleVikController.isInitialized()) {
                WelleVikController.initialize(context);
            }

            // Sent only after initialization succeeds; if initialize throws, modules never receive
            // ACTION_BOOT.
            Intent bootIntent = new Intent(ACTION_BOOT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(bootIntent);
        } catch (Exception e) {
            // Failures are logged and swallowed, so the receiver does not crash.
            Logger.log(Tag.GENERAL,
                    "Failed starting Push My Apps SDK after boot.", e);
        }

    }
}
