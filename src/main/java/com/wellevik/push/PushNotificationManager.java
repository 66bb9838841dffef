/*
 * Declares the push-notification module contract. It covers enabling and disabling push delivery
 * with an optional project ID and callback, and reading the token. It also covers counting,
 * paging, marking and removing stored notifications by ID. Name-to-resource registries hold
 * status-bar icons and sounds, and listeners can subscribe to received pushes.
 */
package com.wellevik.push;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

import com.wellevik.Callback;
import com.wellevik.ModuleManager;
import com.wellevik.ResultCallback;
import com.wellevik.models.PushNotification;
import com.wellevik.models.PushNotificationPayload;

import java.util.List;

public interface PushNotificationManager extends ModuleManager {

    String getGcmToken();

    void enablePushNotificationsWithProjectId();

    void enablePushNotificationsWithProjectId(Callback callback);

    void enablePushNotificationsWithProjectId(String projectId);

    void enablePushNotificationsWithProjectId(String projectId, Callback callback);

    void disablePushNotifications();

    void disablePushNotifications(Callback callback);

    boolean isPushNotificationsEnabled();

    @DrawableRes
    int getStatusBarIcon();

    void setStatusBarIcon(@DrawableRes int icon);

    void addPushNotificationListener(PushNotificationListener listener);

    void removePushNotificationListener(PushNotificationListener listener);

    int getUnopenedCount();

    void getPushNotificationsByRange(int min, int max, ResultCallback<List<PushNotification>> callback);

    void markAsOpened(long pushNotificationId);

    void removePushNotification(long pushNotificationId);

    void removeAllPushNotifications();

    /**
     * PushBroadcastReceiver treats a null result as an unknown ID, logs it, and skips the event.
     */
    PushNotification getPushNotificationById(long id);

    String getRawPushNotificationContent(long id);

    /**
     * Looked up together with getPushNotificationById when an open intent is built; if either
     * returns null, no open intent is made.
     */
    PushNotificationPayload getRawPushNotificationPayload(long id);

    boolean hasIconResource(String name);

    void registerIconResource(String name, @DrawableRes int drawableRes);

    void unregisterIconResource(String name);

    void unregisterAllIconResources();

    boolean hasSoundResource(String name);

    void registerSoundResource(String name, @RawRes int rawRes);

    void unregisterSoundResource(String name);

    void unregisterAllSoundResources();

    /**
     * Added through addPushNotificationListener and taken off through
     * removePushNotificationListener.
     */
    interface PushNotificationListener {

        void onPushReceived(PushNotification pushNotification);

    }

}
