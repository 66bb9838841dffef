/*
 * Wraps the base insert, update and delete operations for push notification reports so that each
 * change commits together with a bump of the reports' DataVersion, or not at all. Inserts and
 * updates stamp every non-null report in a batch with one fresh change id. getAllAndSetChangeId
 * tags all current rows with a caller's change id. deleteWithChangeId later removes only the
 * listed rows that still carry that id, so a report updated in between gets a new change id and is
 * kept.
 */
package com.wellevik.database.dao;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.PushNotificationReport;
import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final public class PushNotificationReportsDao extends BaseDao<PushNotificationReport> {

    private static final Tag TAG = Tag.SYNC;

    public PushNotificationReportsDao() {
        super(PushNotificationReport.class);
    }

    @Override
    public boolean insert(PushNotificationReport... models) {
        // The varargs form funnels into the list overload, so the null check, change id stamping
        // and version bump all happen there.
        return insert(CollectionUtils.arrayToList(models));
    }

    /**
     * <code>DataVersion</code> must ALWAYS be incremented when this Dao makes changes to DB.
     */
    @Override
    public boolean insert(List<PushNotificationReport> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }
        // An empty batch returns true without opening a transaction or bumping DataVersion.
        if (models.isEmpty()) {
            return true;
        }
        // The row insert and the DataVersion update run in one transaction. A failure in either
        // throws into the catch, which rolls both back and returns false.
        getWelleVikDatabaseManager().beginTransaction();
        try {
            // One id is shared by the whole batch. Null entries are skipped here and the list goes
            // to super.insert unchanged.
            String changeId = generateChangeId();
            for (PushNotificationReport model : models)
                if (model != null)
                    model.setChangeId(changeId);
            if (!super.insert(models)) {
                throw new Exception("Could not insert PushNotificationReports.");
            }
            if (!getWelleVikDatabaseManager().getDataVersionDao().updatePushNotificationReportsVersion()) {
                throw new Exception("Could not update DataVersion.");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            return false;
        }
    }

    @Override
    public boolean update(PushNotificationReport... models) {
        return update(CollectionUtils.arrayToList(models));
    }

    /**
     * <code>DataVersion</code> must ALWAYS be incremented when this Dao makes changes to DB.
     */
    @Override
    public boolean update(List<PushNotificationReport> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }
        if (models.isEmpty()) {
            return true;
        }
        getWelleVikDatabaseManager().beginTransaction();
        try {
            // Update assigns a new change id, which is what lets deleteWithChangeId spare reports
            // modified after they were tagged.
            String changeId = generateChangeId();
            for (PushNotificationReport model : models)
                if (model != null)
                    model.setChangeId(changeId);
            if (!super.update(models)) {
                throw new Exception("Could not update PushNotificationReport.");
            }
            if (!getWelleVikDatabaseManager().getDataVersionDao().updatePushNotificationReportsVersion()) {
                throw new Exception("Could not update DataVersion.");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            return false;
        }
    }

    @Override
    public boolean delete(PushNotificationReport... models) {
        return delete(CollectionUtils.arrayToList(models));
    }

    /**
     * <code>DataVersion</code> must ALWAYS be incremented when this Dao makes changes to DB.
     */
    @Override
    public boolean delete(List<PushNotificationReport> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }
        if (models.isEmpty()) {
            return true;
        }
        // Delete leaves change ids alone and only needs the version bump inside the same
        // transaction.
        getWelleVikDatabaseManager().beginTransaction();
        try {
            if (!super.delete(models)) {
                throw new Exception("Could not delete PushNotificationReport(s).");
            }
            if (!getWelleVikDatabaseManager().getDataVersionDao().updatePushNotificationReportsVersion()) {
                throw new Exception("Could not update DataVersion.");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            return false;
        }
    }

    /**
     * <code>DataVersion</code> must ALWAYS be incremented when this Dao makes changes to DB.
     */
    @Override
    public boolean deleteAll() {
        // There is no empty-input shortcut here: a transaction is always opened and the version
        // bump is always requested after the base delete succeeds.
        getWelleVikDatabaseManager().beginTransaction();
        try {
            if (!super.deleteAll()) {
                throw new Exception("Could not delete all PushNotificationReports.");
            }
            if (!getWelleVikDatabaseManager().getDataVersionDao().updatePushNotificationReportsVersion()) {
                throw new Exception("Could not update DataVersion.");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            return false;
        }
    }

    public PushNotificationReport getBySendingKey(String sendingKey) {
        // Several reports may share the same sending key; the most recent one is returned.
        QueryBuilder builder = new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(PushNotificationReport.COLUMN_SENDING_KEY, sendingKey))
                .orderBy(Order.by(PushNotificationReport.COLUMN_ID).desc());
        List<PushNotificationReport> models = query(builder);
        // Returns null when no report has this sending key.
        return models.size() > 0 ? models.get(0) : null;
    }

    public List<PushNotificationReport> getAllAndSetChangeId(String changeId) {
        // Rows are read before the transaction opens. When there are none, the empty list is
        // returned and no update is issued.
        List<PushNotificationReport> models = getAll();
        if (models.isEmpty()) {
            return models;
        }
        getWelleVikDatabaseManager().beginTransaction();
        try {
            // The IN list holds only the ids just read, so rows inserted after getAll are not
            // tagged with this change id.
            List<Projection> ids = new ArrayList<>();
            for (PushNotificationReport item : models) {
                ids.add(Projection.literal(item.getId()));
            }
            UpdateBuilder updateBuilder = new UpdateBuilder(getTableName())
                    .where(Criterion.in(PushNotificationReport.COLUMN_ID, ids))
                    .put(PushNotificationReport.COLUMN_CHANGE_ID, changeId);
            int[] results = getWelleVikDatabaseManager().update(updateBuilder);
            // The update must report exactly one statement affecting as many rows as were read;
            // for example, 5 reports read requires results {5}. Otherwise it rolls back and
            // returns an empty list, so the caller gets no reports to act on.
            if (results.length != 1 || results[0] != models.size()) {
                throw new IllegalStateException("Could not update ChangeId of reports.");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return models;
        } catch (Exception ex) {
            Logger.log(TAG, "getAllAndSetChangeId() query failed.", ex);
            getWelleVikDatabaseManager().rollbackTransaction();
            return new ArrayList<>();
        }
    }

    /**
     * A null list throws while building the id list, before any transaction opens. Only rows whose
     * id is listed and whose change id still equals changeId are deleted.
     */
    public boolean deleteWithChangeId(List<PushNotificationReport> models, String changeId) {
        List<Projection> ids = new ArrayList<>();
        for (PushNotificationReport item : models) {
            ids.add(Projection.literal(item.getId()));
        }
        DeleteBuilder deleteBuilder = new DeleteBuilder(getTableName())
                .where(Criterion.and(
                        Criterion.equals(PushNotificationReport.COLUMN_CHANGE_ID, changeId),
                        Criterion.in(PushNotificationReport.COLUMN_ID, ids))
                );
        getWelleVikDatabaseManager().beginTransaction();
        try {
            int[] results = getWelleVikDatabaseManager().delete(deleteBuilder);
            // Success requires a single statement result. Listed rows whose change id has since
            // changed are simply left, and the call still commits and returns true.
            if (results.length != 1) {
                throw new IllegalStateException("Could not delete reports with ChangeId [" + changeId + "].");
            }
            getWelleVikDatabaseManager().commitTransaction();
            return true;
        } catch (Exception ex) {
            getWelleVikDatabaseManager().rollbackTransaction();
            return false;
        }
    }

    /**
     * A random UUID string, so each batch gets a distinct id.
     */
    public String generateChangeId() {
        return UUID.randomUUID().toString();
    }
}
