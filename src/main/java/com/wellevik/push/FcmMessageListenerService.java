/*
 * Receives Firebase Cloud Messaging callbacks and passes them on as in-process local broadcasts.
 * onMessageReceived rebuilds the message's string data map into one JSON object, puts it in the
 * EXTRAS_FCM_BUNDLE extra as JSON text, and broadcasts ACTION_PUSH_RECEIVED. onNewToken broadcasts
 * ACTION_TOKEN_REFRESH with no extras. Both methods first initialize WelleVikController with the
 * application context if it is not yet initialized, and both log any exception instead of throwing
 * it.
 */
package com.wellevik.push;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.PushNotificationPayload;
import com.wellevik.utils.JsonParser;

import java.util.Map;
import java.util.Objects;

public class FcmMessageListenerService extends FirebaseMessagingService {

    public static final String ACTION_PUSH_RECEIVED = "com.wellevik.push.intent.PUSH_RECEIVED";
    public static final String ACTION_TOKEN_REFRESH = "com.wellevik.push.intent.TOKEN_REFRESH";
    public static final String EXTRAS_FCM_BUNDLE = "EXTRAS_FCM_BUNDLE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Logger.d(Tag.PUSH, "Received Push Notification from [" + remoteMessage.getFrom() + "].");

            if (!WelleVikController.isInitialized()) {
                WelleVikController.initialize(getApplicationContext());
            }

            // Each data entry becomes a member under its original key, except a "user" entry that
            // is filtered out below.
            JsonObject jsonPayload = new JsonObject();
            for (Map.Entry<String, String> item : remoteMessage.getData().entrySet()) {
                // The "pma" and "notification" entries arrive as JSON strings and are
                // parsed into their models so they are embedded as objects, not strings.
                if (Objects.equals(item.getKey(), "pma")) {
                    PushNotificationPayload.Pma pmaElement = JsonParser.parse(
                            item.getValue(), PushNotificationPayload.Pma.class);
                    jsonPayload.add("pma", JsonParser.getGson().toJsonTree(pmaElement));
                } else if (Objects.equals(item.getKey(), "notification")) {
                    PushNotificationPayload.Notification notificationElement = JsonParser.parse(
                            item.getValue(), PushNotificationPayload.Notification.class);
                    jsonPayload.add("notification", JsonParser.getGson().toJsonTree(notificationElement));
                } else if (Objects.equals(item.getKey(), "user")) {
                    JsonElement element = JsonParser.getGson().toJsonTree(item.getValue());
                    // toJsonTree of a non-null String gives a JSON string, so isJsonNull only
                    // catches a missing value; the text "null" in any letter case is also dropped,
                    // leaving no "user" member.
                    if (!element.isJsonNull() && !"null".equalsIgnoreCase(item.getValue())) {
                        jsonPayload.add("user", element);
                    }
                } else {
                    // Other values stay JSON strings: a data entry "id" -> "42" becomes "id":"42",
                    // not the number 42.
                    jsonPayload.add(item.getKey(), JsonParser.getGson().toJsonTree(item.getValue()));
                }
            }

            Intent intent = new Intent(ACTION_PUSH_RECEIVED);
            // LocalBroadcastManager delivers only to receivers registered in this process, and the
            // whole object goes out as one JSON string.
            intent.putExtra(EXTRAS_FCM_BUNDLE, JsonParser.toJson(jsonPayload));

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            Logger.log(Tag.PUSH, "Failed broadcasting Push Notification.", e);
        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            Logger.d(Tag.PUSH, "GCM token needs to be refreshed.");

            if (!WelleVikController.isInitialized()) {
                WelleVikController.initialize(getApplicationContext());
            }

            // No token is attached; the broadcast only signals that a refresh happened.
            Intent intent = new Intent(ACTION_TOKEN_REFRESH);
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(intent);
        } catch (Exception e) {
            Logger.log(Tag.PUSH, "Failed broadcasting GCM token refresh.", e);
        }
    }

}
