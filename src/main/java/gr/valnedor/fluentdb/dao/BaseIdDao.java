/*
 * Extends BaseDao for models whose rows are keyed by a long primary key field, which it reads and
 * writes by reflection and keeps out of the base field list. insert writes the row ids returned by
 * the database back into the models. update and delete build one statement per model matched on
 * its key, run them in a transaction, and commit only when every statement touched exactly one
 * row. upsert chooses insert or update for each model by whether its key is still at or below
 * zero, which is the state getModel leaves new instances in. In the transactional methods,
 * failures are rolled back, logged and returned as false, while a null list throws before any
 * transaction starts.
 */
package gr.valnedor.fluentdb.dao;

import android.content.ContentValues;
import android.database.Cursor;

import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.Utils;
import gr.valnedor.fluentdb.converters.TypeConverter;
import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.Order;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.UpdateBuilder;
import gr.valnedor.fluentdb.sql.criteria.Criterion;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Base class for all the DAO's operations with an auto increment <b>long</b> id
 * key. The <b>long</b> id field must be marked with @PrimaryKey annotation. The
 * id must start with 1 (1, 2, 3 ...)
 *
 * @see BaseDao
 */
public abstract class BaseIdDao<T> extends BaseDao<T> {

    /**
     * Marks a model that has no database row yet; any key at or below zero counts as new in
     * isNewModel.
     */
    private static final long NO_ID = -1L;
    private static final String TAG = BaseIdDao.class.getSimpleName();

    /**
     * Metadata of the key field, removed from the base field list in the constructor and handled
     * separately from then on.
     */
    private FieldMetadata mPrimaryColumn;

    public BaseIdDao(Class<T> classType) {
        super(classType);

        // Only the first field flagged as primary key is taken and removed from the list, so later
        // reads of getFieldsMetadata no longer include it.
        for (int i = 0; i < getFieldsMetadata().size(); i++) {
            if (getFieldsMetadata().get(i).isPrimaryKey()) {
                mPrimaryColumn = getFieldsMetadata().remove(i);
                break;
            }
        }

        if (mPrimaryColumn == null) {
            throw new IllegalStateException("No field found to be marked as Primary Key.");
        }

        // Only a primitive long field passes this check, because a boxed Long is not assignable
        // from long.class.
        if (!mPrimaryColumn.getField().getType().isAssignableFrom(long.class)) {
            throw new IllegalStateException("Primary Key field should be of Long Type only.");
        }
    }

    public final FieldMetadata getPrimaryFieldMetadata() {
        return mPrimaryColumn;
    }

    /**
     * For example, NO_ID (-1) and 0 both count as new, while 5 counts as an existing row.
     */
    private boolean isNewModel(T model) {
        return getPrimaryKey(model) <= 0;
    }

    @Override
    protected T getModel() {
        final T model = super.getModel();
        if (model != null) {
            // Resets the key so that a freshly built instance is treated as new by isNewModel and
            // is inserted by upsert.
            setPrimaryKey(model, NO_ID);
        }
        return model;
    }

    @Override
    protected final T getModelFromCursor(Cursor cursor) {
        final T model = super.getModelFromCursor(cursor);

        final String primaryColumnName = mPrimaryColumn.getColumnName();
        final Field primaryField = mPrimaryColumn.getField();

        final int columnPosition = cursor.getColumnIndex(primaryColumnName);
        // If the result set has no key column, null is passed to the converter instead of a column
        // value.
        final String value = columnPosition == -1 ? null : cursor.getString(columnPosition);

        final TypeConverter converter = getDatabaseManager().getConverterForType(primaryField.getType());
        if (converter == null) {
            final String format = "No Type converter exists to handle field [Name=%s, Type=%s].";
            final String message = String.format(format, primaryField.getName(), primaryField.getType().getSimpleName());
            throw new IllegalStateException(message);
        }
        setFieldValue(primaryField, model, converter.toType(value));
        return model;
    }

    @Override
    public boolean insert(List<T> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        final List<InsertBuilder> insertBuilders = new ArrayList<>(models.size());
        for (T model : models) {
            if (model == null) {
                throw new NullPointerException("Model's list contains NULL entry.");
            }

            final ContentValues values = getModelValues(model);
            final InsertBuilder builder = new InsertBuilder(getTableName()).putAll(values);

            insertBuilders.add(builder);
        }

        // The returned ids are matched to the models by position, so a result with fewer entries
        // than models cannot be paired safely. This method opens no transaction of its own, so
        // inside upsert it runs within upsert's transaction.
        final long[] rowIds = getDatabaseManager().insert(insertBuilders);
        // On an empty result no model keys are changed and false is returned.
        if (ArrayUtils.isEmpty(rowIds)) {
            return false;
        }

        // For example, three models with returned ids {7, 8, 9} get keys 7, 8 and 9 in list order.
        for (int i = 0; i < models.size(); i++) {
            setPrimaryKey(models.get(i), rowIds[i]);
        }
        return true;
    }

    public boolean update(T... models) {
        return update(Utils.arrayToList(models));
    }

    public boolean update(List<T> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        final List<UpdateBuilder> updateBuilders = new ArrayList<>(models.size());
        for (T model : models) {
            if (model == null) {
                throw new NullPointerException("Model's list contains NULL entry.");
            }

            final long primaryId = getPrimaryKey(model);
            final ContentValues values = getModelValues(model);
            // Each statement targets only the row whose key equals the model's current key, so a
            // model that still holds NO_ID matches no row and makes the batch fail.
            final UpdateBuilder builder = new UpdateBuilder(getTableName())
                    .putAll(values)
                    .where(Criterion.equals(mPrimaryColumn.getColumnName(), primaryId));

            updateBuilders.add(builder);
        }

        getDatabaseManager().beginTransaction();
        try {
            final int[] rowCounts = getDatabaseManager().update(updateBuilders);

            // Any exception in this block, including these checks, rolls back every update in the
            // batch, so either all models are written or none are.
            if (ArrayUtils.isEmpty(rowCounts)) {
                throw new IllegalStateException("No Models were updated.");
            }

            // Sanity check
            for (int i = 0; i < models.size(); i++) {
                final int rowCount = rowCounts[i];
                // Each statement must affect exactly one row; a count of 0 or 2 for any model
                // aborts the whole batch.
                if (rowCount == 0) {
                    throw new IllegalStateException("Update did not affect any Model.");
                }

                if (rowCount > 1) {
                    throw new IllegalStateException("Update affected more than one Model.");
                }
            }

            getDatabaseManager().commitTransaction();
            return true;

        } catch (Exception e) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, e);
            return false;
        }
    }

    public boolean upsert(T... models) {
        return upsert(Utils.arrayToList(models));
    }

    public boolean upsert(List<T> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        // insert and update are called with one-element lists inside this outer transaction, so a
        // failure on a later model also rolls back the earlier ones.
        getDatabaseManager().beginTransaction();
        try {
            for (T model : models) {
                final List<T> singleModelList = new ArrayList<>(1);
                singleModelList.add(model);

                // Unlike update and delete, this loop does not check for null entries; a null
                // model makes the reflective read throw, which is caught below and returns false.
                final boolean success = isNewModel(model)
                        ? insert(singleModelList)
                        : update(singleModelList);

                if (!success) {
                    throw new IllegalStateException("Could not upsert Model.");
                }
            }

            getDatabaseManager().commitTransaction();
            return true;

        } catch (Exception e) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, e);
            return false;
        }
    }

    public boolean delete(T... models) {
        return delete(Utils.arrayToList(models));
    }

    public boolean delete(List<T> models) {
        if (models == null) {
            throw new NullPointerException("Argument [models] cannot be NULL.");
        }

        if (models.isEmpty()) {
            return true;
        }

        final List<DeleteBuilder> deleteBuilders = new ArrayList<>(models.size());
        for (T model : models) {
            if (model == null) {
                throw new NullPointerException("Model's list contains NULL entry.");
            }

            final long primaryId = getPrimaryKey(model);
            // Both sides of the condition are wrapped as column and literal projections, which is
            // a different form from the criterion built in update.
            final DeleteBuilder builder = new DeleteBuilder(getTableName())
                    .where(Criterion.equals(Projection.column(mPrimaryColumn.getColumnName()),
                            Projection.literal(primaryId)));

            deleteBuilders.add(builder);
        }

        getDatabaseManager().beginTransaction();
        try {
            final int[] rowCounts = getDatabaseManager().delete(deleteBuilders);

            if (ArrayUtils.isEmpty(rowCounts)) {
                throw new IllegalStateException("No Models were deleted.");
            }

            // Sanity check
            for (int i = 0; i < models.size(); i++) {
                final int rowCount = rowCounts[i];
                if (rowCount == 0) {
                    throw new IllegalStateException("Delete did not affect any Model.");
                }

                if (rowCount > 1) {
                    throw new IllegalStateException("Delete affected more than one Models.");
                }
            }

            getDatabaseManager().commitTransaction();
            return true;

        } catch (Exception ex) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, ex);
            return false;
        }
    }

    public boolean deleteAll() {
        // The count is read before the transaction begins and is used as the expected number of
        // deleted rows.
        final int count = getCount();
        // An empty table returns true without opening a transaction.
        if (count == 0) {
            return true;
        }

        getDatabaseManager().beginTransaction();
        try {
            final DeleteBuilder builder = new DeleteBuilder(getTableName());
            final int[] rowCounts = getDatabaseManager().delete(builder);

            if (ArrayUtils.isEmpty(rowCounts)) {
                throw new IllegalStateException("Deleting all Model(s) failed.");
            }

            final int rowsAffected = rowCounts[0];
            // For example, if the count was 5 but only 4 rows were deleted, the exception rolls
            // the delete back and false is returned.
            if (rowsAffected != count) {
                final String format = "Deleted [%d] Model(s) instead of [%d].";
                final String message = String.format(Locale.US, format, rowsAffected, count);
                throw new IllegalStateException(message);
            }

            getDatabaseManager().commitTransaction();
            return true;

        } catch (Exception ex) {
            getDatabaseManager().rollbackTransaction();
            Logger.log(TAG, ex);
            return false;
        }
    }

    private long getPrimaryKey(T model) {
        final Field primaryField = mPrimaryColumn.getField();

        // Locking on this DAO stops two threads from changing the field's accessibility at the
        // same time, and the finally block restores the original accessibility.
        synchronized (this) {
            final boolean flipFlag = !primaryField.isAccessible();
            if (flipFlag) {
                primaryField.setAccessible(true);
            }
            try {
                return primaryField.getLong(model);

            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot get Primary Key.", e);

            } finally {
                if (flipFlag) {
                    primaryField.setAccessible(false);
                }
            }
        }
    }

    private void setPrimaryKey(T model, long value) {
        final Field primaryField = mPrimaryColumn.getField();

        // Uses the same locking and accessibility restore as getPrimaryKey.
        synchronized (this) {
            final boolean flipFlag = !primaryField.isAccessible();
            if (flipFlag) {
                primaryField.setAccessible(true);
            }
            try {
                primaryField.setLong(model, value);

            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot set Primary Key.", e);

            } finally {
                if (flipFlag) {
                    primaryField.setAccessible(false);
                }
            }
        }
    }

    /**
     * Gets a single instance of a Model object by its ID.
     *
     * @param id the id of the Model
     * @return a single instance of a Model object with the specified ID
     */
    public final T getById(long id) {
        final List<T> models = query(new QueryBuilder()
                .from(getTableName())
                .where(Criterion.equals(mPrimaryColumn.getColumnName(), id)));

        // Returns null when no row has the id.
        return models.size() == 1 ? models.get(0) : null;
    }

    /**
     * Gets a single instance of the latest Model object (with the highest ID).
     *
     * @return a single instance of a Model object with the highest ID.
     */
    public final T getLast() {
        final List<T> models = query(new QueryBuilder()
                .from(getTableName())
                .orderBy(Order.by(mPrimaryColumn.getColumnName()).desc())
                .limit(1));

        return models.size() == 1 ? models.get(0) : null;
    }
}
