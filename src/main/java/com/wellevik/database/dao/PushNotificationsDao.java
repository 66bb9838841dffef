/*
 * Queries push notifications for paging and for counts of opened and unopened ones. Paging is
 * newest first by id. Both counts run a COUNT query through the database manager's raw cursor and
 * turn any failure into 0.
 */
package com.wellevik.database.dao;

import android.database.Cursor;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.PushNotification;

import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.List;

final public class PushNotificationsDao extends BaseDao<PushNotification> {

    private static final Tag TAG = Tag.PUSH;

    public PushNotificationsDao() {
        super(PushNotification.class);
    }

    @Override
    public List<PushNotification> getByRange(int fromIndex, int toIndex) {
        // Indices are 1-based and inclusive over rows ordered by id descending. fromIndex 1,
        // toIndex 20 returns the 20 newest, and fromIndex 21, toIndex 40 gives limit 20, offset
        // 20. A fromIndex of 0 or less fetches just the newest one.
        int limit = (fromIndex > 0) ? (toIndex - fromIndex + 1) : 1;
        int offset = (fromIndex > 0) ? (fromIndex - 1) : 0;
        QueryBuilder builder = new QueryBuilder()
                .from(getTableName())
                .orderBy(Order.by(PushNotification.COLUMN_ID).desc())
                .limit(limit, offset);
        return query(builder);
    }

    public int getOpenedCount() {
        QueryBuilder builder = new QueryBuilder()
                .select(Projection.count().as("Total"))
                .from(getTableName())
                .where(Criterion.equals(PushNotification.COLUMN_IS_OPENED, true));
        // Declared outside the try so finally can close it whether the read succeeds, the set is
        // empty or the query throws.
        Cursor cursor = null;

        try {
            cursor = getWelleVikDatabaseManager().query(builder);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("Total");
                return cursor.getInt(index);
            } else {
                // An empty set is thrown into the catch below, so it is logged and reported as 0
                // like any other failure. A result of 0 therefore does not tell an empty match
                // from a failed query.
                throw new IllegalStateException("Query returned with empty set.");
            }
        } catch (Exception ex) {
            Logger.log(TAG, "getOpenedCount()'s query failed.", ex);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getUnopenedCount() {
        QueryBuilder builder = new QueryBuilder()
                .select(Projection.count().as("Total"))
                .from(getTableName())
                .where(Criterion.equals(PushNotification.COLUMN_IS_OPENED, false));
        // Same flow as getOpenedCount, but counting rows whose opened flag is false.
        Cursor cursor = null;

        try {
            cursor = getWelleVikDatabaseManager().query(builder);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("Total");
                return cursor.getInt(index);
            } else {
                throw new IllegalStateException("Query returned with empty set.");
            }
        } catch (Exception ex) {
            Logger.log(TAG, "getUnopenedCount()'s query failed.", ex);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
