/*
 * Turns each sync request into a one-time WorkManager job that runs SyncService once the device
 * has a network connection. Every public sync method goes through sync(), which puts the kind's
 * string into the job input and names the unique work after that same string, so each kind has at
 * most one queued job at a time. syncAll enqueues all six kinds, and cancelAll, which also runs on
 * detach, drops every queued SyncService job.
 */
package com.wellevik.sync;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.wellevik.AbstractModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

public class SyncManagerImpl extends AbstractModuleManager implements SyncManager {
    private static final Tag TAG = Tag.SYNC;

    public SyncManagerImpl() {
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // cancelAll reaches the application context through getController(), so it runs before the
        // parent detach logic rather than after it.
        cancelAll();
        super.onDetach(controller);
    }

    public void fetchApplicationChannels() {
        sync(SyncService.TAG_FETCH_APPLICATION_CHANNELS);
    }

    @Override
    public void syncSubscribedChannels() {
        sync(SyncService.TAG_SYNC_SUBSCRIBED_CHANNELS);
    }

    @Override
    public void syncTags(){
        sync(SyncService.TAG_SYNC_TAGS);
    }

    public void syncDeviceInfo() {
        sync(SyncService.TAG_SYNC_DEVICE_INFO);
    }

    @Override
    public void syncPushNotificationReports() {
        sync(SyncService.TAG_SYNC_PUSH_REPORTS);
    }

    @Override
    public void syncGcmToken() {
        sync(SyncService.TAG_SYNC_GCM_TOKEN);
    }

    /**
     * Six separate unique works are enqueued, and WorkManager does not run independent requests in
     * enqueue order, so no kind can count on another having finished first.
     */
    public void syncAll() {
        fetchApplicationChannels();
        syncSubscribedChannels();
        syncTags();
        syncDeviceInfo();
        syncPushNotificationReports();
        syncGcmToken();
    }

    @Override
    public void cancelAll() {
        // Only the sync jobs queued here: WorkManager tags each request with its worker's class
        // name, so the app's own jobs stay queued.
        WorkManager.getInstance(getController().getApplicationContext())
                .cancelAllWorkByTag(SyncService.class.getName());
    }

    private void sync(@NonNull String syncTag) {
        Logger.i(TAG, "Scheduled synchronization for [" + syncTag + "].");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SyncService.class)
                .setInputData(new Data.Builder().putString(SyncService.TAG_SYNC, syncTag).build())
                .setConstraints(constraints)
                .build();

        // REPLACE cancels a still-pending job with the same name: calling syncTags twice before
        // the first run leaves one queued job named "TAG_SYNC_TAGS", not two.
        WorkManager.getInstance(getController().getApplicationContext())
                .enqueueUniqueWork(syncTag, ExistingWorkPolicy.REPLACE, workRequest);
    }
}
