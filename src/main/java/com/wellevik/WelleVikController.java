package com.wellevik;

import android.content.Context;
import android.text.TextUtils;

import com.wellevik.database.DatabaseManager;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.location.LocationManager;
import com.wellevik.location.LocationManagerImpl;
import com.wellevik.network.NetworkManager;
import com.wellevik.push.PushNotificationManager;
import com.wellevik.push.PushNotificationManagerImpl;
import com.wellevik.sync.SyncManager;
import com.wellevik.sync.SyncManagerImpl;
import com.wellevik.utils.CompatibilityUtils;
import com.wellevik.utils.FirebaseUtils;
import com.wellevik.utils.PackageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The only class that must be directly interacted with. By calling its {@link #initialize(Context)} static method,
 * all of its initializers required to run the SDK properly, will be initialized and set up.
 * The lifecycle of each initializer is fully managed and {@link #uninitialize()} can be called at any time.
 * Uninitializing this class will un-initialize all other initializers.
 * <p>Note that errors will be logged in Logcat so make sure to view logs after the initialization call was made.</p>
 * <p>You can select any of the initializers by calling the appropriate get method. For example,
 * to get access to everything related to the device, you can call {@link #getDeviceManager()}.</p>
 */
public class WelleVikController {

    /**
     * LOCK guards sInstance and the manager map. Fields are volatile so reads made outside the
     * lock still see the latest reference.
     */
    private static final Tag TAG = Tag.GENERAL;
    private static final Object LOCK = new Object();
    private static volatile WelleVikController sInstance;

    private volatile Context mApplicationContext;
    private volatile LinkedHashMap<String, ModuleManager> mModuleManagers;
    /**
     * The lock that the device, push, channel and tag managers share, as they call into one
     * another while holding it. It is this instance's, so a task of an uninitialized instance that
     * still holds it does not stop the next instance.
     */
    private final ReentrantLock mModulesLock = new ReentrantLock(true);

    /**
     * Checks to see if its {@link #sInstance} is NOT null or not.
     *
     * @return true if and only if {@link #sInstance} is NOT null.
     */
    public static boolean isInitialized() {
        // Callers below already hold LOCK. Java monitors are reentrant, so taking it again here
        // does not deadlock.
        synchronized (LOCK) {
            return sInstance != null;
        }
    }

    /**
     * Initialize the SDK with the provided keys.
     * NOTE: For any error, check the logs. Initialization can be called more than once but only the first call will have any effect.
     *
     * @param context        this can be the android application context or any activity context from your app.
     * @param applicationKey the application key provided to you by WelleVik.
     * @param limitedApiKey  the limited api key provided to you by WelleVik.
     */
    public static void initialize(Context context, String applicationKey,
                                  String limitedApiKey, String projectId,
                                  String fcmApplicationId, String fcmApiKey) {
        // Arguments are checked before LOCK is taken, so bad arguments throw even when the SDK is
        // already initialized. Empty keys also throw NullPointerException, not
        // IllegalArgumentException.
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        if (TextUtils.isEmpty(applicationKey)) {
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        if (TextUtils.isEmpty(limitedApiKey)) {
            throw new NullPointerException("Argument [limitedApiKey] cannot be NULL or empty.");
        }
        WelleVikController instance;
        synchronized (LOCK) {
            // Only the first successful call builds the instance. Later calls with different keys
            // are ignored, and only logged.
            if (!isInitialized()) {
                try {
                    sInstance = new WelleVikController(
                            context, applicationKey, limitedApiKey, projectId, fcmApplicationId, fcmApiKey);
                } catch (WelleVikError e) {
                    // The error is only logged. sInstance stays null, so the next initialize call
                    // tries again.
                    Logger.log(TAG, "WelleVik SDK initialization failed.", e);
                }
                return;
            }
            instance = sInstance;
        }
        // Logged outside LOCK, as a task holding a database transaction may be waiting for LOCK.
        // This is stored only when sdk_logs metadata enables logging.
        instance.getLogManager().addSdkLog("WelleVik SDK is already initialized.");
        Logger.i(TAG, "WelleVik SDK is already initialized.");
    }

    private WelleVikController(Context context,
                                 String applicationKey,
                                 String limitedApiKey,
                                 String projectId,
                                 String fcmApplicationId,
                                 String fcmApiKey) throws WelleVikError {
        // Holds the application context rather than the given one, so an activity passed in is not
        // kept alive.
        mApplicationContext = context.getApplicationContext();

        // Check if we are in debug mode.
        Boolean isDebug = PackageUtils.getBooleanMetadata(context, Metadata.DEBUG);
        // A missing DEBUG value is treated as false.
        if (isDebug != null && isDebug) {
            Logger.enableLogs();
        } else {
            Logger.disableLogs();
        }
        // For the database.
        if (Logger.isDebugDatabaseAllowed()) {
            DatabaseManager.enableLogs();
        } else {
            DatabaseManager.disableLogs();
        }

        // Validate the manifest before making anything else happen.
        CompatibilityUtils.validateWelleVikManifest(context);

        // Keys are class simple-names and values, their instances.
        mModuleManagers = new LinkedHashMap<>(11);

        // Attach the database manager first.
        attachManager(DatabaseManager.class, new DatabaseManager(getApplicationContext()));

        // Managers go into a LinkedHashMap in insertion order, and uninitialize detaches them in
        // reverse. There are ten managers, and an initial capacity of 11 gives a table of 16 with
        // a resize threshold of 12, so the map never grows.
        attachManager(DeviceManager.class, new DeviceManager(mModulesLock));
        // LogManager comes right after DatabaseManager, because addLog writes through SdkLogsDao
        // and later steps add SDK logs.
        attachManager(LogManager.class, new LogManagerImpl());
        // Make sure to update the device with the provided credentials if it was not already stored.
        getDeviceManager().handleCredentials(applicationKey, limitedApiKey, null);

        attachManager(NetworkManager.class, new NetworkManager());
        attachManager(SyncManager.class, new SyncManagerImpl());
        attachManager(LocationManager.class, new LocationManagerImpl());
        attachManager(PushNotificationManager.class, new PushNotificationManagerImpl(mModulesLock));
        attachManager(ChannelManager.class, new ChannelManagerImpl(mModulesLock));
        attachManager(TagManager.class, new TagManagerImpl(mModulesLock));
        attachManager(LocalNotificationsManager.class, new LocalNotificationsManager());

        // The device manager stores the FCM keys before FirebaseUtils receives the same values,
        // nulls included.
        getDeviceManager().handleFcmKeys(fcmApplicationId, fcmApiKey);
        // Pass the FCM keys on to the Firebase utility.
        FirebaseUtils.initialize(fcmApplicationId, fcmApiKey);
        getLogManager().addSdkLog("Initialized WelleVik SDK.");
        Logger.i(TAG, "Initialized WelleVik SDK.");

        // Now, we have prepared everything, prefetch the device key asynchronously.
        getDeviceManager().prefetchDeviceKeyAsync(applicationKey);
        // Prefetching starts only after every manager is attached, since asynchronous work may
        // reach any of them. The date refresh happens only in this explicit-key path.
        getDeviceManager().refreshSdkManualInitializationDate();

        // Only initialization with explicit keys fetches application channels.
        getSyncManager().fetchApplicationChannels();
    }

    /**
     * Initialize the SDK with the credentials stored from a previous initialization.
     * NOTE: For any error, check the logs. Initialization can be called more than once but only the first call will have any effect.
     *
     * @param context this can be the android application context or any activity context from your app.
     */
    public static void initialize(Context context) {
        // Uses credentials stored by an earlier initialization instead of keys passed in.
        if (context == null) {
            throw new NullPointerException("Argument [context] cannot be NULL.");
        }
        WelleVikController instance;
        synchronized (LOCK) {
            if (!isInitialized()) {
                try {
                    sInstance = new WelleVikController(context);
                } catch (WelleVikError e) {
                    Logger.log(TAG, "Push My Apps SDK initialization failed.", e);
                }
                return;
            }
            instance = sInstance;
        }
        instance.getLogManager().addSdkLog("Push My Apps SDK is already initialized.");
        Logger.i(TAG, "Push My Apps SDK is already initialized.");
    }

    private WelleVikController(Context context) {
        mApplicationContext = context.getApplicationContext();

        // Check if we are in debug mode.
        Boolean isDebug = PackageUtils.getBooleanMetadata(context, Metadata.DEBUG);
        if (isDebug != null && isDebug) {
            Logger.enableLogs();
        } else {
            Logger.disableLogs();
        }
        // For the database.
        if (Logger.isDebugDatabaseAllowed()) {
            DatabaseManager.enableLogs();
        } else {
            DatabaseManager.disableLogs();
        }

        // Validate the manifest before making anything else happen.
        CompatibilityUtils.validateWelleVikManifest(context);

        // Keys are class simple-names and values, their instances.
        mModuleManagers = new LinkedHashMap<>(11);

        // Attach the database manager first.
        attachManager(DatabaseManager.class, new DatabaseManager(getApplicationContext()));

        attachManager(DeviceManager.class, new DeviceManager(mModulesLock));
        attachManager(LogManager.class, new LogManagerImpl());

        attachManager(NetworkManager.class, new NetworkManager());
        attachManager(SyncManager.class, new SyncManagerImpl());
        attachManager(LocationManager.class, new LocationManagerImpl());
        attachManager(PushNotificationManager.class, new PushNotificationManagerImpl(mModulesLock));
        attachManager(ChannelManager.class, new ChannelManagerImpl(mModulesLock));
        attachManager(TagManager.class, new TagManagerImpl(mModulesLock));
        attachManager(LocalNotificationsManager.class, new LocalNotificationsManager());

        // Stored credentials are validated only after all managers are attached. The other
        // constructor handles them right after LogManager.
        getDeviceManager().validateStoredCredentials();

        // FCM keys come from what the device manager stored earlier.
        FirebaseUtils.initialize(
                getDeviceManager().getFcmApplicationId(),
                getDeviceManager().getFcmApiKey());
        getLogManager().addSdkLog("Reinitialized Push My Apps SDK.");
        Logger.d(TAG, "Reinitialized Push My Apps SDK.");
    }

    /**
     * A method that should be called to get access to the public methods offered by this class.
     *
     * @return a {@link WelleVikController} instance that can be used to get access to the
     * public methods of this class.
     */
    public static WelleVikController getInstance() {
        // Throws PmaNotInitializedError instead of returning null, so callers never receive a null
        // controller.
        synchronized (LOCK) {
            if (!isInitialized()) {
                // Throw an error.
                throw new PmaNotInitializedError();
            }
            return sInstance;
        }
    }

    public void uninitialize() {
        // The managers' lock is taken first, as their tasks take it before LOCK: a task of theirs
        // that runs ends before they are detached. Detached in its middle, it would leave its
        // transaction open, and the database's reset below would wait for it for ever.
        mModulesLock.lock();
        try {
            detachManagers();
        } finally {
            mModulesLock.unlock();
        }
    }

    private void detachManagers() {
        synchronized (LOCK) {
            // Already uninitialized (a kept reference's second call): nothing is left to detach,
            // and a newer instance stays as it is.
            if (mModuleManagers == null)
                return;
            // Detach the managers in reverse attach order.
            ArrayList<String> names = new ArrayList<>(mModuleManagers.keySet());
            // listIterator(size) starts after the last element, so previous() walks from the last
            // attached manager to DatabaseManager. The database is therefore still available while
            // the others detach.
            for (ListIterator<String> iterator = names.listIterator(mModuleManagers.size());
                 iterator.hasPrevious(); ) {
                // Each manager leaves the map before its onDetach runs, so during that call
                // getManager no longer finds it.
                final ModuleManager manager = mModuleManagers.remove(iterator.previous());
                manager.onDetach(this);
            }
            // Terminate all threads.
            ThreadPool.terminateAll();
            mModuleManagers = null;
            mApplicationContext = null;
            // sInstance is cleared last and inside LOCK, so isInitialized turns false only once
            // teardown is complete.
            sInstance = null;
            Logger.i(TAG, "Un-initialized WelleVik SDK.");
        }
    }

    private void attachManager(Class<?> clazz, ModuleManager manager) {
        // onAttach runs before the put, so a manager cannot find itself through getManager during
        // its own onAttach.
        manager.onAttach(this);
        // The key is the simple name of the class passed in, such as "LogManager" and not
        // "LogManagerImpl". Lookups must use that same class.
        mModuleManagers.put(clazz.getSimpleName(), manager);
    }

    private <T extends ModuleManager> T getManager(Class<T> clazz) {
        synchronized (LOCK) {
            // The cast is unchecked. It is correct only when clazz matches the class used at
            // attach time, and an unknown class, or any after uninitialize, returns null.
            ModuleManager manager = mModuleManagers == null ? null : mModuleManagers.get(clazz.getSimpleName());
            return (T) manager;
        }
    }

    /**
     * Returns an initialized {@link DatabaseManager} for working with a local persistent storage.
     */
    public DatabaseManager getDatabaseManager() {
        return getManager(DatabaseManager.class);
    }

    /**
     * Returns an initialized {@link DeviceManager} for working with the current registered device.
     */
    public DeviceManager getDeviceManager() {
        return getManager(DeviceManager.class);
    }

    /**
     * Returns an initialized {@link LogManager} for working with the SDK logs.
     */
    public LogManager getLogManager() {
        return getManager(LogManager.class);
    }

    /**
     * Returns an initialized {@link SyncManager} for synchronising various SDK data.
     */
    public SyncManager getSyncManager() {
        return getManager(SyncManager.class);
    }

    /**
     * Returns an initialized {@link NetworkManager} for fetching data from the servers.
     */
    public NetworkManager getNetworkManager() {
        return getManager(NetworkManager.class);
    }

    /**
     * Returns an initialized {@link PushNotificationManager} for working with push notifications.
     */
    public PushNotificationManager getPushNotificationManager() {
        return getManager(PushNotificationManager.class);
    }

    /**
     * Returns an initialized {@link LocationManager} for working with location tracking and validation.
     */
    public LocationManager getLocationManager() {
        return getManager(LocationManager.class);
    }

    /**
     * Returns an initialized {@link ChannelManager} for fetching the application channel, among other things.
     */
    public ChannelManager getChannelManager() {
        return getManager(ChannelManager.class);
    }

    /**
     * Returns an initialized {@link TagManager} for tagging your device with various information.
     */
    public TagManager getTagManager() {
        return getManager(TagManager.class);
    }

    /**
     * Returns an initialized {@link LocalNotificationsManager} for working with local notifications.
     */
    public LocalNotificationsManager getLocalNotificationsManager() {
        return getManager(LocalNotificationsManager.class);
    }

    public Context getApplicationContext() {
        // Becomes null after uninitialize.
        synchronized (LOCK) {
            return mApplicationContext;
        }
    }

    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
