/*
 * Runs one sync kind, named in the job input data, in the background after making sure the
 * controller exists and the device has a refreshed key and has sent its details. doWork reads the
 * kind string, calls acquireController, runs both device checks, then switches to one manager
 * method whose boolean picks success or retry. The private getters all go through the controller
 * stored by acquireController, and most of them cast the manager to its implementation class.
 */
package com.wellevik.sync;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.wellevik.ChannelManagerImpl;
import com.wellevik.DeviceManager;
import com.wellevik.WelleVikController;
import com.wellevik.TagManagerImpl;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.push.PushNotificationManagerImpl;

/**
 * WorkManager worker that runs one sync kind, chosen by the string stored under TAG_SYNC. A false
 * result or a caught WelleVikError asks WorkManager to retry, and this class sets no attempt
 * limit.
 */
public class SyncService extends Worker {
    static final String TAG_FETCH_APPLICATION_CHANNELS = "FETCH_APPLICATION_CHANNELS";
    static final String TAG_SYNC_SUBSCRIBED_CHANNELS = "SYNC_SUBSCRIBED_CHANNELS";
    static final String TAG_SYNC_TAGS = "TAG_SYNC_TAGS";
    static final String TAG_SYNC_DEVICE_INFO = "SYNC_DEVICE_INFO";
    static final String TAG_SYNC_PUSH_REPORTS = "SYNC_PUSH_REPORTS";
    static final String TAG_SYNC_GCM_TOKEN = "SYNC_GCM_TOKEN";
    static final String TAG_SYNC = "SYNC_TAG";

    private static final Tag TAG = Tag.GENERAL;

    private WelleVikController mWelleVikController;

    public SyncService(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Read before the try so the catch can log it; it is null when the job was built without
        // the TAG_SYNC key.
        String syncTag = getInputData().getString(TAG_SYNC);
        try {
            acquireController();

            if (syncTag == null) {
                throw new PmaDatabaseError("Sync tag is undefined");
            }

            // Both refreshes run for every kind, even a device-info sync, and in this order; a
            // false from either ends the run by throwing before any manager sync starts.
            if (!getDeviceManager().tryRefreshDeviceKey())
                throw new PmaNetworkError("Cannot perform sync without valid Device Key.");
            if (!getDeviceManager().tryRefreshDeviceDetails())
                throw new PmaNetworkError("Cannot perform sync without sending first Device details.");

            boolean success;
            // A Java string switch compares with equals against the constants above, so the stored
            // value must match one exactly; any other string reaches default.
            switch (syncTag) {
                case TAG_SYNC_DEVICE_INFO:
                    success = getDeviceManager().syncDeviceInfo();
                    break;
                case TAG_SYNC_GCM_TOKEN:
                    success = getPushNotificationManager().syncGcmToken();
                    break;
                case TAG_FETCH_APPLICATION_CHANNELS:
                    success = getChannelManager().syncApplicationChannels();
                    break;
                case TAG_SYNC_SUBSCRIBED_CHANNELS:
                    success = getChannelManager().syncSubscribedChannels();
                    break;
                case TAG_SYNC_TAGS:
                    success = getTagManager().syncTags();
                    break;
                case TAG_SYNC_PUSH_REPORTS:
                    success = getPushNotificationManager().syncPushNotificationReports();
                    break;
                default:
                    throw new PmaDatabaseError("Sync tag is unsupported [" + syncTag + "].");
            }

            // A false from the manager call is not treated as an error: it yields retry without
            // any log entry.
            if (success)
                return ListenableWorker.Result.success();
            else
                return ListenableWorker.Result.retry();

        } catch (WelleVikError e) {
            Logger.log(TAG, "Sync process failed for [" + syncTag + "].", e);
            return ListenableWorker.Result.retry();
        }
    }

    private void acquireController() {
        // WorkManager can start the worker in a process where the app has not yet initialized the
        // controller, so it is set up here from the application context.
        if (!WelleVikController.isInitialized())
            WelleVikController.initialize(getApplicationContext());

        mWelleVikController = WelleVikController.getInstance();
    }

    /**
     * The field is null only if acquireController has not run; after it, this returns the instance
     * taken from WelleVikController.getInstance().
     */
    private WelleVikController getController() throws WelleVikError {
        if (mWelleVikController == null)
            throw new PmaNotInitializedError();

        return mWelleVikController;
    }

    private DeviceManager getDeviceManager() {
        return getController().getDeviceManager();
    }

    private PushNotificationManagerImpl getPushNotificationManager() {
        // The cast assumes the controller hands back this implementation class; any other type
        // raises ClassCastException, which the catch in doWork does not name.
        return (PushNotificationManagerImpl) getController().getPushNotificationManager();
    }

    private ChannelManagerImpl getChannelManager() {
        return (ChannelManagerImpl) getController().getChannelManager();
    }

    private TagManagerImpl getTagManager(){
        return (TagManagerImpl) getController().getTagManager();
    }
}
