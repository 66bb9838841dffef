/*
 * Builds and maintains the local SQLite schema on top of the fluentdb base manager and ties its
 * lifetime to the controller. onAttach records the controller, creates the transaction lock and
 * registers twelve Daos. onDetach clears the Daos, deletes the rows, closes the database and
 * forgets the controller. onCreate runs the initial and tags release scripts in order, and
 * onUpgrade adds the tags table to older databases or drops and rebuilds everything. Transactions
 * are serialized by a fair lock held from beginTransaction until commit or rollback.
 */
package com.wellevik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.wellevik.ModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.database.dao.ApplicationChannelsDao;
import com.wellevik.database.dao.DataVersionDao;
import com.wellevik.database.dao.DeviceInfoDao;
import com.wellevik.database.dao.LocationStateDao;
import com.wellevik.database.dao.NotificationResourcesDao;
import com.wellevik.database.dao.PoisDao;
import com.wellevik.database.dao.PushNotificationReportsDao;
import com.wellevik.database.dao.PushNotificationStatusDao;
import com.wellevik.database.dao.PushNotificationsDao;
import com.wellevik.database.dao.SdkLogsDao;
import com.wellevik.database.dao.SubscribedChannelsDao;
import com.wellevik.database.dao.TagsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNotInitializedError;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.DataVersion;
import com.wellevik.models.database.DeviceInfo;
import com.wellevik.models.database.LocationState;
import com.wellevik.models.database.NotificationResource;
import com.wellevik.models.database.NotificationResourceType;
import com.wellevik.models.database.Poi;
import com.wellevik.models.database.PushNotification;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.models.database.PushNotificationStatus;
import com.wellevik.models.database.SdkLog;
import com.wellevik.models.database.SdkLogType;
import com.wellevik.models.database.SubscribedChannel;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.TableBuilder;
import gr.valnedor.fluentdb.sql.TableDropper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * {@link DatabaseManager} is used for initializing the database
 * structure and provide access to the database through Daos.
 * </p>
 */
public final class DatabaseManager extends gr.valnedor.fluentdb.DatabaseManager implements ModuleManager {
    //
    // Fields ----------------------------------------------------------------------------------
    //

    private static final Tag TAG = Tag.GENERAL;

    /**
     * Guards only reads and writes of mWelleVikController, so isAttached gives one consistent
     * answer across threads.
     */
    private static final Object LOCK = new Object();

    private WelleVikController mWelleVikController;
    /**
     * Exists only between onAttach and onDetach, so no transaction may be begun, committed or
     * rolled back outside that window.
     */
    private ReentrantLock mTransactionLock;

    private static final int INITIAL_RELEASE_VERSION = 1;
    private static final int TAGS_RELEASE_VERSION = 2;

    /**
     * onUpgrade treats TAGS_RELEASE_VERSION as the final layout, so this value and the upgrade
     * steps have to move together when a release is added.
     */
    private static final int CURRENT_DATABASE_VERSION = TAGS_RELEASE_VERSION;

    //
    // Constants -------------------------------------------------------------------------------
    //

    static final String DATABASE_NAME = "wellevik.db";

    /**
     * File name written in the external storage directory by copyToExternalStorage; an existing
     * file with this name is replaced.
     */
    static final String BACKUP_DATABASE_NAME = "wellevik_backup.sqlite";

    //
    // Life Cycle ------------------------------------------------------------------------------
    //

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, CURRENT_DATABASE_VERSION);
    }

    @Override
    public void onAttach(WelleVikController controller) {
        synchronized (LOCK) {
            mWelleVikController = controller;
        }

        // A fair lock hands the lock to waiting threads in arrival order, so a busy thread cannot
        // starve others that are waiting to start a transaction.
        mTransactionLock = new ReentrantLock(true);

        // The typed getters below each request one of these classes, so a Dao added to the schema
        // must also be registered here to be reachable.
        addDao(new ApplicationChannelsDao());
        addDao(new SubscribedChannelsDao());
        addDao(new DataVersionDao());
        addDao(new DeviceInfoDao());
        addDao(new LocationStateDao());
        addDao(new NotificationResourcesDao());
        addDao(new PoisDao());
        addDao(new PushNotificationReportsDao());
        addDao(new PushNotificationsDao());
        addDao(new PushNotificationStatusDao());
        addDao(new SdkLogsDao());
        addDao(new TagsDao());
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // Order matters: reset deletes rows through the still open database, so it has to run
        // before close. A failed reset only returns false and detaching continues.
        clearDaoList();

        reset();

        getDatabase().close();

        // From here on the transaction methods have no lock to take, which matches the rule that
        // the manager is unusable once detached.
        mTransactionLock = null;

        synchronized (LOCK) {
            mWelleVikController = null;
        }
    }

    @Override
    public boolean isAttached() {
        synchronized (LOCK) {
            return mWelleVikController != null;
        }
    }

    @Override
    public final WelleVikController getController() {
        if (!isAttached()) {
            // Callers reaching the controller through a detached manager get
            // PmaNotInitializedError instead of a null controller.
            throw new PmaNotInitializedError();
        }

        return mWelleVikController;
    }

    //
    // Create Database Scripts -----------------------------------------------------------------
    //


    @Override
    public void onCreate(SQLiteDatabase database) {
        if (Logger.isDebugFullAllowed()) {
            Logger.i(TAG, "Creating database from scratch ...");
        }

        // A fresh database gets the full current layout: first the initial tables and seeded type
        // rows, then the Tags table.
        initialReleaseScript(database);
        tagsReleaseScript(database);

        if (Logger.isDebugFullAllowed()) {
            Logger.i(TAG, "Database was created.");
        }
    }

    //
    // Upgrade Database Scripts ----------------------------------------------------------------
    //

    @Override
    public void onUpgrade(SQLiteDatabase database, int fromVersion, int toVersion) {
        if (Logger.isDebugFullAllowed()) {
            Logger.i(TAG, "Upgrading database from [v=" + fromVersion + "] to [v=" + toVersion + "].");
        }

        // Example: a version 1 database gets only the Tags table added and fromVersion becomes 2,
        // so the check below is skipped and its data is kept.
        if (fromVersion < TAGS_RELEASE_VERSION) {
            tagsReleaseScript(database);
            fromVersion = TAGS_RELEASE_VERSION;
        }

        // Any other version is recreated from scratch
        if (fromVersion != TAGS_RELEASE_VERSION) {
            // Reached only when fromVersion was not below 2 and not 2 either, for example 3. All
            // fourteen tables are then dropped and rebuilt, so stored rows are lost.
            dropDatabaseScript(database);
            onCreate(database);
        }
    }

    //
    // Dao Utils -------------------------------------------------------------------------------
    //

    @Override
    public void beginTransaction() {
        // The lock is taken before the base transaction starts, so a second thread blocks here
        // until the first one commits or rolls back. Being reentrant, a nested begin on the same
        // thread adds to the hold count, and each begin needs its own commit or rollback.
        mTransactionLock.lock();
        super.beginTransaction();
    }

    @Override
    public void commitTransaction() {
        // Unlocking after the base commit keeps other threads out until the commit is complete.
        // Commit must run on the thread that began the transaction, because unlocking a
        // ReentrantLock from another thread throws IllegalMonitorStateException.
        super.commitTransaction();
        mTransactionLock.unlock();
    }

    @Override
    public void rollbackTransaction() {
        // Like commit, rollback must run on the beginning thread, and the lock is released only
        // after the base rollback ends.
        super.rollbackTransaction();
        mTransactionLock.unlock();
    }

    /** Get the {@link ApplicationChannelsDao} used for managing {@link ApplicationChannel}s */
    public ApplicationChannelsDao getApplicationChannelsDao() {
        return getDao(ApplicationChannelsDao.class);
    }

    /** Get the {@link DataVersionDao} used for managing {@link DataVersion} */
    public DataVersionDao getDataVersionDao() {
        return getDao(DataVersionDao.class);
    }

    /** Get the {@link DeviceInfoDao} used for managing {@link DeviceInfo} */
    public DeviceInfoDao getDeviceInfoDao() {
        return getDao(DeviceInfoDao.class);
    }

    /** Get the {@link LocationStateDao} used for managing {@link LocationState} */
    public LocationStateDao getLocationStateDao() {
        return getDao(LocationStateDao.class);
    }

    /** Get the {@link NotificationResourcesDao} used for managing {@link NotificationResource} */
    public NotificationResourcesDao getNotificationResourcesDao() {
        return getDao(NotificationResourcesDao.class);
    }

    /** Get the {@link PoisDao} used for managing {@link Poi} */
    public PoisDao getPoisDao() {
        return getDao(PoisDao.class);
    }

    /** Get the {@link PushNotificationReportsDao} used for managing {@link PushNotificationReport} */
    public PushNotificationReportsDao getPushNotificationReportsDao() {
        return getDao(PushNotificationReportsDao.class);
    }

    /** Get the {@link PushNotificationsDao} used for managing {@link PushNotification} */
    public PushNotificationsDao getPushNotificationsDao() {
        return getDao(PushNotificationsDao.class);
    }

    /** Get the {@link PushNotificationStatusDao} used for managing {@link PushNotificationStatus} */
    public PushNotificationStatusDao getPushNotificationStatusDao() {
        return getDao(PushNotificationStatusDao.class);
    }

    /** Get the {@link SdkLogsDao} used for managing {@link SdkLog} */
    public SdkLogsDao getSdkLogsDao() {
        return getDao(SdkLogsDao.class);
    }

    /** Get the {@link SubscribedChannelsDao} used for managing {@link SubscribedChannel} */
    public SubscribedChannelsDao getSubscribedChannelsDao() {
        return getDao(SubscribedChannelsDao.class);
    }

    /** Get the {@link TagsDao} used for managing {@link com.wellevik.models.database.Tag}s */
    public TagsDao getTagsDao() {
        return getDao(TagsDao.class);
    }

    //
    // Database Creation -----------------------------------------------------------------------
    //

    private void initialReleaseScript(SQLiteDatabase database) {
        // Any table that fails to be created throws IllegalStateException and aborts the whole
        // script. Each of the three type tables is created and seeded with fixed id and name rows
        // before the table named after it.
        if (!create(database, new TableBuilder(DeviceInfo.class))) {
            throw new IllegalStateException("Cannot create Table [DeviceInfo].");
        }

        if (!create(database, new TableBuilder(LocationState.class))) {
            throw new IllegalStateException("Cannot create Table [LocationState].");
        }

        if (!create(database, new TableBuilder(ApplicationChannel.class))) {
            throw new IllegalStateException("Cannot create Table [ApplicationChannels].");
        }

        if (!create(database, new TableBuilder(SubscribedChannel.class))) {
            throw new IllegalStateException("Cannot create Table [SubscribedChannels].");
        }

        if (!create(database, new TableBuilder(SdkLogType.class))) {
            throw new IllegalStateException("Cannot create Table [SdkLogType].");
        }

        long[] ids = insert(database,
                new InsertBuilder(SdkLogType.TABLE_NAME).put(SdkLogType.COLUMN_ID, SdkLogType.TYPE_CORE_SDK_LOGS).put(SdkLogType.COLUMN_NAME, "CoreSdkLogs"),
                new InsertBuilder(SdkLogType.TABLE_NAME).put(SdkLogType.COLUMN_ID, SdkLogType.TYPE_NETWORK_LOGS).put(SdkLogType.COLUMN_NAME, "NetworkLogs"),
                new InsertBuilder(SdkLogType.TABLE_NAME).put(SdkLogType.COLUMN_ID, SdkLogType.TYPE_LOCATION_LOGS).put(SdkLogType.COLUMN_NAME, "LocationLogs")
        );
        // insert returns one id per row, so seeding the three log types must yield exactly three
        // ids or creation fails.
        if (ids.length != 3) {
            throw new IllegalStateException("Could not insert Log Types.");
        }

        if (!create(database, new TableBuilder(SdkLog.class))) {
            throw new IllegalStateException("Cannot create Table [SdkLogs].");
        }

        if (!create(database, new TableBuilder(PushNotificationStatus.class))) {
            throw new IllegalStateException("Cannot create Table [PushNotificationStatus].");
        }

        ids = insert(database,
                new InsertBuilder(PushNotificationStatus.TABLE_NAME).put(PushNotificationStatus.COLUMN_ID, PushNotificationStatus.TYPE_DELIVERED).put(PushNotificationStatus.COLUMN_NAME, "Delivered"),
                new InsertBuilder(PushNotificationStatus.TABLE_NAME).put(PushNotificationStatus.COLUMN_ID, PushNotificationStatus.TYPE_OPENED).put(PushNotificationStatus.COLUMN_NAME, "Opened")
        );
        // The two status rows, delivered and opened, must both come back with ids.
        if (ids.length != 2) {
            throw new IllegalStateException("Could not insert Push Notification status Types.");
        }

        if (!create(database, new TableBuilder(PushNotification.class))) {
            throw new IllegalStateException("Cannot create Table [PushNotifications].");
        }

        if (!create(database, new TableBuilder(PushNotificationReport.class))) {
            throw new IllegalStateException("Cannot create Table [PushNotificationReports].");
        }

        if (!create(database, new TableBuilder(NotificationResourceType.class))) {
            throw new IllegalStateException("Cannot create Table [NotificationResourceType].");
        }

        ids = insert(database,
                new InsertBuilder(NotificationResourceType.TABLE_NAME).put(NotificationResourceType.COLUMN_ID, NotificationResourceType.TYPE_ICON).put(NotificationResourceType.COLUMN_NAME, "Icon"),
                new InsertBuilder(NotificationResourceType.TABLE_NAME).put(NotificationResourceType.COLUMN_ID, NotificationResourceType.TYPE_SOUND).put(NotificationResourceType.COLUMN_NAME, "Sound")
        );
        // Both resource type rows, icon and sound, must be inserted for creation to go on.
        if (ids.length != 2) {
            throw new IllegalStateException("Could not insert Notification resource Types.");
        }

        if (!create(database, new TableBuilder(NotificationResource.class))) {
            throw new IllegalStateException("Cannot create Table [NotificationResources].");
        }

        if (!create(database, new TableBuilder(DataVersion.class))) {
            throw new IllegalStateException("Cannot create Table [DataVersion].");
        }

        if (!create(database, new TableBuilder(Poi.class))) {
            throw new IllegalStateException("Cannot create Table [Pois].");
        }
    }

    private void tagsReleaseScript(SQLiteDatabase database) {
        // Shared by onCreate for new databases and by onUpgrade for databases older than version
        // 2.
        if (!create(database, new TableBuilder(com.wellevik.models.database.Tag.class))) {
            throw new IllegalStateException("Cannot create Table [Tags].");
        }
    }

    //
    // Miscellaneous Scripts -------------------------------------------------------------------
    //

    private void resetDatabaseScript(SQLiteDatabase database) {
        // Empties the eleven data tables but leaves the three type tables and their seeded rows in
        // place, so the database keeps the same state as right after creation.
        delete(database,
                new DeleteBuilder(ApplicationChannel.TABLE_NAME),
                new DeleteBuilder(DataVersion.TABLE_NAME),
                new DeleteBuilder(DeviceInfo.TABLE_NAME),
                new DeleteBuilder(LocationState.TABLE_NAME),
                new DeleteBuilder(NotificationResource.TABLE_NAME),
                new DeleteBuilder(Poi.TABLE_NAME),
                new DeleteBuilder(PushNotification.TABLE_NAME),
                new DeleteBuilder(PushNotificationReport.TABLE_NAME),
                new DeleteBuilder(SdkLog.TABLE_NAME),
                new DeleteBuilder(SubscribedChannel.TABLE_NAME),
                new DeleteBuilder(com.wellevik.models.database.Tag.TABLE_NAME));
    }

    private void dropDatabaseScript(SQLiteDatabase database) {
        // Unlike reset, this drops all fourteen tables, including the type tables, so that
        // onCreate can rebuild and reseed them from nothing.
        drop(database,
                new TableDropper(ApplicationChannel.class),
                new TableDropper(DataVersion.class),
                new TableDropper(DeviceInfo.class),
                new TableDropper(LocationState.class),
                new TableDropper(NotificationResource.class),
                new TableDropper(NotificationResourceType.class),
                new TableDropper(Poi.class),
                new TableDropper(PushNotification.class),
                new TableDropper(PushNotificationReport.class),
                new TableDropper(PushNotificationStatus.class),
                new TableDropper(SdkLog.class),
                new TableDropper(SdkLogType.class),
                new TableDropper(SubscribedChannel.class),
                new TableDropper(com.wellevik.models.database.Tag.class));
    }

    //
    // Utils -----------------------------------------------------------------------------------
    //

    /** 
     * <p>Reset the database to an initial snapshot.</p> 
     */
    public boolean reset() {
        // Only SQLiteException is caught and turned into false; any other exception from the
        // delete reaches the caller.
        if (Logger.isDebugFullAllowed()) {
            Logger.i(TAG, "Resetting database ...");
        }

        try {
            resetDatabaseScript(getDatabase());
        } catch (SQLiteException e) {
            Logger.log(TAG, "Database reset failed.", e);
            return false;
        }

        if (Logger.isDebugFullAllowed()) {
            Logger.i(TAG, "Database was reset.");
        }

        return true;
    }

    /**
     * <p>
     * Copy local database to the device's external storage under name {@link #BACKUP_DATABASE_NAME}.
     * </p>
     */
    public boolean copyToExternalStorage() {
        try {
            Logger.d(TAG, "Beginning copying database to external storage ...");

            File sd = Environment.getExternalStorageDirectory();
            // External storage has to be writable; otherwise the copy is abandoned through the
            // catch below and the method returns false.
            if (!sd.canWrite()) {
                throw new IllegalStateException("Cannot write to external storage.");
            }
            // getController requires the manager to be attached, because the database file is
            // located through the controller's application context.
            File data = getController().getApplicationContext().getDatabasePath(DATABASE_NAME);
            File backup = new File(sd, BACKUP_DATABASE_NAME);

            if (!data.exists()) {
                throw new IllegalStateException("Database [" + DATABASE_NAME + "] was not found.");
            }

            // The streams, and with them their channels, are closed even when a step fails.
            try (FileInputStream fis = new FileInputStream(data);
                 FileOutputStream fos = new FileOutputStream(backup)) {
                FileChannel src = fis.getChannel();
                FileChannel dst = fos.getChannel();
                // The whole file, src.size() bytes from position 0, is copied into the backup. The
                // FileOutputStream truncates any previous backup first.
                dst.transferFrom(src, 0, src.size());
            }

            Logger.d(TAG, "Finished copying database to external storage.");
            return true;
        } catch (Exception e) {
            Logger.log(TAG, "Failed copying database to external storage.", e);
            return false;
        }
    }
}
