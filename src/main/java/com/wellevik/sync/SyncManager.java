package com.wellevik.sync;

import com.wellevik.ModuleManager;

/**
 * Each method only schedules work. SyncManagerImpl queues one background job per sync kind, and a
 * repeat call replaces the job of that kind that is still pending.
 */
public interface SyncManager extends ModuleManager {
    /**
     * Fetch all application channels as soon as possible.
     */
    void fetchApplicationChannels();

    /**
     * Synchronize subscribed channels as soon as possible.
     */
    void syncSubscribedChannels();

    /**
     * Synchronize tags as soon as possible.
     */
    void syncTags();

    /**
     * Synchronize device info as soon as possible.
     */
    void syncDeviceInfo();

    /**
     * Synchronize push notification reports as soon as possible.
     */
    void syncPushNotificationReports();

    /**
     * Synchronize GCM token as soon as possible.
     */
    void syncGcmToken();

    /**
     * Synchronize all pending items.
     */
    void syncAll();

    /**
     * Cancel all pending synchronizations.
     */
    void cancelAll();
}
