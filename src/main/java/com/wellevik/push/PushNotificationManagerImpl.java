/*
 * Manages push notifications: it turns FCM messages into stored notifications, keeps a push token
 * tied to a project ID in step with the server, and tracks delivered and opened reports. After
 * onAttach, two local broadcast receivers pass incoming messages and token-refresh signals into
 * the manager. A received payload is parsed from JSON, stored, given a delivered report, passed to
 * in-process listeners and then sent as an explicit broadcast to the app's push receiver class.
 * Enabling fetches a token for a project ID, sends it to the server and then stores token and
 * project ID together; disabling deletes the token on the server first and only then clears local
 * state. One shared ReentrantLock serializes most operations, either through direct lock and
 * unlock calls or by being handed to the ModuleTask subclasses through withLock.
 */
package com.wellevik.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellevik.AbstractModuleManager;
import com.wellevik.Callback;
import com.wellevik.Metadata;
import com.wellevik.ModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.ResultCallback;
import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.DeviceInfoDao;
import com.wellevik.database.dao.NotificationResourcesDao;
import com.wellevik.database.dao.PushNotificationReportsDao;
import com.wellevik.database.dao.PushNotificationsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.DeepPushNotificationImpl;
import com.wellevik.models.PushNotification;
import com.wellevik.models.PushNotificationImpl;
import com.wellevik.models.PushNotificationPayload;
import com.wellevik.models.RichPushNotificationImpl;
import com.wellevik.models.WebPushNotificationImpl;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.models.database.PushNotificationStatus;
import com.wellevik.tasks.DeleteDeviceTokenTask;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.SendDeviceTokenTask;
import com.wellevik.tasks.sync.SyncPushReportsTask;
import com.wellevik.utils.CompatibilityUtils;
import com.wellevik.utils.FirebaseUtils;
import com.wellevik.utils.JsonParser;
import com.wellevik.utils.PackageUtils;
import com.wellevik.utils.ReflectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Default {@link PushNotificationManager} implementation.
 */
public final class PushNotificationManagerImpl extends AbstractModuleManager
        implements PushNotificationManager {

    private static final Tag TAG = Tag.PUSH;

    private static final String EXTRAS_FCM_PAYLOAD = "payload";

    /**
     * Single thread operations lock.
     */
    private ReentrantLock mLock;

    /**
     * Both receivers are created and registered in onAttach, and unregistered and set to null in
     * onDetach, so they exist only while the manager is attached.
     */
    private LocalFcmMessageReceiver mLocalFcmMessageReceiver;
    private LocalFcmTokenRefreshReceiver mLocalFcmTokenRefreshReceiver;

    /**
     * Created in onAttach and set to null in onDetach, so listeners can be added or removed only
     * while the manager is attached. A CopyOnWriteArraySet lets the loop in
     * onPushNotificationReceived iterate while listeners are added or removed, and adding the same
     * listener twice has no effect.
     */
    private Set<PushNotificationListener> mPushNotificationListeners;

    /**
     * Kept only in memory: it is 0 until setStatusBarIcon is called and is never written to the
     * database.
     */
    private int mStatusBarIconRes;

    /* Initialisation and destruction */

    public PushNotificationManagerImpl(ReentrantLock lock) {
        // The lock is supplied by the creator rather than built here, so any code given the same
        // instance is serialized with this manager's locked operations.
        mLock = lock;
    }

    @Override
    public void onAttach(WelleVikController controller) {
        // The superclass attach runs first so that getController() returns the controller in the
        // steps below.
        super.onAttach(controller);

        // LocalBroadcastManager delivers only in-process broadcasts, so these receivers only see
        // intents sent within the app process.
        LocalBroadcastManager localBm = LocalBroadcastManager.getInstance(
                getController().getApplicationContext());

        mLocalFcmMessageReceiver = new LocalFcmMessageReceiver();
        IntentFilter messageReceivedFilter = new IntentFilter(
                FcmMessageListenerService.ACTION_PUSH_RECEIVED);
        localBm.registerReceiver(mLocalFcmMessageReceiver,
                messageReceivedFilter);

        mLocalFcmTokenRefreshReceiver = new LocalFcmTokenRefreshReceiver();
        IntentFilter tokenRefreshFilter = new IntentFilter(
                FcmMessageListenerService.ACTION_TOKEN_REFRESH);
        localBm.registerReceiver(mLocalFcmTokenRefreshReceiver,
                tokenRefreshFilter);

        // The listener set is created only after both receivers are registered.
        mPushNotificationListeners = new CopyOnWriteArraySet<>();

        // Check if components need to be re-enabled.
        if (isPushNotificationsEnabled())
            tryEnableServicesAndReceivers();
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // The controller argument is used directly, and super.onDetach runs last, so the
        // controller is still reachable while receivers are unregistered and the service is
        // disabled.
        LocalBroadcastManager localBm = LocalBroadcastManager.getInstance(
                controller.getApplicationContext());

        // Each receiver is unregistered before its field is set to null, because
        // unregisterReceiver needs the same instance that was registered.
        localBm.unregisterReceiver(mLocalFcmMessageReceiver);
        mLocalFcmMessageReceiver = null;

        localBm.unregisterReceiver(mLocalFcmTokenRefreshReceiver);
        mLocalFcmTokenRefreshReceiver = null;

        // Clearing before dropping the set releases listener references even if another holder
        // still reaches the set.
        mPushNotificationListeners.clear();
        mPushNotificationListeners = null;

        // The FCM service is disabled on every detach, whether or not push was enabled; a failure
        // here is only logged.
        tryDisableServicesAndReceivers();

        super.onDetach(controller);
    }

    /* GCM protected methods */

    private void onGcmTokenRefreshSignalReceived() {
        // A refresh signal does not store the new token directly: it marks the stored token
        // invalid, and notifyGcmTokenToInvalidate then asks for a sync when a project ID exists,
        // which fetches a fresh token.
        notifyGcmTokenToInvalidate();
    }

    /**
     * Runs SyncGcmTokenTask synchronously under mLock and returns its Boolean result, with a null
     * result reported as false.
     */
    public boolean syncGcmToken() {
        SyncGcmTokenTask task = new SyncGcmTokenTask(this);
        task.withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    /**
     * Runs SyncPushNotificationReportsTask synchronously under mLock; a null task result is
     * reported as false.
     */
    public boolean syncPushNotificationReports() {
        SyncPushNotificationReportsTask task =
                new SyncPushNotificationReportsTask(this);
        task.withLock(mLock);
        Boolean result = task.execute();
        return result != null ? result : false;
    }

    /**
     * Compares a token reported by the server with the stored one and invalidates the local token
     * when they differ.
     */
    public void validateGcmTokenFromServer(String token) {
        mLock.lock();
        try {
            // When push is disabled there is no local token to check, so the server value is
            // ignored.
            if (!isPushNotificationsEnabled())
                return;

            // The stored token is non-empty here because isPushNotificationsEnabled passed. A null
            // or empty server token always counts as invalid; for example, a stored "abc" against
            // a server "abd" also triggers invalidation.
            if (TextUtils.isEmpty(token) || !getGcmToken().equals(token)) {
                Logger.w(TAG, "Server GCM token was found to be invalid.");
                notifyGcmTokenToInvalidate();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Deletes every stored report under the lock; the outcome is only logged, never returned or
     * thrown.
     */
    public void notifyPushReportsToInvalidate() {
        mLock.lock();
        try {
            boolean success = getDatabaseManager().getPushNotificationReportsDao()
                    .deleteAll();
            if (success)
                Logger.i(TAG, "Deleted all Push Notification reports.");
            else
                Logger.e(TAG, "Could not delete all Push Notification reports.");
        } finally {
            mLock.unlock();
        }
    }

    public void notifyGcmTokenToInvalidate() {
        // validateGcmTokenFromServer calls this while it already holds mLock, which a
        // ReentrantLock allows.
        mLock.lock();
        try {
            // Only the validity flag is cleared; the token string stays, so
            // isPushNotificationsEnabled still returns true afterwards.
            boolean success = getDeviceInfoDao().setGcmTokenValid(false);
            if (success) {
                Logger.i(TAG, "Invalidated GCM token.");
            } else {
                Logger.e(TAG, "Could not invalidate GCM token.");
            }

            // Sync only if a Project ID was provided.
            if (!TextUtils.isEmpty(getProjectId()))
                getController().getSyncManager().syncGcmToken();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public String getGcmToken() {
        // Read from the device info table on each call; nothing is cached in the manager.
        return getDeviceInfoDao().getGcmToken();
    }

    /**
     * Writes the token and its validity flag in one transaction, so both values are stored or
     * neither is. Returns false and rolls back if either write fails.
     */
    private boolean setGcmToken(String token) {
        getDatabaseManager().beginTransaction();
        try {
            if (!getDeviceInfoDao().setGcmToken(token))
                throw new PmaDatabaseError("Could not persist GCM token.");
            // Validity follows the token: null or "" stores valid=false, as DisablePushTask does,
            // while a non-empty token such as "xyz" stores valid=true.
            if (!getDeviceInfoDao().setGcmTokenValid(!TextUtils.isEmpty(token)))
                throw new PmaDatabaseError("Could not persist GCM token validity state.");

            getDatabaseManager().commitTransaction();

            // The full token value goes into the log.
            Logger.i(TAG, "GCM token set to [" + token + "].");
            return true;
        } catch (PmaDatabaseError e) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, "Could not set GCM token.", e);
            return false;
        }
    }

    private boolean isGcmTokenValid() {
        return getDeviceInfoDao().isGcmTokenValid();
    }

    private String getProjectId() {
        return getDeviceInfoDao().getProjectId();
    }

    private boolean setProjectId(String projectId) {
        // A null projectId clears the stored value, as DisablePushTask does; the result is only
        // logged before being returned.
        boolean success = getDeviceInfoDao().setProjectId(projectId);
        if (success)
            Logger.i(TAG, "Project ID set to [" + projectId + "].");
        else
            Logger.e(TAG, "Could not set Project ID.");
        return success;
    }

    /* Manager implementation */

    @Override
    public PushNotification getPushNotificationById(long pushNotificationId) {
        // Reads the row without taking mLock and returns null for an unknown id; a found row is
        // turned into the matching model subtype.
        com.wellevik.models.database.PushNotification localPushNotification =
                getPushNotificationsDao().getById(pushNotificationId);
        if (localPushNotification != null)
            return assemblePushNotification(localPushNotification);
        else
            return null;
    }

    @Override
    public void getPushNotificationsByRange(int fromIndex,
                                            int toIndex,
                                            ResultCallback<List<PushNotification>> callback) {
        // A callback is required because the result list is delivered only through it.
        if (callback == null)
            throw new NullPointerException("Argument [callback] cannot be NULL.");

        // This task is not given mLock, so the read can run alongside the locked operations.
        FetchPushNotificationsByRangeTask task =
                new FetchPushNotificationsByRangeTask(this, fromIndex, toIndex);
        task.execute(callback);
    }

    @Override
    public String getRawPushNotificationContent(long pushNotificationId) {
        com.wellevik.models.database.PushNotification localPushNotification =
                getPushNotificationsDao().getById(pushNotificationId);
        // Returns the stored JSON string as received, or null when no row has that id.
        return localPushNotification != null ? localPushNotification.getContent() : null;
    }

    @Override
    public PushNotificationPayload getRawPushNotificationPayload(long pushNotificationId) {
        String pushNotificationContent = getRawPushNotificationContent(pushNotificationId);
        // Null is returned when the notification does not exist; otherwise the stored JSON is
        // parsed into a payload.
        return pushNotificationContent != null ?
                decodePushNotificationPayload(pushNotificationContent) : null;
    }

    @Override
    public int getUnopenedCount() {
        // The count is read under mLock so it cannot interleave with receiving, removing or
        // marking notifications.
        mLock.lock();
        try {
            return getDatabaseManager().getPushNotificationsDao().getUnopenedCount();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void markAsOpened(long pushNotificationId) {
        // Runs under mLock with a null callback, so the caller gets no result; missing ids or
        // payloads without a sending key end the task quietly.
        MarkPushNotificationAsOpenedTask task = new MarkPushNotificationAsOpenedTask(
                this, pushNotificationId);
        task.withLock(mLock);
        task.execute((Callback) null);
    }

    @Override
    public void enablePushNotificationsWithProjectId() {
        // The Project ID is read from the manifest meta-data entry com.wellevik.project_id. If
        // that entry is empty, the overload below throws.
        String projectId = PackageUtils.getStringMetadata(
                getController().getApplicationContext(),
                Metadata.PROJECT_ID);
        // A null callback is passed, so this overload gives the caller no completion or failure
        // signal.
        enablePushNotificationsWithProjectId(projectId, null);
    }

    @Override
    public void enablePushNotificationsWithProjectId(String projectId) {
        // Same as the two-argument form with no callback.
        enablePushNotificationsWithProjectId(projectId, null);
    }

    @Override
    public void enablePushNotificationsWithProjectId(Callback callback) {
        // Reads the same manifest meta-data entry as the no-argument overload, but reports the
        // result through the callback.
        String projectId = PackageUtils.getStringMetadata(
                getController().getApplicationContext(),
                Metadata.PROJECT_ID);
        enablePushNotificationsWithProjectId(projectId, callback);
    }

    @Override
    public void enablePushNotificationsWithProjectId(String projectId,
                                                     Callback callback) {
        // An empty string is rejected the same way as null, and both raise NullPointerException
        // before any task is created.
        if (TextUtils.isEmpty(projectId))
            throw new NullPointerException(
                    "Argument [projectId] cannot be NULL or empty.");

        // The task runs under mLock, so enabling cannot interleave with disabling, syncing or
        // receiving.
        EnablePushWithProjectIdTask task =
                new EnablePushWithProjectIdTask(this, projectId);
        task.withLock(mLock);
        task.execute(callback);
    }

    @Override
    public boolean isPushNotificationsEnabled() {
        // Enabled means only that a non-empty token is stored; the validity flag is not checked,
        // so a token marked invalid still counts as enabled.
        return !TextUtils.isEmpty(getGcmToken());
    }

    @Override
    public void disablePushNotifications() {
        disablePushNotifications(null);
    }

    @Override
    public void disablePushNotifications(Callback callback) {
        // Runs under mLock; the callback, if any, receives the task's outcome, and a null callback
        // is accepted.
        DisablePushTask task = new DisablePushTask(this);
        task.withLock(mLock);
        task.execute(callback);
    }

    @Override
    public void removePushNotification(long pushNotificationId) {
        // Looks the row up first so that an unknown id is told apart from a failed delete.
        mLock.lock();
        try {
            com.wellevik.models.database.PushNotification pushNotification =
                    getDatabaseManager().getPushNotificationsDao().getById(pushNotificationId);

            // An unknown id only logs a warning; nothing is thrown.
            if (pushNotification == null) {
                String message = "Trying to delete inexistent local Push Notifications [" +
                        "Id=" + pushNotificationId + "].";
                Logger.w(TAG, message);
                return;
            }

            boolean success = getDatabaseManager().getPushNotificationsDao()
                    .delete(pushNotification);

            // A failed delete is logged and not reported to the caller.
            if (!success) {
                String message = "Could not delete local Push Notifications [" + pushNotificationId + "].";
                Logger.e(TAG, message);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void removeAllPushNotifications() {
        mLock.lock();
        try {
            // Clears every stored notification under the lock; reports are kept, since they are in
            // a separate table.
            boolean success = getDatabaseManager().getPushNotificationsDao().deleteAll();

            if (!success) {
                String message = "Could not delete all local Push Notifications.";
                Logger.e(TAG, message);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int getStatusBarIcon() {
        return mStatusBarIconRes;
    }

    @Override
    public void setStatusBarIcon(int iconResource) {
        mStatusBarIconRes = iconResource;
    }

    /* Manager callbacks */

    private void onPushNotificationReceived(String pushNotificationContent) {
        // Lock so that other operations do not interleave with receiving
        // a Push Notification.
        mLock.lock();
        try {
            PushNotificationPayload payload = decodePushNotificationPayload(
                    pushNotificationContent);
            // A payload that could not be parsed is logged and dropped: nothing is stored,
            // reported or broadcast.
            if (payload == null) {
                Logger.e(TAG, "Push Notification's payload is corrupted.");
                return;
            }

            // A payload with no Pma section is not stored and gets no report, and in-process
            // listeners are not called; it is only forwarded to the app's push receiver.
            if (payload.getPma() == null) {
                Logger.w(TAG, "Push Notification's payload is empty. Possibly a " +
                        "non-PMA Push Notification was received.");

                // Broadcast the other Push.
                Intent defaultBroadcast = new Intent(
                        getController().getApplicationContext(),
                        ReflectionUtils.getPushBroadcastReceiverClass(getController().getApplicationContext()));
                // The receiver tells the two cases apart by this action extra:
                // ACTION_RECEIVE_NON_PMA here, ACTION_RECEIVE for stored notifications.
                defaultBroadcast.putExtra(PushBroadcastReceiver.EXTRAS_ACTION, PushBroadcastReceiver.ACTION_RECEIVE_NON_PMA);
                // The raw content is attached because no row exists for this message.
                defaultBroadcast.putExtra(PushBroadcastReceiver.EXTRAS_NOTIFICATION_DATA, pushNotificationContent);
                // The intent names the receiver class directly, so it is an explicit broadcast to
                // that component.
                getController().getApplicationContext().sendBroadcast(defaultBroadcast);
                return;
            }

            // The full content is added to the SDK log and also written to the logcat output.
            String message = "Received Push Notification [Content=" + pushNotificationContent + "].";
            getController().getLogManager().addSdkLog(message);
            Logger.i(TAG, message);

            // Persist the new Push Notification for further usage.
            com.wellevik.models.database.PushNotification localPushNotification =
                    new com.wellevik.models.database.PushNotification(pushNotificationContent);
            // The row is stored before any report, listener call or broadcast, so if this insert
            // fails none of those happen.
            boolean success = getDatabaseManager().getPushNotificationsDao()
                    .insert(localPushNotification);
            if (!success) {
                Logger.e(TAG, "Cannot persist Push Notification.");
                return;
            }

            // Create and persist a new received report if the Push Notification has a Sending Key.
            String sendingKey = payload.getPma().getSendingKey();

            // A report is created only when the sending key is non-empty. A failed report insert
            // is logged, but delivery to listeners and the broadcast still go ahead.
            if (!TextUtils.isEmpty(sendingKey)) {
                success = getController().getDatabaseManager().getPushNotificationReportsDao()
                        .insert(new PushNotificationReport(sendingKey, PushNotificationStatus.TYPE_DELIVERED));
                if (!success) {
                    Logger.e(TAG, "Cannot persist Push Notification report.");
                } else {
                    // The report sync is requested only when the delivered report was stored.
                    getController().getSyncManager().syncPushNotificationReports();
                }
            }

            // Listeners get the same model that getPushNotificationById would build from the
            // stored row.
            PushNotification pushNotification = assemblePushNotification(
                    localPushNotification);

            // Notify direct, in-context listeners.
            for (PushNotificationListener listener : mPushNotificationListeners)
                listener.onPushReceived(pushNotification);

            // Broadcast the received Push.
            Intent pushBroadcast = new Intent(getController().getApplicationContext(),
                    ReflectionUtils.getPushBroadcastReceiverClass(getController().getApplicationContext()));
            // Unlike the non-Pma case, this broadcast carries the stored row id rather than the
            // raw content.
            pushBroadcast.putExtra(PushBroadcastReceiver.EXTRAS_NOTIFICATION_ID, localPushNotification.getId());
            pushBroadcast.putExtra(PushBroadcastReceiver.EXTRAS_ACTION, PushBroadcastReceiver.ACTION_RECEIVE);
            getController().getApplicationContext().sendBroadcast(pushBroadcast);
        } finally {
            // The unlock is in finally, so every early return above also releases mLock.
            mLock.unlock();
        }
    }

    /* Manager internals */

    private PushNotificationPayload decodePushNotificationPayload(String content) {
        // Shared by receiving, reading and marking as opened, so all three interpret stored
        // content the same way.
        return JsonParser.parse(content, PushNotificationPayload.class);
    }

    /**
     * The subtype is picked by the first non-empty URL field in a fixed order: rich push URL, then
     * web URL, then deep link, else the plain type. For example, a payload with both a web URL and
     * a deep link becomes a WebPushNotificationImpl.
     */
    private PushNotification assemblePushNotification(com.wellevik.models.database.PushNotification localPushNotification) {
        PushNotificationImpl pushNotification;

        // The stored content must parse, since the payload is used without a null check;
        // onPushNotificationReceived stores only content that parsed.
        PushNotificationPayload payload = decodePushNotificationPayload(localPushNotification.getContent());
        if (!TextUtils.isEmpty(payload.getRichPushUrl()))
            pushNotification = new RichPushNotificationImpl(payload.getRichPushUrl());
        else if (!TextUtils.isEmpty(payload.getWebUrl()))
            pushNotification = new WebPushNotificationImpl(payload.getWebUrl());
        else if (!TextUtils.isEmpty(payload.getDeepLink()))
            pushNotification = new DeepPushNotificationImpl(payload.getDeepLink());
        else
            pushNotification = new PushNotificationImpl();

        // Id, opened state and creation date come from the database row, not from the payload.
        pushNotification.setId(localPushNotification.getId());
        pushNotification.setOpened(localPushNotification.isOpened());
        pushNotification.setCreatedDate(localPushNotification.getCreatedDatetime());

        // The notification section is optional; when it is absent, title, message, icon, sound,
        // LED color and vibration stay unset.
        PushNotificationPayload.Notification notification = payload.getNotification();
        if (notification != null) {
            pushNotification.setTitle(notification.getTitle());
            pushNotification.setMessage(notification.getBody());
            pushNotification.setIconAlias(notification.getIcon());
            pushNotification.setSoundAlias(notification.getSound());
            pushNotification.setLedColor(notification.getColor());
            pushNotification.setVibration(notification.hasVibration());
        }

        // Sending key and silent flag come from the Pma section only when it is present.
        PushNotificationPayload.Pma pma = payload.getPma();
        if (pma != null) {
            pushNotification.setSendingKey(pma.getSendingKey());
            pushNotification.setSilent(pma.isSilent());
        }

        // Custom user data is set only when non-empty.
        String customData = payload.getUser();
        if (!TextUtils.isEmpty(customData))
            pushNotification.setCustomData(customData);

        return pushNotification;
    }

    /**
     * A null alias gives 0, the same value the has-resource checks treat as "not registered".
     */
    public int getCustomIcon(String alias) {
        return alias != null ?
                getNotificationResourcesDao().getIconResource(alias) : 0;
    }

    /**
     * Builds an android.resource URI for a registered sound alias, or returns null when the alias
     * is null or has no resource.
     */
    public Uri getCustomSound(String alias) {
        if (alias == null)
            return null;

        Uri soundUri = null;
        Integer soundResource = getNotificationResourcesDao().getSoundResource(alias);
        // 0 means no resource was registered for the alias, so no URI is built.
        if (soundResource != 0) {
            soundUri = Uri.parse(String.format(Locale.US,
                    "android.resource://%s/%d",
                    PackageUtils.getAppPackageName(getController().getApplicationContext()),
                    soundResource));
        }

        return soundUri;
    }

    @Override
    public boolean hasIconResource(String alias) {
        // A lookup result of 0 means the alias has no registered icon.
        return getNotificationResourcesDao().getIconResource(alias) != 0;
    }

    @Override
    public void registerIconResource(String alias, int resource) {
        getNotificationResourcesDao().putIconResource(alias, resource);
        // The change is made on the resources DAO first, and upsert then persists it.
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterIconResource(String alias) {
        getNotificationResourcesDao().removeIconResource(alias);
        // Removal is persisted the same way, with an upsert after the change.
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterAllIconResources() {
        getNotificationResourcesDao().removeAllIconResources();
    }

    @Override
    public boolean hasSoundResource(String alias) {
        // As for icons, 0 means the alias has no registered sound.
        return getNotificationResourcesDao().getSoundResource(alias) != 0;
    }

    @Override
    public void registerSoundResource(String alias, int resource) {
        getNotificationResourcesDao().putSoundResource(alias, resource);
        // Put then upsert, as in registerIconResource.
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterSoundResource(String alias) {
        getNotificationResourcesDao().removeSoundResource(alias);
        getNotificationResourcesDao().upsert();
    }

    @Override
    public void unregisterAllSoundResources() {
        getNotificationResourcesDao().removeAllSoundResources();
    }

    @Override
    public void addPushNotificationListener(PushNotificationListener listener) {
        // Adding the same listener twice keeps a single entry, because the field is a set.
        mPushNotificationListeners.add(listener);
    }

    @Override
    public void removePushNotificationListener(PushNotificationListener listener) {
        mPushNotificationListeners.remove(listener);
    }

    private String getNewFcmToken(Context context, String projectId) {
        // Callers treat a null or empty result as failure to get a token.
        return FirebaseUtils.getGcmToken(context, projectId);
    }

    /* Manager internal utilities */

    private void enableServicesAndReceivers() throws WelleVikError {
        // The canonical class name identifies the service component to enable.
        boolean success = PackageUtils.enableService(getController().getApplicationContext(),
                FcmMessageListenerService.class.getCanonicalName());
        // Only FcmMessageListenerService is toggled; failure surfaces as WelleVikError so
        // callers can fail or just log it.
        if (!success)
            throw new WelleVikError("Cannot enable [" +
                    FcmMessageListenerService.class.getCanonicalName()+ "].");
    }

    /**
     * Same as enableServicesAndReceivers, but a failure is logged instead of thrown.
     */
    private void tryEnableServicesAndReceivers() {
        try {
            enableServicesAndReceivers();
        } catch (WelleVikError e) {
            Logger.log(TAG, e);
        }
    }

    private void disableServicesAndReceivers() throws WelleVikError {

        // Disables the same component that enableServicesAndReceivers enables.
        boolean success = PackageUtils.disableService(getController().getApplicationContext(),
                FcmMessageListenerService.class.getCanonicalName());
        if (!success)
            throw new WelleVikError("Cannot disable [" +
                    FcmMessageListenerService.class.getCanonicalName() + "].");
    }

    /**
     * Used where a failure to disable should not stop the caller: in onDetach and at the end of
     * DisablePushTask.
     */
    private void tryDisableServicesAndReceivers() {
        try {
            disableServicesAndReceivers();
        } catch (WelleVikError e) {
            Logger.log(TAG, e);
        }
    }

    /* Aliases */

    private DatabaseManager getDatabaseManager() {
        return getController().getDatabaseManager();
    }

    private DeviceInfoDao getDeviceInfoDao() {
        return getDatabaseManager().getDeviceInfoDao();
    }

    private NotificationResourcesDao getNotificationResourcesDao() {
        return getDatabaseManager().getNotificationResourcesDao();
    }

    private PushNotificationsDao getPushNotificationsDao() {
        return getDatabaseManager().getPushNotificationsDao();
    }

    /* Tasks */

    /**
     * {@code EnablePushWithProjectIdTask} is a task for enabling Push Notifications with
     * a specific Project ID.
     */
    private class EnablePushWithProjectIdTask extends ModuleTask<Void> {

        /**
         * Non-empty, because the public entry point rejects null or empty before creating this
         * task.
         */
        private String mProjectId;

        public EnablePushWithProjectIdTask(ModuleManager manager, String projectId) {
            super(manager);
            mProjectId = projectId;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            Context context = getController().getApplicationContext();

            // Manifest checks and enabling the service both run before the early exit below, so a
            // repeat call with the same project ID still re-enables the service.
            try {
                // Ensure manifest has all required details.
                CompatibilityUtils.validateManifestGcmSupport(context,
                        false);
            } catch (WelleVikError e) {
                // Fails before any network or database work when the manifest is missing required
                // entries.
                failTask(e);
                return;
            }

            // Make sure receivers and services are enabled.
            try {
                enableServicesAndReceivers();
            } catch (WelleVikError e) {
                failTask(e);
                return;
            }

            // If already in the future state, do not continue.
            if (mProjectId.equals(getProjectId()) && isGcmTokenValid()) {
                // The task ends without fetching a new token only when the project ID matches and
                // the token is valid; an invalidated token with the same project ID goes through
                // the full flow.
                cancelTask("Push Notifications are already enabled with the same Project ID.");
                return;
            }

            // Make sure Device Key was set before sending the GCM token.
            String applicationKey = getController().getDeviceManager().getApplicationKey();
            // Prefetching the device key makes sure it is set before SendDeviceTokenTask runs.
            getController().getDeviceManager().prefetchDeviceKey(applicationKey);

            String message = "Enabling Push notifications [ProjectId=" + mProjectId + "].";
            getController().getLogManager().addSdkLog(message);
            Logger.d(TAG, message);

            // Get GCM token using Project ID.
            String token = getNewFcmToken(context, mProjectId);
            // A null or empty token fails the task, and nothing is sent or stored.
            if (TextUtils.isEmpty(token)) {
                failTask("Could not fetch GCM token.");
                return;
            }

            // Try to send the token and handle failure cases.
            SendDeviceTokenTask sendDeviceTokenTask = new SendDeviceTokenTask(
                    getController(), token);
            // The token is sent synchronously; local state is written only after the server
            // accepts it.
            sendDeviceTokenTask.execute();
            if (!sendDeviceTokenTask.isSuccessful()) {
                // When the failure is a deleted device, the device manager is told first and the
                // task still fails with that reason.
                if (sendDeviceTokenTask.getFailureReason() instanceof PmaDeviceDeletedError)
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();

                failTask(sendDeviceTokenTask.getFailureReason());
                return;
            }

            // Token and project ID are written under one outer transaction; setGcmToken begins and
            // commits its own transaction inside it.
            getDatabaseManager().beginTransaction();
            try {
                // GCM token was successfully sent so persist it with the associated Project ID.
                if (!setGcmToken(token))
                    throw new PmaDatabaseError();
                // If either write reports false, the PmaDatabaseError thrown here goes to the
                // catch, which rolls back and fails the task.
                if (!setProjectId(mProjectId))
                    throw new PmaDatabaseError();

                // If everything passed fine, commit the transaction.
                getDatabaseManager().commitTransaction();
            } catch (Exception e) {
                // Any exception, not only database errors, rolls back the outer transaction and
                // fails the task.
                getDatabaseManager().rollbackTransaction();
                failTask(e);
            }
        }
    }

    /**
     * {@code DisablePushTask} is a task for disabling Push Notifications.
     */
    private class DisablePushTask extends ModuleTask<Void> {

        public DisablePushTask(ModuleManager manager) {
            super(manager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            // Try to delete the token from the server and handle failure cases.
            DeleteDeviceTokenTask deleteDeviceTokenTask =
                    new DeleteDeviceTokenTask(getController());
            // The server-side token is deleted first, and local token and project ID are cleared
            // only after that succeeds.
            deleteDeviceTokenTask.execute();
            if (!deleteDeviceTokenTask.isSuccessful()) {
                // A deleted device is reported to the device manager and the task returns without
                // failing. Local token and project ID are not cleared, and the service stays
                // enabled.
                if (deleteDeviceTokenTask.getFailureReason() instanceof PmaDeviceDeletedError) {
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();
                    return;
                }

                // Any other server failure fails the task before local state changes.
                failTask(deleteDeviceTokenTask.getFailureReason());
                return;
            }

            // Clearing the token also stores valid=false through setGcmToken. The || stops early,
            // so setProjectId is not attempted if clearing the token fails.
            getDatabaseManager().beginTransaction();
            try {
                // GCM token was successfully deleted, remove it.
                if (!setGcmToken(null) || !setProjectId(null))
                    throw new PmaDatabaseError();

                getDatabaseManager().commitTransaction();
            } catch (PmaDatabaseError e) {
                getDatabaseManager().rollbackTransaction();
                failTask(e);
            }

            // This runs even when the transaction above rolled back and the task failed.
            tryDisableServicesAndReceivers();
        }
    }

    /**
     * {@code SyncGcmTokenTask} is a task synchronization mechanism for maintaining the
     * GCM token up to date with the server.
     */
    private class SyncGcmTokenTask extends ModuleTask<Boolean> {

        public SyncGcmTokenTask(ModuleManager manager) {
            super(manager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            Context context = getController().getApplicationContext();

            // A valid token counts as success: the task is cancelled with result true and nothing
            // is fetched.
            if (isGcmTokenValid()) {
                cancelTask("GCM token is valid.");
                setResult(true);
                return;
            }

            String projectId = getProjectId();
            // With no stored project ID, no new token can be fetched, so the task is cancelled but
            // reports true.
            if (TextUtils.isEmpty(projectId)) {
                cancelTask("Cannot update GCM token without a valid Project ID. Probably," +
                        " Push Notifications were enabled via a user provided GCM token. " +
                        "In any case, Push Notifications should be re-enabled via the " +
                        "standard methods of PushNotificationManager.");
                setResult(true);
                return;
            }

            // Sync only if Project ID is present.
            Logger.i(TAG, "Refreshing GCM token [ProjectId=" + projectId + "].");

            // Attempt to fetch a new token.
            String tokenValue = getNewFcmToken(context, projectId);
            // A failure to fetch leaves the stored token marked invalid, so a later sync can try
            // again.
            if (TextUtils.isEmpty(tokenValue)) {
                failTask("Could not fetch GCM token.");
                setResult(false);
                return;
            }

            SendDeviceTokenTask sendDeviceTokenTask = new SendDeviceTokenTask(
                    getController(), tokenValue);
            sendDeviceTokenTask.execute();
            if (!sendDeviceTokenTask.isSuccessful()) {
                // A deleted device is reported before the task fails, as in
                // EnablePushWithProjectIdTask.
                if (sendDeviceTokenTask.getFailureReason() instanceof PmaDeviceDeletedError)
                    getController().getDeviceManager().notifyDeviceDeletedFromServer();

                failTask("Could not send new GCM token.",
                        sendDeviceTokenTask.getFailureReason());
                setResult(false);
                return;
            }

            // The result is whether storing succeeded; a non-empty token is saved as valid, so the
            // next sync ends early.
            setResult(setGcmToken(tokenValue));
        }
    }

    /**
     * Uploads every stored report in one batch, then deletes exactly the list it sent. The result
     * is true when there was nothing to send or the upload succeeded, even if the local delete
     * then fails.
     */
    private class SyncPushNotificationReportsTask extends ModuleTask<Boolean> {

        public SyncPushNotificationReportsTask(ModuleManager manager) {
            super(manager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            PushNotificationReportsDao reportsDao = getDatabaseManager()
                    .getPushNotificationReportsDao();
            // The list read here is the same one deleted below, so reports added later in this
            // task are not removed.
            List<PushNotificationReport> reports = reportsDao.getAll();

            // An empty table counts as a successful sync.
            if (reports.isEmpty()) {
                cancelTask("No new Push Notification reports to sync.");
                setResult(true);
                return;
            }

            // Try to push Push Notification reports.
            SyncPushReportsTask syncPushReportsTask = new SyncPushReportsTask(
                    getController(), reports);
            syncPushReportsTask.execute();
            // On upload failure, the reports stay stored and are sent again on the next sync.
            if (!syncPushReportsTask.isSuccessful()) {
                failTask("Could not sync push reports.",
                        syncPushReportsTask.getFailureReason());
                setResult(false);
                return;
            }

            // If reports were sent successfully, delete them.
            boolean success = reportsDao.delete(reports);
            // If the delete fails, the reports stay in the table and are uploaded again on the
            // next sync.
            if (!success) {
                Logger.w(TAG, "Could not delete notification reports after sending them to server.");
            } else {
                Logger.d(TAG, "Push reports were successfully synced.");
            }

            setResult(true);
        }
    }

    /**
     * {@code FetchPushNotificationsByRangeTask} is a task for getting a selection of
     * Push Notifications.
     */
    private class FetchPushNotificationsByRangeTask
            extends ModuleTask<List<PushNotification>> {

        /**
         * Both indices are passed straight to the DAO's getByRange, which decides how the bounds
         * are read.
         */
        private int mFromIndex;
        private int mToIndex;

        public FetchPushNotificationsByRangeTask(ModuleManager manager,
                                                 int fromIndex,
                                                 int toIndex) {
            super(manager);
            mFromIndex = fromIndex;
            mToIndex = toIndex;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            List<com.wellevik.models.database.PushNotification> localPushNotifications =
                    getPushNotificationsDao().getByRange(mFromIndex, mToIndex);

            // The list is sized to the row count, and the DAO's order is kept while each row
            // becomes its model subtype.
            List<PushNotification> pushNotifications =
                    new ArrayList<>(localPushNotifications.size());
            for (com.wellevik.models.database.PushNotification localPushNotification : localPushNotifications) {
                pushNotifications.add(assemblePushNotification(localPushNotification));
            }

            // An empty range yields an empty list, not null.
            setResult(pushNotifications);
        }
    }

    /**
     * {@code MarkPushNotificationAsOpenedTask} is a task for handling Push Notifications
     * opened state and sending reports.
     */
    private class MarkPushNotificationAsOpenedTask extends ModuleTask<Void> {

        /**
         * Id of the row to mark, fixed when the task is created.
         */
        private long mPushNotificationId;

        public MarkPushNotificationAsOpenedTask(ModuleManager manager,
                                                long pushNotificationId) {
            super(manager);
            mPushNotificationId = pushNotificationId;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            com.wellevik.models.database.PushNotification pushNotification =
                    getPushNotificationsDao().getById(mPushNotificationId);
            // A missing row cancels the task instead of failing it.
            if (pushNotification == null) {
                cancelTask("Push Notification [Id=" + mPushNotificationId + "] does not exist.");
                return;
            }

            // If already opened, do nothing.
            if (pushNotification.isOpened()) {
                // A row already opened cancels the task, so the opened report is not written
                // again.
                cancelTask("Push Notification [Id=" + mPushNotificationId +
                        "] is already marked as open.");
                return;
            }

            PushNotificationPayload pushNotificationPayload = decodePushNotificationPayload(
                    pushNotification.getContent());
            // Content that cannot be parsed fails the task, because the sending key cannot be read
            // from it.
            if (pushNotificationPayload == null) {
                failTask("Push Notification [Id=" + mPushNotificationId + "] " +
                        "content could not be extracted.");
                return;
            }

            // A payload without a Pma section has no sending key, so the task fails and the row
            // stays unopened.
            if (pushNotificationPayload.getPma() == null) {
                failTask("Push Notification [Id=" + mPushNotificationId + "] " +
                        "does not have a Sending Key.");
                return;
            }

            String sendingKey = pushNotificationPayload.getPma().getSendingKey();
            // An empty sending key also fails the task; a report needs a non-empty key.
            if (TextUtils.isEmpty(sendingKey)) {
                failTask("Push Notification [Id=" + mPushNotificationId + "] has " +
                        "invalid Sending Key.");
                return;
            }

            PushNotificationReportsDao reportsDao = getDatabaseManager()
                    .getPushNotificationReportsDao();

            // Get report from local database. If it does not exist create it.
            PushNotificationReport report =
                    reportsDao.getBySendingKey(sendingKey);
            // One report per sending key: an existing report is reused, and if it is already
            // opened the task is cancelled.
            if (report != null) {
                if (report.getStatusId() == PushNotificationStatus.TYPE_OPENED) {
                    cancelTask("Push Notification's [Id=" + mPushNotificationId +
                            "] report already created.");
                    return;
                }
            } else {
                // Without an existing report, a new one is made from the payload's sending key.
                report = new PushNotificationReport();
                report.setSendingKey(pushNotificationPayload.getPma().getSendingKey());
            }

            // Update the report's state and set the notification as open.
            report.setStatusId(PushNotificationStatus.TYPE_OPENED);
            // The opened flag is changed only on the in-memory row; the upsert below writes it.
            pushNotification.setOpened(true);

            getDatabaseManager().beginTransaction();
            try {
                // The report upsert and the notification upsert commit together, or both roll
                // back.
                if (!reportsDao.upsert(report))
                    throw new PmaDatabaseError("Could not persist report for " +
                            "Push Notification [Id=" + mPushNotificationId + "].");

                // Try syncing with server.
                getController().getSyncManager().syncPushNotificationReports();

                // A failed notification write throws and rolls back the report as well.
                if (!getPushNotificationsDao().upsert(pushNotification))
                    throw new PmaDatabaseError("Could not persist Push Notification  [Id=" +
                            mPushNotificationId + "].");

                getDatabaseManager().commitTransaction();
            } catch (PmaDatabaseError e) {
                // A rollback leaves both the report and the opened flag as they were in the
                // database.
                getDatabaseManager().rollbackTransaction();
                failTask(e);
            }
        }
    }

    /* Broadcast receivers */

    /**
     * {@code LocalFcmMessageReceiver} is a broadcast receiver for listening to
     * GCM messages received.
     */
    private class LocalFcmMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "Received broadcast [Action=" + intent.getAction() + "].");

            // Broadcasts that arrive while the manager is detached are logged and ignored.
            if (!isAttached()) {
                Logger.w(TAG, "Ignoring broadcast as ModuleManager is detached.");
                return;
            }

            String action = intent.getAction();
            // A null action becomes "" so the equals check below cannot throw.
            if (action == null)
                action = "";

            // Only the push-received action is handled; any other action is ignored.
            if (!action.equals(FcmMessageListenerService.ACTION_PUSH_RECEIVED))
                return;

            String payloadString = intent.getStringExtra(FcmMessageListenerService.EXTRAS_FCM_BUNDLE);
            // A missing or empty extra is logged and nothing is processed.
            if (!TextUtils.isEmpty(payloadString)) {
                onPushNotificationReceived(payloadString);
            } else {
                Logger.w(TAG, "Broadcast did not provide a valid Push Notification data.");
            }
        }
    }

    /**
     * {@code LocalFcmTokenRefreshReceiver} is a broadcast receiver for listening
     * to GCM token refresh signals.
     */
    private class LocalFcmTokenRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "Received broadcast [Action=" + intent.getAction() + "].");

            // Token-refresh signals that arrive while detached are ignored, so the token is not
            // marked invalid.
            if (!isAttached()) {
                Logger.w(TAG, "Ignoring broadcast as ModuleManager is detached.");
                return;
            }

            String action = intent.getAction();
            // A null action becomes "" so the equals check below cannot throw.
            if (action == null)
                action = "";

            if (!action.equals(FcmMessageListenerService.ACTION_TOKEN_REFRESH))
                return;

            // A matching action is the only path to the token invalidation and sync.
            onGcmTokenRefreshSignalReceived();
        }
    }

}
