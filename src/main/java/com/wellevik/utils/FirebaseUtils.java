/*
 * Obtains a Firebase Cloud Messaging token through one of two FirebaseApp instances. A named app
 * is built from the application ID and API key passed to initialize; without those keys, the
 * default app is used. initialize stores both keys in static fields only when both are non-empty
 * and otherwise clears both, so getFirebaseApp takes the custom path only after a successful
 * initialize. getGcmToken resolves the app, then blocks the calling thread for up to ten seconds
 * waiting for the token. It returns null on any failure.
 */
package com.wellevik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FirebaseUtils {
    /**
     * Name under which the custom app is registered; reusing it lets later calls find the instance
     * created on the first call.
     */
    private static final String INSTANCE_NAME = "[PMA_FCM]";
    private static String sApplicationId;
    private static String sApiKey;

    private FirebaseUtils() {
    }

    /**
     * Both keys are stored or neither is. For example, a non-empty ID with an empty key clears
     * both fields and sends later calls to the default app.
     */
    public static void initialize(String applicationId, String apiKey) {
        boolean areKeysValid = isFcmKeysValid(applicationId, apiKey);
        if (areKeysValid) {
            FirebaseUtils.sApplicationId = applicationId;
            FirebaseUtils.sApiKey = apiKey;
        } else {
            FirebaseUtils.sApplicationId = null;
            FirebaseUtils.sApiKey = null;
        }
    }

    public static boolean isFcmKeysValid(String applicationId, String apiKey) {
        return !TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(apiKey);
    }

    /**
     * getInstance throws IllegalStateException when no app of that name exists yet, and that is
     * the cue to create one. Once the named app exists it is returned as is, so keys set by a
     * later initialize and a different senderId do not change it. senderId is used only when the
     * custom app is first built.
     */
    private static FirebaseApp getFirebaseApp(Context context, String senderId) {
        FirebaseApp firebaseApp;
        if (isFcmKeysValid(sApplicationId, sApiKey)) {
            try {
                firebaseApp = FirebaseApp.getInstance(INSTANCE_NAME);
            } catch (IllegalStateException e) {
                FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                        .setApplicationId(sApplicationId)
                        .setApiKey(sApiKey)
                        .setGcmSenderId(senderId)
                        .build();
                firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions, INSTANCE_NAME);
            } catch (Exception e) {
                Logger.log(Tag.PUSH, "Error during custom FirebaseApp instantiation.", e);
                firebaseApp = null;
            }
        } else {
            try {
                firebaseApp = FirebaseApp.getInstance();
            } catch (IllegalStateException e) {
                // With no options given, the default app reads its configuration from the app's
                // resources.
                firebaseApp = FirebaseApp.initializeApp(context);
            } catch (Exception e) {
                Logger.log(Tag.PUSH, "Error during default FirebaseApp instantiation.", e);
                firebaseApp = null;
            }
        }
        return firebaseApp;
    }

    /**
     * Every failure path sets token to null: an app that could not be resolved, a failed task, an
     * interrupt, a timeout or any other exception.
     */
    public static String getGcmToken(Context context, @SuppressWarnings("SameParameterValue") String senderId) {
        String token;
        FirebaseApp firebaseApp = getFirebaseApp(context, senderId);
        if (firebaseApp == null) {
            Logger.e(Tag.PUSH, "Something went wrong ... FirebaseApp could not be instantiated.");
            token = null;
        } else {
            try {
                // The messaging instance of the app resolved above, custom or default.
                FirebaseMessaging firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);
                // Waits at most 10 seconds; a slower token raises TimeoutException, while a
                // failure inside the task itself arrives wrapped in ExecutionException.
                token = Tasks.await(firebaseMessaging.getToken(), 10, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                Logger.log(Tag.PUSH, "Could not fetch FCM token.", e);
                token = null;
            } catch (InterruptedException e) {
                Logger.log(Tag.PUSH, "Could not fetch FCM token as execution was interrupted.", e);
                token = null;
            } catch (TimeoutException e) {
                Logger.log(Tag.PUSH, "Could not fetch FCM token due to timeout.", e);
                token = null;
            } catch (Exception e) {
                Logger.log(Tag.PUSH, "Could not fetch FCM token due to some error.", e);
                token = null;
            }
        }
        return token;
    }
}
