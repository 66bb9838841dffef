package com.wellevik;

import android.content.Context;

import com.wellevik.location.LocationManager;
import com.wellevik.push.PushNotificationManager;
import com.wellevik.sync.SyncManager;
import com.wellevik.utils.PackageUtils;

/**
 * Static entry point to the SDK that delegates to {@link WelleVikController}.
 */
public class WelleVik {

    /**
     * Returns whether or not the WelleVik SDK is initialized.
     *
     * @return true if the SDK is initialized.
     */
    public static boolean isInitialized() {
        // Only reports whether an instance exists. After an initialization attempt that failed,
        // this stays false.
        return WelleVikController.isInitialized();
    }

    /**
     * Initialize the SDK with the default keys provided to the app via the manifest file.
     * NOTE: For any error, check the logs. Initialization can be called more than once but only the first call will have any effect.
     *
     * @param context this can be the android application context or any activity context from your app.
     */
    public static void initialize(Context context) {
        // Both keys are read from manifest metadata. If either one is null or empty, the
        // controller throws NullPointerException, and nothing here catches it.
        String applicationKey = PackageUtils.getStringMetadata(context, Metadata.APPLICATION_KEY);
        String limitedApiKey = PackageUtils.getStringMetadata(context, Metadata.LIMITED_API_KEY);
        initialize(context, applicationKey, limitedApiKey);
    }

    /**
     * Initialize the SDK with the provided keys.
     * NOTE: For any error, check the logs. Initialization can be called more than once but only the first call will have any effect.
     *
     * @param context this can be the android application context or any activity context from your app.
     * @param applicationKey the application key provided to you by WelleVik.
     * @param limitedApiKey  the limited api key provided to you by WelleVik.
     */
    public static void initialize(Context context, String applicationKey, String limitedApiKey) {
        // Project id and both FCM values go on as null, and the controller passes those nulls to
        // the device manager and FirebaseUtils unchanged.
        WelleVikController.initialize(context, applicationKey, limitedApiKey, null, null, null);
    }

    /**
     * Initialize the SDK with the provided keys.
     * NOTE: For any error, check the logs. Initialization can be called more than once but only the first call will have any effect.
     *
     * @param context        this can be the android application context or any activity context from your app.
     * @param applicationKey the application key provided to you by WelleVik.
     * @param limitedApiKey  the limited api key provided to you by WelleVik.
     * @param projectId      your firebase project id.
     */
    public static void initialize(Context context, String applicationKey,
                                  String limitedApiKey, String projectId) {
        // This overload sends a project id with null FCM values. The five-argument overload does
        // the reverse, so no public overload sets both.
        WelleVikController.initialize(context, applicationKey, limitedApiKey, projectId, null, null);
    }

    /**
     * Initialize the SDK with the provided keys.
     * NOTE: For any error, check the logs. Initialization can be called more than once but only the first call will have any effect.
     *
     * @param context        this can be the android application context or any activity context from your app.
     * @param applicationKey the application key provided to you by WelleVik.
     * @param limitedApiKey  the limited api key provided to you by WelleVik.
     * @param fcmApplicationId your FCM application id.
     * @param fcmApiKey      your FCM api key.
     */
    public static void initialize(Context context, String applicationKey,
                                  String limitedApiKey, String fcmApplicationId,
                                  String fcmApiKey) {
        // The project id is null here, so only the FCM keys reach handleFcmKeys and FirebaseUtils.
        WelleVikController.initialize(context, applicationKey, limitedApiKey, null, fcmApplicationId, fcmApiKey);
    }

    /**
     * Uninitialize the SDK and stop all services from receiving commands.
     * NOTE: This method can be very unsafe as it will end all lingering requests immediately.
     */
    public static void uninitialize() {
        // getInstance throws PmaNotInitializedError when there is no instance, so a second
        // uninitialize call throws rather than doing nothing.
        WelleVikController controller = WelleVikController.getInstance();
        controller.uninitialize();
    }

    /**
     * Returns the {@link ChannelManager}.
     */
    public static ChannelManager getChannelManager() {
        // Every accessor below goes through getInstance, so each one throws PmaNotInitializedError
        // before initialize and after uninitialize.
        return WelleVikController.getInstance().getChannelManager();
    }

    /**
     * Returns the {@link TagManager}.
     */
    public static TagManager getTagManager() {
        return WelleVikController.getInstance().getTagManager();
    }

    /**
     * Returns the {@link SyncManager}.
     */
    public static SyncManager getSyncManager() {
        return WelleVikController.getInstance().getSyncManager();
    }

    /**
     * Returns the {@link LocationManager}.
     */
    public static LocationManager getLocationManager() {
        return WelleVikController.getInstance().getLocationManager();
    }

    /**
     * Returns the {@link LogManager}.
     */
    public static LogManager getLogManager() {
        return WelleVikController.getInstance().getLogManager();
    }

    /**
     * Returns the {@link PushNotificationManager}.
     */
    public static PushNotificationManager getPushNotificationManager() {
        return WelleVikController.getInstance().getPushNotificationManager();
    }

    /**
     * Returns the device key of the current device.
     */
    public static String getDeviceKey() {
        // Device values are read from DeviceManager. The doc comments on getAlias and
        // getIdentifier say they can be null before a sync.
        return WelleVikController.getInstance().getDeviceManager().getDeviceKey();
    }

    /**
     * This method returns the current alias of this device.
     *
     * @return alias or null if not yet synced or not set before.
     */
    public static String getAlias() {
        return WelleVikController.getInstance().getDeviceManager().getAlias();
    }

    /**
     * This method can be used to set the alias of this device.
     *
     * @param alias the alias to set.
     */
    public static void setAlias(String alias) {
        WelleVikController.getInstance().getDeviceManager().setAlias(alias);
    }

    /**
     * This method returns the current identifier of this device.
     *
     * @return identifier or null if not yet synced or not set before.
     */
    public static String getIdentifier() {
        return WelleVikController.getInstance().getDeviceManager().getIdentifier();
    }

    /**
     * This method can be used to set the identifier of this device.
     *
     * @param identifier the identifier to set.
     */
    public static void setIdentifier(String identifier) {
        WelleVikController.getInstance().getDeviceManager().setIdentifier(identifier);
    }

    /**
     * Returns the gcm token of the current device.
     */
    public static String getGcmToken() {
        // Read from the push notification manager, not from DeviceManager like the other device
        // values.
        return WelleVikController.getInstance().getPushNotificationManager().getGcmToken();
    }

    /**
     * Returns the application key of the current device.
     */
    public static String getApplicationKey() {
        return WelleVikController.getInstance().getDeviceManager().getApplicationKey();
    }

    /**
     * Returns the limited api key of the current device.
     */
    public static String getLimitedApiKey() {
        return WelleVikController.getInstance().getDeviceManager().getLimitedApiKey();
    }

    /**
     * Returns the MSISDN of the current device.
     */
    public static String getMsisdn() {
        return WelleVikController.getInstance().getDeviceManager().getMsisdn();
    }

    /**
     * Initiate the process of linking or removing an MSISDN to this device.
     *
     * @param msisdn the MSISDN to link to this device.
     *               Give an empty or null MSISDN to delete the linked MSISDN from this device.
     */
    public static void sendMsisdnVerificationPin(String msisdn) {
        // With a null callback the outcome is not reported back.
        sendMsisdnVerificationPin(msisdn, null);
    }

    /**
     * Initiate the process of linking or removing an MSISDN to this device.
     *
     * @param msisdn   the MSISDN to link to this device.
     *                 Give an empty or null MSISDN to delete the linked MSISDN from this device.
     * @param callback the callback used to receive success or error messages.
     */
    public static void sendMsisdnVerificationPin(String msisdn, ResultCallback<String> callback) {
        WelleVikController.getInstance().getDeviceManager().sendMsisdnVerificationPin(msisdn, callback);
    }

    /**
     * Verify the provided MSISDN by sending the pin that was sent by SMS to the user via this method.
     * NOTE: This method should only be called after calling
     * {@link #sendMsisdnVerificationPin(String, ResultCallback)} .
     *
     * @param msisdn the MSISDN received via {@link #sendMsisdnVerificationPin(String, ResultCallback)}.
     * @param pin the verification code that was received via SMS.
     */
    public static void verifyMsisdn(String msisdn, String pin) {
        // With a null callback the outcome of the verification is not reported back.
        verifyMsisdn(msisdn, pin, null);
    }

    /**
     * Verify the provided MSISDN by sending the pin that was sent by SMS to the user via this method.
     * NOTE: This method should only be called after calling
     * {@link #sendMsisdnVerificationPin(String, ResultCallback)}.
     *
     * @param msisdn the MSISDN received via {@link #sendMsisdnVerificationPin(String, ResultCallback)}.
     * @param pin the verification code that was received via SMS.
     * @param callback the callback used to receive success or error messages.
     */
    public static void verifyMsisdn(String msisdn, String pin, Callback callback) {
        WelleVikController.getInstance().getDeviceManager().verifyMsisdn(msisdn, pin, callback);
    }

    /**
     * Remove the link between the MSISDN and this device.
     */
    public static void removeMsisdn() {
        // With a null callback, success or failure of the removal is not reported.
        removeMsisdn(null);
    }

    /**
     * Remove the link between the MSISDN and this device.
     *
     * @param callback the callback used to receive success or error messages.
     */
    public static void removeMsisdn(Callback callback) {
        WelleVikController.getInstance().getDeviceManager().removeMsisdn(callback);
    }

    /**
     * Copy the current database content to external storage.
     *
     * @return true if the db was copied on a publicly accessible file directory. False otherwise.
     */
    private static boolean copyDbToExternalStorage() {
        // Also requires an initialized SDK, since it goes through getInstance.
        return WelleVikController.getInstance().getDatabaseManager().copyToExternalStorage();
    }

    public static String getBaseApiUrl() {
        // The URL comes from DeviceManager state, so this also requires an initialized SDK.
        return WelleVikController.getInstance().getDeviceManager().getBaseApiUrl();
    }

}
