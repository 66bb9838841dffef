/*
 * Persists Tag rows, with queries for active tags, their count and lookup by key, plus sync
 * bookkeeping: flagging rows synced or unsynced and reconciling local tags against a remote key
 * map. Unlike SubscribedChannelsDao, it does not override insert, update or delete, so the calls
 * here go straight to BaseDao with no data version step in this class. getActive, getByKey,
 * cleanDeletedTags and hasUnsyncedData synchronize on a class-wide LOCK, while getActiveCount,
 * cleanLocalTags, markAsSynced and markAsUnsynced run without it. Each multi-row change runs in
 * one transaction that is rolled back, logged and reported as false on any exception.
 */
package com.wellevik.database.dao;

import android.database.Cursor;

import com.wellevik.debug.Logger;
import com.wellevik.models.database.Tag;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TagsDao extends BaseDao<Tag>{

    /**
     * Fully qualified because the model class imported here is also named Tag; this one is the
     * logging tag, not a database row.
     */
    private static final com.wellevik.debug.Tag TAG = com.wellevik.debug.Tag.SYNC;
    /**
     * Static and private to this class, so all TagsDao instances share it, independent of the lock
     * in SubscribedChannelsDao.
     */
    private static final Object LOCK = new Object();

    public TagsDao() {
        super(Tag.class);
    }

    public List<Tag> getActive() {
        QueryBuilder queryBuilder = new QueryBuilder()
            .from(getTableName())
            .where(Criterion.equals(Tag.COLUMN_IS_DELETED, false));

        synchronized (LOCK) {
            return query(queryBuilder);
        }
    }

    /** Returns the number of active tags */
    public int getActiveCount() {
        // Counts non-deleted rows into one aggregate row aliased Count, which is read back by that
        // alias.
        QueryBuilder queryBuilder = new QueryBuilder()
            .select(Projection.count().as("Count"))
            .from(getTableName())
            .where(Criterion.equals(Tag.COLUMN_IS_DELETED, false));

        int count = 0;

        // A null cursor, an empty result or a missing Count column all leave the returned count at
        // 0.
        Cursor cursor = getDatabaseManager().query(queryBuilder);
        if (cursor == null) {
            Logger.w(TAG, "getActiveCount()'s query returned NULL cursor.");
        } else {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("Count");
                if (columnIndex != -1) {
                    count = cursor.getInt(columnIndex);
                }
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Same contract as SubscribedChannelsDao.getByName: null both for no match and for duplicates,
     * the latter logged with the count.
     */
    public final Tag getByKey(String key) {
        QueryBuilder queryBuilder = new QueryBuilder()
            .from(getTableName())
            .where(Criterion.equals(Tag.COLUMN_KEY, key));

        List<Tag> tags;

        synchronized (LOCK) {
            tags = query(queryBuilder);
        }

        if (tags.size() > 1) {
            Logger.e(TAG, "getByKey() returned multiple records [" + tags.size() + "].");
            return null;
        }

        Tag tag = null;

        if (tags.size() == 1) {
            tag = tags.get(0);
        }

        return tag;
    }

    /**
     * Removes tags flagged deleted; the delete must return an array of exactly one element to
     * commit, otherwise the transaction is rolled back and false returned.
     */
    public boolean cleanDeletedTags() {
        DeleteBuilder deleteBuilder = new DeleteBuilder(getTableName())
            .where(Criterion.equals(Tag.COLUMN_IS_DELETED, true));

        synchronized (LOCK) {
            getWelleVikDatabaseManager().beginTransaction();

            try {
                if (getWelleVikDatabaseManager().delete(deleteBuilder).length == 1) {
                    getWelleVikDatabaseManager().commitTransaction();
                } else {
                    throw new Exception("cleanDeletedTags() failed to execute delete statement.");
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
        // Returns true only when the count of rows with synced false is non-zero; an empty result,
        // a missing column or a query failure is logged and gives false.
        QueryBuilder queryBuilder = new QueryBuilder()
            .select(Projection.count().as("Total"))
            .from(getTableName())
            .where(Criterion.equals(Tag.COLUMN_IS_SYNCED, false));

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
                Logger.log(TAG,"hasUnsyncedData()'s query failed.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return false;
    }

    /**
     * Reconciles stored tags with the remote set by key only, ignoring the map's values: remote
     * keys {a} against local tags a and b marks a synced and deletes b. A null localTags throws
     * before the transaction starts, as does a null remoteTags when localTags is non-empty; any
     * failed update or delete rolls the outer transaction back and returns false.
     */
    public boolean cleanLocalTags(Map<String, String> remoteTags, List<Tag> localTags) {
        // Map each local tag to whether its key exists in [remoteTags]
        Map<Tag, Boolean> tagsMap = new HashMap<>(localTags.size());
        for (Tag localTag : localTags) {
            // Keyed by the Tag objects, so tags that Tag.equals treats as equal collapse to one
            // entry, and the order of the later loop follows HashMap iteration, which is
            // unspecified.
            tagsMap.put(localTag, remoteTags.containsKey(localTag.getKey()));
        }

        getWelleVikDatabaseManager().beginTransaction();

        try {
            for (Map.Entry<Tag, Boolean> entry: tagsMap.entrySet()) {
                Boolean tagExistsInData = entry.getValue();
                Tag tag = entry.getKey();

                if (tagExistsInData) {
                    // The flag is set on the caller's object before the write and is not reverted
                    // if a later item fails.
                    tag.setSynced(true);
                    if (!update(tag)) {
                        throw new IllegalStateException("Could not update Tag [Key=" + tag.getKey() + "].");
                    }
                } else {
                    if (!delete(tag)) {
                        throw new IllegalStateException("Could not delete Tag [Key=" + tag.getKey() + "].");
                    }
                }
            }

            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception e) {
            getWelleVikDatabaseManager().rollbackTransaction();
            Logger.log(TAG, e);
            return false;
        }
    }

    /**
     * @return
     *  true - if all items were updated
     *  false - an exception occurred
     *
     * For each tag in [tags] List set the synced column to true.
     */
    public boolean markAsSynced(List<Tag> tags) {
        // A null list throws before any transaction; an empty list commits an empty transaction
        // and returns true.
        if (tags == null) {
            throw new NullPointerException("Argument [tags] cannot be NULL.");
        }

        getWelleVikDatabaseManager().beginTransaction();
        try {
            for (Tag tag : tags) {
                tag.setSynced(true);
                if (!update(tag)) {
                    throw new IllegalStateException("Could not update Tag [Key=" + tag.getKey() + "].");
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
     * Set [synced] column to false for all tags.
     */
    public boolean markAsUnsynced() {
        // Get all tags
        List<Tag> activeTags = getAll();

        // Start transaction
        getWelleVikDatabaseManager().beginTransaction();

        try {
            // For each tag set synced=false
            for (Tag tag : activeTags) {
                // Every tag returned by getAll() is updated, with no deleted filter applied here;
                // flags already set to false in memory stay false after a rollback.
                tag.setSynced(false);

                if (!update(tag)) {
                    throw new IllegalStateException(
                        "Could not update Tag [Key=" + tag.getKey() + "]."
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
