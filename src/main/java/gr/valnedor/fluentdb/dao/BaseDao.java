/*
 * Maps an annotated model class to one database table: the constructor reads the @Table name and
 * @Column field metadata once, and the methods then turn model objects into ContentValues for
 * inserts and Cursor rows back into new model instances. Every conversion goes through the
 * TypeConverter that the attached DatabaseManager returns for each field's declared type, and
 * field values are read and written by reflection. A DatabaseManager must be attached before any
 * operation that reaches the database; subclasses can add their own queries through the protected
 * query() helper.
 */
package gr.valnedor.fluentdb.dao;

import android.content.ContentValues;
import android.database.Cursor;

import gr.valnedor.fluentdb.DatabaseManager;
import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.SqlValue;
import gr.valnedor.fluentdb.Utils;
import gr.valnedor.fluentdb.converters.TypeConverter;
import gr.valnedor.fluentdb.dao.annotations.Table;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.projections.Projection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T> {
	private static final String TAG = BaseDao.class.getSimpleName();
	/**
	 * volatile so a manager attached on one thread is seen by other threads that run operations.
	 */
	private volatile DatabaseManager mDatabaseManager;
	private Class<T> mType;
	private String mTable;
	private List<FieldMetadata> mColumns;


	// ----- CTORs and lifecycle methods -

	public BaseDao(Class<T> type) {
		// Checked first because the annotation lookups below dereference the type.
		if (type == null) {
			throw new NullPointerException("Argument [type] cannot be NULL.");
		}

		// Fetch required information via class annotations.
		mType = type;
		// Failing at construction means a class without @Table, or without any @Column field of
		// its own or of its @MasterTable superclasses, can never reach a query.
		Table table = AnnotationParser.getTableInfo(mType);
		if (table == null) {
			String message =
					"Class [" + mType.getSimpleName() + "] does not use @Table Annotation.";
			throw new IllegalStateException(message);
		}
		mTable = table.name();
		mColumns = AnnotationParser.getColumnInfo(mType);

		// If class fields have not been annotated, querying is impossible.
		if (mColumns.isEmpty()) {
			String message = "Class [" + mType.getSimpleName() +
					"] does not use any @Column Annotations.";
			throw new IllegalStateException(message);
		}
	}

	public final void attachDatabaseManager(DatabaseManager databaseManager) {
		// Assigned before onAttach so the hook can already call getDatabaseManager().
		mDatabaseManager = databaseManager;
		onAttach(mDatabaseManager);
	}

	public final void detachDatabaseManager(DatabaseManager databaseManager) {
		// onDetach runs while the manager is still set, so the hook can still use it.
		onDetach(mDatabaseManager);
		mDatabaseManager = null;
	}

	protected final DatabaseManager getDatabaseManager() {
		// Every database operation goes through here, so a detached DAO fails with a clear message
		// instead of a NullPointerException.
		if (null == mDatabaseManager) {
			throw new IllegalStateException(
					"Call attachDatabaseManager() before using this method.");
		}
		return mDatabaseManager;
	}

	protected void onAttach(DatabaseManager databaseManager) {
		// Override for custom behaviour.
	}

	protected void onDetach(DatabaseManager databaseManager) {
		// Override for custom behaviour.
	}


	// ----- Mapping Class to Database -

	public String getTableName() {
		return mTable;
	}

	protected final List<FieldMetadata> getFieldsMetadata() {
		return mColumns;
	}

	/**
	 * Retrieve a new instance of Model class parameter.
	 */
	protected T getModel() {
		T item = null;
		try {
			// Requires a no-argument constructor that reflection can reach; any failure is
			// rethrown as IllegalStateException naming the model type.
			item = mType.newInstance();
		} catch(Exception ex) {
			String message = "Model [Type=" + mType.getSimpleName() + "] cannot be instantiated.";
			throw new IllegalStateException(message, ex);
		}
		return item;
	}

	/**
	 * Retrieve a {@link SqlValue} instance from a Metadata and matching Model field value,
	 * converted through a {@link TypeConverter}.
	 */
	protected final SqlValue getSqlValue(FieldMetadata field, T model) {
		// The converter is chosen by the field's declared type, not by the runtime class of its
		// value, and fromType receives the raw field value, which may be null.
		Field dataField = field.getField();

		// Retrieve a compatible TypeConverter instance for value's Type.
		TypeConverter converterForType = getDatabaseManager().getConverterForType(dataField.getType());
		if (converterForType == null) {
			String message = String.format("No Type converter exists to handle field [Name=%s, " +
					"Type=%s].", dataField.getName(), dataField.getType().getSimpleName());
			throw new IllegalStateException(message);
		}

		// Update value with a compatible Sql-Valid representation.
		SqlValue value = converterForType.fromType(getFieldValue(dataField, model));
		// getModelValues switches on the returned SqlValue's type, so a null result is rejected
		// here.
		if (value == null) {
			String message = String.format("Converter for Type [%s] should not return NULL as a " +
							"result of fromType() method.",
					dataField.getType().getSimpleName());
			throw new IllegalStateException(message);
		}
		return value;
	}

	private Object getFieldValue(Field field, T model) {
		Object value = null;
		// Locking on the DAO keeps one thread from restoring a shared Field's accessibility while
		// another thread of the same DAO is still reading it; the finally block leaves the Field
		// as it was found.
		synchronized (this) {
			boolean madeAccessible = false;
			if (!field.isAccessible()) {
				field.setAccessible(true);
				madeAccessible = true;
			}

			// Fetch field value from model object.
			try {
				value = field.get(model);
			} catch (IllegalAccessException ex) {
				String message = "Cannot access field [" + field.getName() + "] value.";
				throw new IllegalStateException(message, ex);
			} finally {
				if (madeAccessible) {
					field.setAccessible(false);
				}
			}
		}
		return value;
	}

	protected final ContentValues getModelValues(T model) {
		ContentValues values = new ContentValues();
		// Each column yields one put, except types the switch does not handle, which are logged
		// and left out of the values.
		for (FieldMetadata field : mColumns) {
			String columnName = field.getColumnName();
			SqlValue sqlValue = getSqlValue(field, model);

			switch (sqlValue.getType()) {
			case FLOAT:
				// Each cast must match the class the converter stored in the SqlValue, or a
				// ClassCastException escapes; a FLOAT value holding a Double, for example, fails.
				values.put(columnName, (Float) sqlValue.getValue());
				break;

			case DOUBLE:
				values.put(columnName, (Double) sqlValue.getValue());
				break;

			case LONG:
				values.put(columnName, (Long) sqlValue.getValue());
				break;

			case INTEGER:
			// DATE_INTEGER values are written as Integer, so a converter that produces this type
			// must supply an Integer.
			case DATE_INTEGER:
				values.put(columnName, (Integer) sqlValue.getValue());
				break;

			case BOOLEAN:
				values.put(columnName, (Boolean) sqlValue.getValue());
				break;

			case TEXT:
			// DATE_STRING shares the TEXT branch, which is how DateConverter's formatted strings
			// are stored.
			case DATE_STRING:
				values.put(columnName, (String) sqlValue.getValue());
				break;

			case BLOB:
				values.put(columnName, (byte[]) sqlValue.getValue());
				break;

			default:
				Logger.w(TAG, "Unknown SqlType [" + sqlValue.getType().toString() + "].");
			}
		}
		return values;
	}

	protected T getModelFromCursor(Cursor cursor) {
		T model = getModel();
		for (FieldMetadata field : mColumns) {
			String columnName = field.getColumnName();
			Field modelField = field.getField();

			// Retrieve column's value from cursor.
			int columnId = cursor.getColumnIndex(columnName);
			String columnValue = null;
			if (columnId != -1) {
				// Every column is read as text, so converters parse from strings: an integer
				// column holding 5 arrives as "5".
				columnValue = cursor.getString(columnId);
			}

			// Retrieve a compatible TypeConverter instance for modelField's Type.
			TypeConverter converterForType =
					getDatabaseManager().getConverterForType(modelField.getType());
			if (converterForType == null) {
				String message = String.format("No Type converter exists to handle field [Name=%s, " +
								"Type=%s].",
						modelField.getName(), modelField.getType().getSimpleName());
				throw new IllegalStateException(message);
			}

			// Update model instance field value with the result.
			Object value = converterForType.toType(columnValue);
			// Assigning null to a primitive field such as int makes Field.set throw
			// IllegalArgumentException, which setFieldValue does not wrap.
			setFieldValue(modelField, model, value);
		}
		return model;
	}

	protected void setFieldValue(Field field, T model, Object value) {
		// Uses the same lock and accessibility restore as getFieldValue.
		synchronized (this) {
			boolean madeAccessible = false;
			if (!field.isAccessible()) {
				field.setAccessible(true);
				madeAccessible = true;
			}

			// Assign value to model object.
			try {
				field.set(model, value);
			} catch (IllegalAccessException ex) {
				String strValue = (value != null) ? value.toString() : "NULL";
				String message = String.format("Cannot assign value [%s] to field [%s].",
						strValue, field.getName());
				throw new IllegalStateException(message, ex);
			} finally {
				if (madeAccessible) {
					field.setAccessible(false);
				}
			}
		}
	}


	// ----- Operations -

	/**
	 * Insert each entry of the +models+ parameter into connected database.
	 */
	public boolean insert(T... models) {
		// Varargs callers go through the list overload, so both forms share its null and empty
		// checks.
		return insert(Utils.arrayToList(models));
	}

	public boolean insert(List<T> models) {
		boolean result = true;

		if (models == null) {
			throw new NullPointerException("Argument [models] cannot be NULL.");
		}
		else if (models.isEmpty()) {
			// An empty list returns true without touching the database, so it succeeds even when
			// no manager is attached.
			return result;
		}

		List<InsertBuilder> queries = new ArrayList<InsertBuilder>(models.size());
		// All rows are converted before anything is written, so a null entry or a conversion error
		// aborts the batch before this call inserts anything.
		for (T model : models) {
			if (model == null) {
				throw new NullPointerException("Model's list contains NULL entry.");
			}

			ContentValues values = getModelValues(model);
			InsertBuilder builder = new InsertBuilder(getTableName()).putAll(values);
			queries.add(builder);
		}

		DatabaseManager dbManager = getDatabaseManager();
		long[] lastRowIds = dbManager.insert(queries);
		// The result is false only when Utils.isArrayEmpty reports the returned row-id array as
		// empty.
		if (Utils.isArrayEmpty(lastRowIds)) {
			result = false;
		}
		return result;
	}

	/**
	 * Returns {@link List} of all records stored in database following the Model type schema.
	 */
	public final List<T> getAll() {
		// Selects by table name alone; mapping then relies on result column names matching the
		// @Column names.
		QueryBuilder select = new QueryBuilder()
		.from(getTableName());

		List<T> result = query(select);
		return result;
	}

	public List<T> getByRange(int start, int end) {
		// start is one-based and inclusive: start 3, end 5 gives range 3 and offset 2, so rows 3
		// to 5; start 0 treats end as a plain row count at offset 0, the same as start 1.
		int range = (start != 0) ? end - start + 1 : end;
		int offset = (start != 0) ? start - 1 : 0;

		QueryBuilder select = new QueryBuilder()
		.from(getTableName())
		.limit(range, offset);

		List<T> result = query(select);
		return result;
	}

	public final int getCount() {
		QueryBuilder count = new QueryBuilder()
		.select(Projection.count().as("Count"))
		.from(getTableName());

		DatabaseManager dbManager = getDatabaseManager();
		Cursor cursor = dbManager.query(count);
		// A null cursor is logged and reported as zero rows rather than thrown.
		if (cursor == null) {
			final String warning = "getCount()'s query returned NULL cursor.";
			Logger.w(TAG, warning);
			return 0;
		}

		int result = 0;
		// An empty cursor or a missing Count column also leaves the result at 0.
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("Count");
			if (columnIndex != -1) {
				result = cursor.getInt(columnIndex);
			}
		}
		cursor.close();
		return result;
	}

	/**
	 * Any failure, including a detached manager or a mapping error, is logged and thrown as an
	 * IllegalStateException, so a failed query is never taken for an empty or partial result.
	 */
	protected final List<T> query(QueryBuilder queryBuilder) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			DatabaseManager dbManager = getDatabaseManager();
			// Rows are mapped in cursor order, each into a fresh model from getModelFromCursor.
			cursor = dbManager.query(queryBuilder);

			// Map each Cursor row to a Model object (T).
			while (cursor.moveToNext()) {
				T model = getModelFromCursor(cursor);
				result.add(model);
			}
		} catch(Exception ex) {
			String message = "Executing query [" + queryBuilder.toString() + "] failed.";
			Logger.log(TAG, message, ex);
			throw new IllegalStateException(message, ex);
		} finally {
			// Closing in finally releases the cursor both after a full read and when mapping fails
			// partway through.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
