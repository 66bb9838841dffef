/*
 * Reads and replaces point-of-interest rows through the BaseDao query helpers. A key lookup
 * returns the single matching row or null. Paging turns 1-based inclusive indices into a
 * LIMIT/OFFSET query. replace swaps the whole table inside one transaction, so a failed insert
 * leaves the previous rows in place.
 */
package com.wellevik.database.dao;

import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.Poi;

import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.List;

final public class PoisDao extends BaseDao<Poi> {

    private static final Tag TAG = Tag.SYNC;

    public PoisDao() {
        super(Poi.class);
    }

    /**
     * A null or empty key is rejected up front with NullPointerException. A key matching more than
     * one row is logged and treated like no match, so callers get either the unique row or null.
     */
    public final Poi getByPoiKey(String poiKey) {
        if (TextUtils.isEmpty(poiKey)) {
            throw new NullPointerException("Argument [poiKey] cannot be NULL or empty.");
        }
        QueryBuilder builder = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(Poi.COLUMN_POI_KEY, poiKey));
        List<Poi> models = query(builder);
        if (models.size() > 1) {
            Logger.e(TAG, "getByPoiKey() returned multiple records [" + models.size() + "].");
            return null;
        } else if (models.size() == 1) {
            return models.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<Poi> getByRange(int fromIndex, int toIndex) {
        // Indices are 1-based and inclusive: fromIndex 11, toIndex 20 gives limit 10, offset 10,
        // and fromIndex 1 gives offset 0. A fromIndex of 0 or less yields limit 1 at offset 0.
        int limit = (fromIndex > 0) ? (toIndex - fromIndex + 1) : 1;
        int offset = (fromIndex > 0) ? (fromIndex - 1) : 0;
        QueryBuilder builder = new QueryBuilder()
                .from(getTableName())
                .limit(limit, offset);
        return query(builder);
    }

    /**
     * Deletes all old POIs and inserts provided <code>pois</code>.
     * All operations are packed into a transaction.
     *
     * @param pois New POIs
     * @return True on success, false on failure
     */
    public boolean replace(List<Poi> pois) {
        if (pois == null) {
            throw new NullPointerException("Argument [pois] cannot be NULL.");
        }
        // deleteAll and insert share this transaction. Throwing on either failure lands in the
        // catch, which rolls back so the old POIs survive, and the method returns false.
        getWelleVikDatabaseManager().beginTransaction();
        try {
            if (!deleteAll()) {
                throw new IllegalStateException("Could not delete previous POIs.");
            }
            if (!insert(pois)) {
                throw new IllegalStateException("Could not insert new POI.");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception ex) {
            Logger.log(TAG, "Could not replace POIs.", ex);
            getWelleVikDatabaseManager().rollbackTransaction();
            return false;
        }
    }
}
