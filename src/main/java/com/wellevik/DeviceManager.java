package com.wellevik;

import android.text.TextUtils;

import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.DeviceInfoDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.models.network.GetDeviceResponse;
import com.wellevik.push.PushNotificationManagerImpl;
import com.wellevik.tasks.DeleteMsisdnTask;
import com.wellevik.tasks.GetDeviceTask;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.RegisterDeviceTask;
import com.wellevik.tasks.SendMsisdnVerificationPinTask;
import com.wellevik.tasks.UpdateDeviceTask;
import com.wellevik.tasks.VerifyMsisdnTask;
import com.wellevik.utils.FirebaseUtils;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Internal controller for device management.
 */
public class DeviceManager extends AbstractModuleManager {

    // Logging tag
    private static final Tag TAG = Tag.GENERAL;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int. A Device Key
     * checked against the server less than this long ago is not checked again.
     */
    private static final int DEVICE_KEY_VALIDITY_PERIOD = 24 * 60 * 60 * 1000;
    /**
     * One day in milliseconds as well. Device details updated more recently than this are not sent
     * again by tryRefreshDeviceDetails.
     */
    private static final int DEVICE_DETAILS_VALIDITY_PERIOD = 24 * 60 * 60 * 1000;
    private static final String DEFAULT_API_URL = "https://wellevik.com/api/v2/";

    /**
     * The lock is fair, so waiting threads take it in arrival order. It is also reentrant, because
     * notifyDeviceDeletedFromServer relocks it through invalidateDeviceKey while
     * tryRefreshDeviceKey and the tasks already hold it. It is the controller's lock, which the
     * push, channel and tag managers share, as each calls into this one while holding it.
     */
    private ReentrantLock mLock;

    DeviceManager(ReentrantLock lock) {
        super();
        mLock = lock;
    }

    /**
     * Applies the specified credentials.
     * <ul>
     * <li>If the Application Key has changed, by using new Application Key</li>
     * <li>If the Limited API Key has changed, by using new Limited API Key</li>
     * <li>If the Base API Url has changed, by using the new Base API Url</li>
     * </ul>
     * Changing any of the credentials fields will reset the database before the new credentials are persisted.
     * This method does nothing if the applied credentials did not change.
     *
     * @param applicationKey The Application Key.
     * @param limitedApiKey  The Limited API Key.
     * @param apiUrl         The base API URL.
     * @throws WelleVikError if the Base API Url is invalid or the credentials could not be persisted.
     */
    void handleCredentials(String applicationKey, String limitedApiKey, String apiUrl) throws WelleVikError {
        // Held across the read, compare and write so two concurrent calls cannot both see
        // "changed" and reset the database twice.
        mLock.lock();
        try {
            // Gather previous data
            String storedApplicationKey = getApplicationKey();
            // A missing or empty stored key always counts as changed, so the first call always
            // resets and persists.
            String storedLimitedApiKey = getLimitedApiKey();
            String storedApiUrl = getBaseApiUrl();

            // Determine which credentials have really changed
            boolean isApplicationKeyChanged = TextUtils.isEmpty(storedApplicationKey) || !storedApplicationKey.equals(applicationKey);
            boolean isLimitedApiKeyChanged = TextUtils.isEmpty(storedLimitedApiKey) || !storedLimitedApiKey.equals(limitedApiKey);
            boolean isBaseApiUrlChanged;

            // A null URL means "keep what is stored". Only an explicit value can trigger a change.
            if (apiUrl != null) {
                // The empty and trailing '/' checks happen before any reset, so a rejected URL
                // leaves the database untouched.
                if (apiUrl.isEmpty())
                    throw new PmaNetworkError("Specified base API URL cannot be empty.");
                if (!apiUrl.endsWith("/"))
                    throw new PmaNetworkError("Specified base API URL must end with ['/'].");
                // Check if stored Api URL is not NULL and different than the new one
                if (!TextUtils.isEmpty(storedApiUrl)) {
                    isBaseApiUrlChanged = !storedApiUrl.equals(apiUrl);
                } else {
                    isBaseApiUrlChanged = true;
                }
            } else {
                // Try to use stored API URL (if available)
                if (!TextUtils.isEmpty(storedApiUrl)) {
                    apiUrl = storedApiUrl;
                    isBaseApiUrlChanged = false;
                } else {
                    // With nothing stored and nothing given, the default URL is used. This counts
                    // as a change, so it gets persisted.
                    // The setting local.server points the default URL at another scheme, host and port.
                    String localServer = System.getProperty("local.server");
                    apiUrl = localServer == null ? DEFAULT_API_URL : java.net.URI.create(localServer).resolve(java.net.URI.create(DEFAULT_API_URL).getPath()).toString();
                    isBaseApiUrlChanged = true;
                }
            }

            // Reset the database and persist the credentials if any of them changed
            if (isApplicationKeyChanged || isLimitedApiKeyChanged || isBaseApiUrlChanged) {
                // The reset runs before the transaction, so it is not undone by the rollback
                // below. A failed write leaves the database reset with no credentials stored.
                getDatabaseManager().reset();
                getDatabaseManager().beginTransaction();
                try {
                    if (!getDeviceInfoDao().setApplicationKey(applicationKey))
                        throw new PmaDatabaseError("Could not persist Application Key.");
                    if (!getDeviceInfoDao().setLimitedApiKey(limitedApiKey))
                        throw new PmaDatabaseError("Could not persist Limited API Key.");
                    if (!getDeviceInfoDao().setBaseApiUrl(apiUrl))
                        throw new PmaDatabaseError("Could not persist Base API url.");

                    // All three values are committed together. Getting them partly written would
                    // require a failure inside the commit itself.
                    getDatabaseManager().commitTransaction();
                } catch (PmaDatabaseError ex) {
                    getDatabaseManager().rollbackTransaction();
                    throw ex;
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Validates stored credentials.
     *
     * @throws WelleVikError if the stored Application Key, Limited API Key are missing.
     */
    void validateStoredCredentials() throws WelleVikError {
        mLock.lock();
        try {
            // Both keys must be non-empty. Either one missing stops initialization.
            if (TextUtils.isEmpty(getApplicationKey()) || TextUtils.isEmpty(getLimitedApiKey()))
                throw new WelleVikError("Cannot initialize WelleVik SDK as Application Key and/or Limited API Key are missing. Probably, uninitialize() was called.");
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Applies the specified FCM Keys.
     */
    void handleFcmKeys(String applicationId, String apiKey) throws WelleVikError {
        mLock.lock();
        try {
            // Gather previous data
            String storedApplicationId = getFcmApplicationId();
            String storedApiKey = getFcmApiKey();

            // Determine which credentials really changed
            boolean isApplicationIdChanged = !TextUtils.equals(storedApplicationId, applicationId);
            boolean isApiKeyChanged = !TextUtils.equals(storedApiKey, apiKey);

            // Switch and persist the credentials if any of them changed
            if (isApplicationIdChanged || isApiKeyChanged) {
                // If FCM keys change, we might need to invalidate the GCM token
                if (getPushNotificationManager().isPushNotificationsEnabled())
                    getPushNotificationManager().notifyGcmTokenToInvalidate();

                // Persist the new keys
                getDatabaseManager().beginTransaction();
                try {
                    // If keys are valid, persist them
                    if (FirebaseUtils.isFcmKeysValid(applicationId, apiKey)) {
                        if (!getDeviceInfoDao().setFcmApplicationId(applicationId))
                            throw new PmaDatabaseError("Could not persist FCM Application ID.");

                        if (!getDeviceInfoDao().setFcmApiKey(apiKey))
                            throw new PmaDatabaseError("Could not persist FCM API Key.");
                    } else {
                        // If keys are invalid, set them to NULL
                        if (!getDeviceInfoDao().setFcmApplicationId(null))
                            throw new PmaDatabaseError("Could not persist FCM Application ID.");

                        if (!getDeviceInfoDao().setFcmApiKey(null))
                            throw new PmaDatabaseError("Could not persist FCM API Key.");
                    }

                    getDatabaseManager().commitTransaction();
                } catch (PmaDatabaseError ex) {
                    getDatabaseManager().rollbackTransaction();
                    throw ex;
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Get a Device Key from the server using the provided Application Key if the device does not have one already.
     * <p>
     * The caller must be careful to call this method with an Application Key that actually belongs to this application.
     *
     * @param applicationKey The Application Key.
     */
    public void prefetchDeviceKey(String applicationKey) {
        // Runs synchronously on the calling thread while holding mLock.
        new PrefetchDeviceKeyTask(this, applicationKey).withLock(mLock).execute();
    }

    /**
     * Same as {@link #prefetchDeviceKey(String)} but executed asynchronously.
     *
     * @see #prefetchDeviceKey(String)
     */
    void prefetchDeviceKeyAsync(String applicationKey) {
        // Passing a null callback runs the same task asynchronously with no result delivered.
        new PrefetchDeviceKeyTask(this, applicationKey).withLock(mLock).execute((Callback) null);
    }

    /**
     * Sets the date when SDK's init method was last called with application key and api key.
     */
    void refreshSdkManualInitializationDate() {
        if (getDeviceInfoDao().refreshSdkManualInitializationDate())
            Logger.i(TAG, "SDK's manual initialization date set to current time.");
        else
            Logger.e(TAG, "Could not refresh SDK's manual initialization date.");
    }

    public boolean syncDeviceInfo() {
        SyncDeviceInfoTask task = new SyncDeviceInfoTask(this);
        Boolean result = task.withLock(mLock).execute();
        // A null task result, from a failed or cancelled run that set nothing, is reported as
        // false.
        return result != null ? result : false;
    }

    /**
     * Checks the current device key against the API if it is out of date.
     * <p>registers a new device if there is no device
     *
     * @return <code>true</code> if the device key is up to date or was updated successfully, <code>false</code> otherwise.
     */
    public boolean tryRefreshDeviceKey() {
        // Held for the whole check, fetch and register sequence, so only one thread can register a
        // device at a time.
        mLock.lock();
        try {
            String appKey = getApplicationKey();
            String deviceKey = getDeviceKey();

            // Try getting the device if device key is available
            if (!TextUtils.isEmpty(deviceKey)) {

                // If the current device key is up to date, skip the update
                if (isDeviceKeyUpToDate())
                    return true;

                // Get Device
                GetDeviceTask task = new GetDeviceTask(getController(), appKey, deviceKey);
                // A fresh key date also skips this network call, which is why setDeviceKey stamps
                // the date together with the key.
                GetDeviceResponse response = task.execute();

                if (task.isSuccessful()) {
                    // Persist the update date
                    if (getDeviceInfoDao().setDeviceKeyUpdated(new Date()))
                        Logger.d(TAG, "Device Key update date was successfully persisted.");
                    else
                        Logger.e(TAG, "Persisting Device Key update date failed.");

                    // If device exists on server, validate current GCM token
                    String currentGcmToken = response.getData().getToken();
                    // response is only read on success. On failure it may be null.
                    getPushNotificationManager().validateGcmTokenFromServer(currentGcmToken);

                    return true;
                }  // Notify this deleted device
                else if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
                    // This clears the stored Device Key and falls through to register a new device
                    // below. Any other failure returns false without registering.
                    notifyDeviceDeletedFromServer();
                } else {
                    return false;
                }
            }

            // Register Device
            RegisterDeviceTask task = new RegisterDeviceTask(getController(), appKey);
            // Reached when there was no key, or the server reported the device as deleted.
            String newDeviceKey = task.execute();

            // Succeeds only if registration worked and the new key was persisted. A key received
            // but not stored returns false.
            if (task.isSuccessful() && setDeviceKey(newDeviceKey)) {
                return true;
            }

            return false;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Updates the device details if it is out of date.
     *
     * @return <code>true</code> if the device details are up to date or were updated successfully, <code>false</code> otherwise.
     */
    public boolean tryRefreshDeviceDetails() {
        mLock.lock();
        try {
            // If the current device details are up to date, skip the update
            if (isDeviceDetailsUpToDate())
                return true;

            // Update device
            UpdateDeviceTask task = new UpdateDeviceTask(getController());
            task.execute();

            if (task.isSuccessful()) {
                // Persist the update date
                if (getDeviceInfoDao().setDeviceDetailsUpdated(new Date()))
                    Logger.d(TAG, "Device details update date was successfully persisted.");
                else
                    Logger.e(TAG, "Persisting Device details update date failed.");
                return true;
            } // Notify this deleted device
            else if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
                // A deleted device gets its key cleared here, but no new registration is
                // attempted. The method still returns false.
                notifyDeviceDeletedFromServer();
            }

            return false;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Gets a value indicating whether the device key is up to date based on validity period.
     *
     * @return <code>true</code> if the device key is up to date, <code>false</code> otherwise
     */
    private boolean isDeviceKeyUpToDate() {
        // The stored date is stamped even when the key is set to null. Callers check for an empty
        // key first, so a cleared key is never treated as up to date.
        Date dateDeviceKeySet = getDeviceInfoDao().getDeviceKeyUpdated();
        // Deprecated Date(year - 1900, month, day) gives 1 January 1900 local time. The elapsed
        // time is then far over a day, so a missing date always means out of date.
        if (dateDeviceKeySet == null)
            dateDeviceKeySet = new Date(0, 0, 1);

        // If the clock moves back before the stored date, the difference is negative and still
        // counts as up to date.
        long timeSinceDeviceKeySet = new Date().getTime() - dateDeviceKeySet.getTime();
        return timeSinceDeviceKeySet < DEVICE_KEY_VALIDITY_PERIOD;
    }

    /**
     * Gets a value indicating whether the device details is up to date based on validity period.
     *
     * @return <code>true</code> if the device details is up to date, <code>false</code> otherwise
     */
    private boolean isDeviceDetailsUpToDate() {
        // Same rule as isDeviceKeyUpToDate. A missing date means the details are treated as out of
        // date.
        Date dateDeviceDetailsSet = getDeviceInfoDao().getDeviceDetailsUpdated();
        if (dateDeviceDetailsSet == null)
            dateDeviceDetailsSet = new Date(0, 0, 1);

        long timeSinceDeviceDetailsSet = new Date().getTime() - dateDeviceDetailsSet.getTime();
        return timeSinceDeviceDetailsSet < DEVICE_DETAILS_VALIDITY_PERIOD;
    }

    /**
     * Notifies the modules that the device was deleted on the server side.
     */
    public void notifyDeviceDeletedFromServer() {
        // Invalidate the current Device Key
        invalidateDeviceKey();

        // Invalidate channels
        ((ChannelManagerImpl) getController().getChannelManager()).notifySubscribedChannelsToResync();

        // Invalidate tags
        ((TagManagerImpl) getController().getTagManager()).notifyTagsToResync();

        // Stop sync task of push reports
        getPushNotificationManager().notifyPushReportsToInvalidate();

        // Invalidate GCM token
        getPushNotificationManager().notifyGcmTokenToInvalidate();
    }

    /**
     * Gets the currently set Application Key. Used to initialize the SDK.
     *
     * @return The Application Key.
     */
    public String getApplicationKey() {
        return getDeviceInfoDao().getApplicationKey();
    }

    /**
     * Gets the currently set Limited API Key. Used to initialize the SDK.
     *
     * @return The Limited API Key.
     */
    public String getLimitedApiKey() {
        return getDeviceInfoDao().getLimitedApiKey();
    }

    /**
     * Gets the currently set Base/Root API Url. Used when initializing the SDK.
     *
     * @return The base API Url.
     */
    public String getBaseApiUrl() {
        return getDeviceInfoDao().getBaseApiUrl();
    }

    /**
     * Gets the Device Key.
     *
     * @return <code>String</code> - The Device Key.
     */
    public String getDeviceKey() {
        return getDeviceInfoDao().getDeviceKey();
    }

    /**
     * Sets the device key and its update date.
     *
     * @param deviceKey The Device Key.
     * @return <code>true</code> if the device key was successfully set, <code>false</code> otherwise.
     */
    private boolean setDeviceKey(String deviceKey) {
        // Key and date are written in one transaction so that a stored key never has a stale date.
        // This method does not lock; callers hold mLock.
        getDatabaseManager().beginTransaction();
        try {
            if (!getDeviceInfoDao().setDeviceKey(deviceKey))
                throw new PmaDatabaseError("Could not persist Device Key.");

            // Also stamped when clearing the key with null.
            if (!getDeviceInfoDao().setDeviceKeyUpdated(new Date()))
                throw new PmaDatabaseError("Could not persist Device Key update date.");

            getDatabaseManager().commitTransaction();
            Logger.i(TAG, "Device Key set to [" + deviceKey + "].");
            return true;
        } catch (PmaDatabaseError ex) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, "Could not set Device Key.", ex);
            return false;
        }
    }

    /**
     * Invalidates the Device Key.
     */
    private void invalidateDeviceKey() {
        mLock.lock();
        try {
            // Clearing goes through the same transaction, so the date is updated even on
            // invalidation.
            if (setDeviceKey(null))
                Logger.i(TAG, "Invalidated Device Key.");
            else
                Logger.e(TAG, "Could not invalidate Device Key.");
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Gets the currently set alias. Used when syncing the device information.
     *
     * @return The alias. Can be NULL or empty.
     */
    public String getAlias() {
        return getDeviceInfoDao().getAlias();
    }

    /**
     * Sets the alias for the current application key. Used when syncing the device information.
     * If the alias is set, the existing alias will be overwritten.
     *
     * @param alias The alias. Can be NULL or empty.
     */
    public void setAlias(String alias) {
        mLock.lock();
        try {
            // Get previous alias
            String oldAlias = Logger.isDebugFullAllowed() ? getDeviceInfoDao().getAlias() : null;

            // Set the new alias
            String logMessage;
            if (getDeviceInfoDao().setAlias(alias)) {
                if (Logger.isDebugFullAllowed())
                    logMessage = "Changed Device Alias from [" + oldAlias + "] to [" + alias + "].";
                else
                    logMessage = "Changed Device Alias to [" + alias + "].";

                // A sync is triggered only after a successful write. A failed write is logged and
                // nothing is sent.
                getController().getLogManager().addSdkLog(logMessage);
                Logger.i(TAG, logMessage);

                // Sync device information with alias
                getController().getSyncManager().syncDeviceInfo();
            } else {
                logMessage = "Could not change Device Alias to [" + alias + "].";

                getController().getLogManager().addSdkLog(logMessage);
                Logger.e(TAG, logMessage);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Gets the currently set identifier. Used when syncing the device information.
     *
     * @return The identifier. Can be NULL or empty.
     */
    public String getIdentifier() {
        return getDeviceInfoDao().getIdentifier();
    }

    /**
     * Sets the identifier for the current application key. Used when syncing the device information.
     * If the identifier is set, the existing identifier will be overwritten.
     *
     * @param identifier The identifier. Can be NULL or empty.
     */
    void setIdentifier(String identifier) {
        mLock.lock();
        try {
            // Get previous identifier
            String oldIdentifier = Logger.isDebugFullAllowed() ? getDeviceInfoDao().getIdentifier() : null;

            // Set the new identifier
            String logMessage;
            // The sync runs only after the write succeeds, and it runs with mLock still held.
            if (getDeviceInfoDao().setIdentifier(identifier)) {
                if (Logger.isDebugFullAllowed())
                    logMessage = "Changed Device Identifier from [" + oldIdentifier + "] to [" + identifier + "].";
                else
                    logMessage = "Changed Device Identifier to [" + identifier + "].";

                getController().getLogManager().addSdkLog(logMessage);
                Logger.i(TAG, logMessage);

                // Sync device information with identifier
                getController().getSyncManager().syncDeviceInfo();
            } else {
                logMessage = "Could not change Device Identifier to [" + identifier + "].";

                getController().getLogManager().addSdkLog(logMessage);
                Logger.e(TAG, logMessage);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Gets the currently set MSISDN.
     *
     * @return The MSISDN. Can be NULL or empty.
     */
    public String getMsisdn() {
        return getDeviceInfoDao().getMsisdn();
    }

    /**
     * Asynchronously requests a verification code to be sent to the specified phone number.
     */
    public void sendMsisdnVerificationPin(String phoneNumber, ResultCallback<String> callback) {
        new RequestMsisdnVerificationPinTask(this, phoneNumber).execute(callback);
    }

    /**
     * Asynchronously verifies the specified phone number using the specified verification code.
     */
    public void verifyMsisdn(String phoneNumber, String verificationCode, Callback callback) {
        new VerifyMsisdnWithCodeTask(this, phoneNumber, verificationCode).execute(callback);
    }

    /**
     * Asynchronously removes the phone number associated with this device,
     * if an association exists.
     */
    public void removeMsisdn(Callback callback) {
        new RemoveMsisdnTask(this).execute(callback);
    }

    /**
     * Gets the currently set FCM Application ID. Used when syncing the device information.
     *
     * @return The FCM Application ID. Can be NULL or empty.
     */
    public String getFcmApplicationId() {
        return getDeviceInfoDao().getFcmApplicationId();
    }

    /**
     * Gets the currently set FCM API Key. Used when syncing the device information.
     *
     * @return The FCM API Key. Can be NULL or empty.
     */
    public String getFcmApiKey() {
        return getDeviceInfoDao().getFcmApiKey();
    }

    /**
     * Gets the currently set Project Id. Used when syncing the device information.
     *
     * @return The Project Id. Can be NULL or empty.
     */
    public String getProjectId() {
        return getDeviceInfoDao().getProjectId();
    }

    /**
     * Gets the last updated date. Currently always the current time.
     *
     * @return <code>Date</code>
     */
    public Date getLastUpdatedDate() {
        // Returns the time of the call, not a stored value.
        return new Date();
    }

    private boolean hasUnsyncedData() {
        return getDeviceInfoDao().hasUnsyncedData();
    }

    private DatabaseManager getDatabaseManager() {
        return getController().getDatabaseManager();
    }

    private DeviceInfoDao getDeviceInfoDao() {
        return getDatabaseManager().getDeviceInfoDao();
    }

    private PushNotificationManagerImpl getPushNotificationManager() {
        return (PushNotificationManagerImpl) getController().getPushNotificationManager();
    }

    // Tasks =========

    private class PrefetchDeviceKeyTask extends ModuleTask<Void> {
        private String mApplicationKey;

        public PrefetchDeviceKeyTask(ModuleManager moduleManager, String applicationKey) {
            super(moduleManager);
            mApplicationKey = applicationKey;
        }

        @Override
        protected void onExecute(ModuleManager moduleManager) {
            // The task is cancelled rather than failed when a key exists, so the network is not
            // called and no error is reported.
            if (!TextUtils.isEmpty(getDeviceKey())) {
                cancelTask("Device Key is already available.");
                return;
            }

            // Register Device
            RegisterDeviceTask task = new RegisterDeviceTask(DeviceManager.this.getController(), mApplicationKey);
            String deviceKey = task.execute();

            if (!task.isSuccessful()) {
                // Any registration failure is reported as a network error, whatever the actual
                // cause.
                failTask(new PmaNetworkError());
                return;
            }

            // Valid DK received; persist it!
            if (!setDeviceKey(deviceKey))
                failTask(new PmaDatabaseError());
        }
    }

    private class SyncDeviceInfoTask extends ModuleTask<Boolean> {
        public SyncDeviceInfoTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager moduleManager) {
            // "Nothing to sync" is a successful result: the task is cancelled but the result is
            // true.
            if (!hasUnsyncedData()) {
                cancelTask("No changes were made to device details.");
                setResult(true);
                return;
            }

            UpdateDeviceTask task = new UpdateDeviceTask(DeviceManager.this.getController());
            task.execute();

            if (task.isSuccessful()) {
                setResult(true);
            } else {
                // The device-deleted handling runs before the task fails, so the key and related
                // state are already invalidated when the caller sees the failure.
                if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
                    notifyDeviceDeletedFromServer();
                }

                failTask(task.getFailureReason());
                setResult(false);
            }
        }
    }

    private class RequestMsisdnVerificationPinTask extends ModuleTask<String> {

        private String mMsisdn;

        public RequestMsisdnVerificationPinTask(ModuleManager moduleManager, String msisdn) {
            super(moduleManager);
            mMsisdn = msisdn;
        }

        @Override
        protected void onExecute(ModuleManager moduleManager) {
            SendMsisdnVerificationPinTask task = new SendMsisdnVerificationPinTask(DeviceManager.this.getController(), mMsisdn);
            String verificationCode = task.execute();

            if (task.isSuccessful()) {
                // The result is the string returned by the pin request, passed on unchanged to the
                // callback.
                setResult(verificationCode);
            } else {
                if (task.getFailureReason() instanceof PmaDeviceDeletedError) {
                    notifyDeviceDeletedFromServer();
                }

                failTask(task.getFailureReason());
            }
        }
    }

    private class VerifyMsisdnWithCodeTask extends ModuleTask<Void> {

        private String mMsisdn;
        private String mCode;

        public VerifyMsisdnWithCodeTask(ModuleManager moduleManager, String msisdn, String verificationCode) {
            super(moduleManager);
            mMsisdn = msisdn;
            mCode = verificationCode;
        }

        @Override
        protected void onExecute(ModuleManager moduleManager) {
            VerifyMsisdnTask task = new VerifyMsisdnTask(DeviceManager.this.getController(), mMsisdn, mCode);
            // The MSISDN returned by the server is what gets persisted, not mMsisdn. The input is
            // used only in the error message.
            String verifiedMsisdn = task.execute();

            if (!task.isSuccessful()) {
                if (task.getFailureReason() instanceof PmaDeviceDeletedError)
                    notifyDeviceDeletedFromServer();

                failTask(task.getFailureReason());
                return;
            }

            // Persist verified MSISDN
            if (!getDeviceInfoDao().setMsisdn(verifiedMsisdn))
                failTask("Could not persist MSISDN [" + mMsisdn + "].");
        }
    }

    private class RemoveMsisdnTask extends ModuleTask<Void> {

        public RemoveMsisdnTask(ModuleManager moduleManager) {
            super(moduleManager);
        }

        @Override
        protected void onExecute(ModuleManager moduleManager) {
            // With no stored MSISDN this returns without a server call, so the callback sees
            // success.
            if (TextUtils.isEmpty(getMsisdn())) {
                return;
            }

            DeleteMsisdnTask task = new DeleteMsisdnTask(DeviceManager.this.getController());
            task.execute();

            if (!task.isSuccessful()) {
                if (task.getFailureReason() instanceof PmaDeviceDeletedError)
                    DeviceManager.this.getController().getDeviceManager().notifyDeviceDeletedFromServer();

                failTask(task.getFailureReason());
                return;
            }

            // Clear MSISDN
            if (!getDeviceInfoDao().setMsisdn(null))
                failTask(new PmaDatabaseError());
        }
    }
}
