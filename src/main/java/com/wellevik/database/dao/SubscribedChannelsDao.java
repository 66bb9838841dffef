/*
 * Persists SubscribedChannel rows and keeps a subscribed-channels data version in step with them.
 * Every overridden insert, update and delete, in list or varargs form, runs the BaseDao operation
 * and then DataVersionDao.updateSubscribedChannelsVersion() inside one transaction. If either step
 * fails, both are rolled back and the method returns false. Every method that touches the database
 * synchronizes on one static LOCK. The cleanup methods delete through the database manager
 * directly and leave the data version alone, while markAsSynced and markAsUnsynced flip the synced
 * flag one row at a time through update() inside an outer transaction.
 */
package com.wellevik.database.dao;

import android.database.Cursor;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.ApplicationChannel;
import com.wellevik.models.database.SubscribedChannel;
import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.Join;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

public final class SubscribedChannelsDao extends BaseDao<SubscribedChannel>{

    /**
     * Log tag under which this DAO's errors and failures are written through Logger.
     */
    private static final Tag TAG = Tag.SYNC;
    /**
     * Static, so every SubscribedChannelsDao instance shares one monitor; TagsDao has its own
     * separate lock, so the two DAOs do not block each other on it.
     */
    private static final Object LOCK = new Object();

    public SubscribedChannelsDao() {
        super(SubscribedChannel.class);
    }

    @Override
    public boolean insert(SubscribedChannel... models) {
        // Funnels the varargs form into the list overload, so both share the same null check,
        // empty shortcut and transactional version bump.
        return insert(CollectionUtils.arrayToList(models));
    }

    @Override
    public boolean insert(List<SubscribedChannel> models) {
        // A null list is rejected before the lock or any transaction is taken; an empty list
        // returns true without writing rows or bumping the version.
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                // Row insert and version bump commit together or not at all; any exception thrown
                // inside the try, including one from super.insert, becomes a rollback and a false
                // result instead of propagating.
                if (!super.insert(models)) {
                    throw new Exception("Could not insert SubscribedChannels.");
                }

                // Runs only after the rows were written, so a version bump is never committed for
                // a failed insert.
                if (!getWelleVikDatabaseManager().getDataVersionDao().updateSubscribedChannelsVersion()) {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
                return true;
            } catch (Exception e) {
                getWelleVikDatabaseManager().rollbackTransaction();
                return false;
            }
        }
    }

    @Override
    public boolean update(SubscribedChannel... models) {
        // Same delegation as insert; the per-item calls from markAsSynced and markAsUnsynced also
        // end in the list overload below.
        return update(CollectionUtils.arrayToList(models));
    }

    @Override
    public boolean update(List<SubscribedChannel> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                // Each successful call bumps the data version once regardless of list size, so one
                // list of five channels gives one bump, while five single-item calls give five.
                if (!super.update(models)) {
                    throw new Exception("Could not update SubscribedChannel.");
                }

                if (!getWelleVikDatabaseManager().getDataVersionDao().updateSubscribedChannelsVersion()) {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
                return true;
            } catch (Exception e) {
                getWelleVikDatabaseManager().rollbackTransaction();
                return false;
            }
        }
    }

    @Override
    public boolean delete(SubscribedChannel... models) {
        return delete(CollectionUtils.arrayToList(models));
    }

    @Override
    public boolean delete(List<SubscribedChannel> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                // Going through super.delete keeps the version bump; cleanInvalidChannels and
                // cleanDeletedChannels do not take this path.
                if (!super.delete(models)) {
                    throw new Exception("Could not delete SubscribedChannel.");
                }

                if (!getWelleVikDatabaseManager().getDataVersionDao().updateSubscribedChannelsVersion()) {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
                return true;
            } catch (Exception e) {
                getWelleVikDatabaseManager().rollbackTransaction();
                return false;
            }
        }
    }

    @Override
    public boolean deleteAll() {
        // Unlike the list operations there is no empty shortcut, so the version is bumped whenever
        // super.deleteAll returns true.
        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                if (!super.deleteAll()) {
                    throw new Exception("Could not delete all SubscribedChannels.");
                }

                if (!getWelleVikDatabaseManager().getDataVersionDao().updateSubscribedChannelsVersion()) {
                    throw new Exception("Could not update DataVersion.");
                }

                getWelleVikDatabaseManager().commitTransaction();
                return true;
            } catch (Exception e) {
                getWelleVikDatabaseManager().rollbackTransaction();
                return false;
            }
        }
    }

    /**
     * Returns rows whose deleted flag is false; flagged rows stay in the table until
     * cleanDeletedChannels removes them.
     */
    public List<SubscribedChannel> getActive() {
        QueryBuilder queryBuilder = new QueryBuilder()
            .from(getTableName())
            .where(Criterion.equals(SubscribedChannel.COLUMN_IS_DELETED, false));

        synchronized (LOCK) {
            return query(queryBuilder);
        }
    }

    /**
     * Looks up by exact name. Null is returned both when no row matches and when more than one
     * does, the latter also logged as an error; two rows named "news" give null plus a log showing
     * [2].
     */
    public final SubscribedChannel getByName(String name) {
        QueryBuilder queryBuilder = new QueryBuilder()
            .from(getTableName())
            .where(Criterion.equals(SubscribedChannel.COLUMN_NAME, name));

        List<SubscribedChannel> subscribedChannels;

        synchronized (LOCK) {
            subscribedChannels = query(queryBuilder);
        }

        if (subscribedChannels.size() > 1) {
            Logger.e(TAG, "getByName() returned multiple records [" + subscribedChannels.size() + "].");
            return null;
        }

        SubscribedChannel subscribedChannel = null;

        if (subscribedChannels.size() == 1) {
            subscribedChannel = subscribedChannels.get(0);
        }

        return subscribedChannel;
    }

    /**
     * Returns the active (not deleted) subscribed channels,
     * left joined with the application channels by name.
     */
    public List<SubscribedChannel> getSubscribed() {
        // ID and Name are qualified with the SubscribedChannels table and aliased back to their
        // plain names, since Name also exists in ApplicationChannels through the join condition.
        QueryBuilder queryBuilder = new QueryBuilder()
            .select(
                Projection.column("SubscribedChannels.ID").as("ID"),
                Projection.column("SubscribedChannels.Name").as("Name"),
                Projection.column("IsSynced"),
                Projection.column("IsDeleted")
            )
            .from("SubscribedChannels")
            .join(Join.leftJoin("ApplicationChannels")
                .on(Criterion.equalColumns("ApplicationChannels.Name", "SubscribedChannels.Name")))
            .where(Criterion.equals("IsDeleted", false));

        synchronized (LOCK) {
            return query(queryBuilder);
        }
    }

    public boolean cleanInvalidChannels() {
        // Targets subscribed channels whose name no longer appears in the ApplicationChannels
        // table. Under SQL NOT IN rules, a NULL name in the subquery makes the condition fail for
        // every row, so nothing is deleted.
        DeleteBuilder deleteBuilder = new DeleteBuilder(getTableName())
            .where(Criterion.notIn(SubscribedChannel.COLUMN_NAME, new QueryBuilder()
                .select(ApplicationChannel.COLUMN_NAME)
                .from(ApplicationChannel.TABLE_NAME)));

        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                // Commits only when the manager's delete returns an array of exactly one element;
                // anything else, or an exception, rolls back and yields false. No data version
                // bump happens on this path.
                if (getWelleVikDatabaseManager().delete(deleteBuilder).length == 1) {
                    getWelleVikDatabaseManager().commitTransaction();
                } else {
                    throw new IllegalStateException("cleanInvalidChannels() failed to execute delete statement.");
                }
            } catch (Exception e) {
                getWelleVikDatabaseManager().rollbackTransaction();
                Logger.log(TAG, e);
                return false;
            }
        }

        return true;
    }

    public boolean cleanDeletedChannels() {
        // Removes rows already flagged deleted, so it leaves the results of getActive and
        // getSubscribed unchanged.
        DeleteBuilder deleteBuilder = new DeleteBuilder(getTableName())
            .where(Criterion.equals(SubscribedChannel.COLUMN_IS_DELETED, true));

        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                // Same one-element check as cleanInvalidChannels, and again no data version bump.
                if (getWelleVikDatabaseManager().delete(deleteBuilder).length == 1) {
                    getWelleVikDatabaseManager().commitTransaction();
                } else {
                    throw new Exception("cleanDeletedChannels() failed to execute delete statement.");
                }
            } catch (Exception e) {
                getWelleVikDatabaseManager().rollbackTransaction();
                Logger.log(TAG, e);
                return false;
            }
        }

        return true;
    }

    /** @return true if the table has any unsynced data */
    public boolean hasUnsyncedData() {
        // Counts rows with synced false into a single aggregate row aliased Total; a count of 3
        // returns true, a count of 0 returns false.
        QueryBuilder queryBuilder = new QueryBuilder()
            .select(Projection.count().as("Total"))
            .from(getTableName())
            .where(Criterion.equals(SubscribedChannel.COLUMN_IS_SYNCED, false));

        Cursor cursor = null;

        synchronized (LOCK) {
            try {
                cursor = getWelleVikDatabaseManager().query(queryBuilder);
                if (cursor.moveToFirst()) {
                    int total = cursor.getInt(cursor.getColumnIndex("Total"));
                    return total != 0;
                } else {
                    throw new IllegalStateException("Query returned with empty set.");
                }
            } catch (Exception e) {
                // An empty result, a missing Total column or any query failure is logged and ends
                // in false, the same answer as having no unsynced rows.
                Logger.log(TAG,"hasUnsyncedData()'s query failed.", e);
            } finally {
                // Runs on every path, including the early return inside the try, so the cursor is
                // always closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return false;
    }

    /**
     * @return
     *  true - if all items were updated
     *  false - an exception occurred
     *
     * For each item in [subscribedChannels] List Set the synced column to true.
     */
    public boolean markAsSynced(List<SubscribedChannel> subscribedChannels) {
        // LOCK is taken before the transaction, as by the other writers here, so that a reader
        // holding LOCK never waits for this transaction.
        synchronized (LOCK) {
            return markAsSyncedLocked(subscribedChannels);
        }
    }

    /**
     * Called only with LOCK held; update() synchronizes on LOCK again, which Java allows because
     * monitors are reentrant for the owning thread.
     */
    private boolean markAsSyncedLocked(List<SubscribedChannel> subscribedChannels) {
        if (subscribedChannels == null) {
            throw new NullPointerException("Argument [subscribedChannels] cannot be NULL.");
        }

        // Each update() call opens its own transaction inside this one. Each call also bumps the
        // data version once per item, so three channels give three version updates.
        getWelleVikDatabaseManager().beginTransaction();
        try {
            // An empty list commits an empty transaction and returns true.
            for (SubscribedChannel subscribedChannel : subscribedChannels) {
                // The flag is set on the caller's objects before each write, so after a rollback
                // the items processed so far still read synced true in memory.
                subscribedChannel.setSynced(true);
                if (!update(subscribedChannel)) {
                    throw new IllegalStateException(
                        "Could not update SubscribedChannel [Name="
                            + subscribedChannel.getName()
                            + "]."
                    );
                }
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception e) {
            getWelleVikDatabaseManager().rollbackTransaction();
            Logger.log(TAG, e);
        }

        return false;
    }

    /**
     * @return
     *  true - if all items were updated
     *  false - an exception occurred
     *
     * For each active subscribed channel set the synced column to false.
     */
    public boolean markAsUnsynced() {
        synchronized (LOCK) {
            return markAsUnsyncedLocked();
        }
    }

    /**
     * Also called only with LOCK held; getSubscribed and update both re-enter the same monitor.
     */
    private boolean markAsUnsyncedLocked() {
        // Get all active not deleted subscribed channels
        List<SubscribedChannel> activeSubscribedChannels = getSubscribed();

        // Start transaction
        getWelleVikDatabaseManager().beginTransaction();

        try {
            // For each active subscribed channel set synced=false
            for (SubscribedChannel activeSubscribedChannel : activeSubscribedChannels) {
                // Only non-deleted rows from getSubscribed are touched, so flagged-deleted
                // channels keep their synced value; as in markAsSyncedLocked, flags already set in
                // memory stay false after a rollback.
                activeSubscribedChannel.setSynced(false);

                if (!update(activeSubscribedChannel)) {
                    throw new IllegalStateException(
                        "Could not update SubscribedChannel [Name="
                            + activeSubscribedChannel.getName()
                            + "]."
                    );
                }
            }

            getWelleVikDatabaseManager().commitTransaction();

            return true;
        } catch (Exception e) {
            getWelleVikDatabaseManager().rollbackTransaction();
            Logger.log(TAG, e);
        }

        return false;
    }
}
