/*
 * Subclasses supply the schema through onCreate and onUpgrade, which the wrapped SQLiteOpenHelper
 * calls on the first getDatabase. Registered DAOs are attached to this manager, and converters are
 * looked up by field type. The public insert, update and delete each open a level through
 * beginTransaction, so inside a caller's transaction they become a savepoint; the protected
 * overloads take the database directly, for use within onCreate and onUpgrade. Column names go
 * through SqlUtils.escapeIdentifier and values are bound as parameters, while where clauses go in
 * as text.
 */
package gr.valnedor.fluentdb;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import gr.valnedor.fluentdb.converters.BooleanConverter;
import gr.valnedor.fluentdb.converters.DateConverter;
import gr.valnedor.fluentdb.converters.DoubleConverter;
import gr.valnedor.fluentdb.converters.FloatConverter;
import gr.valnedor.fluentdb.converters.IntegerConverter;
import gr.valnedor.fluentdb.converters.LongConverter;
import gr.valnedor.fluentdb.converters.StringConverter;
import gr.valnedor.fluentdb.converters.TypeConverter;
import gr.valnedor.fluentdb.dao.BaseDao;
import gr.valnedor.fluentdb.sql.DeleteBuilder;
import gr.valnedor.fluentdb.sql.From;
import gr.valnedor.fluentdb.sql.InsertBuilder;
import gr.valnedor.fluentdb.sql.QueryBuilder;
import gr.valnedor.fluentdb.sql.TableBuilder;
import gr.valnedor.fluentdb.sql.TableDropper;
import gr.valnedor.fluentdb.sql.UpdateBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens one SQLite database, builds it through {@link #onCreate} and {@link #onUpgrade}, and
 * gives its DAOs the statements they need. Transactions nest: the outermost one is the database's
 * own, each inner one a savepoint, so an inner rollback undoes only its own work.
 */
public abstract class DatabaseManager {
	private static final String TAG = DatabaseManager.class.getSimpleName();

	private final SQLiteOpenHelper mOpenHelper;
	/**
	 * Keyed by each DAO's own class, so there is one DAO per class, kept in insertion order and
	 * guarded by locking on the map itself.
	 */
	private final Map<Class<?>, BaseDao<?>> mDaos = new LinkedHashMap<Class<?>, BaseDao<?>>();
	/**
	 * Filled only in the constructor and read without a lock after that.
	 */
	private final Map<Class<?>, TypeConverter<?>> mConverters = new HashMap<Class<?>, TypeConverter<?>>();

	/**
	 * Open transactions of the calling thread; SQLite transactions belong to one thread.
	 */
	private final ThreadLocal<Integer> mTransactionDepth = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return 0;
		}
	};

	public DatabaseManager(Context context, String name, int version) {
		// The helper calls these only when getWritableDatabase first opens the file, and it wraps
		// them in its own transaction.
		mOpenHelper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				DatabaseManager.this.onCreate(database);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int fromVersion, int toVersion) {
				DatabaseManager.this.onUpgrade(database, fromVersion, toVersion);
			}
		};
		// With write-ahead logging a read takes a connection of its own, so a reader never waits
		// for another thread's open transaction (while it may hold a DAO's lock that the
		// transaction's thread is waiting for).
		mOpenHelper.setWriteAheadLoggingEnabled(true);

		// Each converter is registered under both the boxed and the primitive class, so int and
		// Integer fields find the same converter.
		addConverter(new BooleanConverter(), Boolean.class, boolean.class);
		addConverter(new IntegerConverter(), Integer.class, int.class);
		addConverter(new LongConverter(), Long.class, long.class);
		addConverter(new FloatConverter(), Float.class, float.class);
		addConverter(new DoubleConverter(), Double.class, double.class);
		addConverter(new StringConverter(), String.class);
		addConverter(new DateConverter(), Date.class);
	}

	private void addConverter(TypeConverter<?> converter, Class<?>... types) {
		for (Class<?> type : types) {
			mConverters.put(type, converter);
		}
	}

	public static void enableLogs() {
		Logger.setLogsEnabled(true);
	}

	public static void disableLogs() {
		Logger.setLogsEnabled(false);
	}


	// ----- Database lifecycle -

	/**
	 * Called once, inside a transaction, when the database file is new.
	 */
	protected abstract void onCreate(SQLiteDatabase database);

	/**
	 * Called inside a transaction when the stored version is older than the one given to the
	 * constructor.
	 */
	protected abstract void onUpgrade(SQLiteDatabase database, int fromVersion, int toVersion);

	/**
	 * Opens the database on first use, creating or upgrading it.
	 */
	public SQLiteDatabase getDatabase() {
		return mOpenHelper.getWritableDatabase();
	}


	// ----- DAOs -

	protected void addDao(BaseDao<?> dao) {
		BaseDao<?> previous;
		synchronized (mDaos) {
			// The old DAO is detached after the lock is released, so its callbacks never run while
			// mDaos is held.
			previous = mDaos.put(dao.getClass(), dao);
		}
		if (previous != null) {
			previous.detachDatabaseManager(this);
		}
		dao.attachDatabaseManager(this);
	}

	/**
	 * Returns the registered DAO of this class, or null.
	 */
	protected <D extends BaseDao<?>> D getDao(Class<D> type) {
		synchronized (mDaos) {
			// Lookup is by exact class, so a DAO is not found through its superclass, and an
			// absent class gives null.
			return type.cast(mDaos.get(type));
		}
	}

	protected void clearDaoList() {
		List<BaseDao<?>> daos;
		synchronized (mDaos) {
			// The DAOs are copied and the map cleared under the lock, while detaching happens
			// outside it, as in addDao.
			daos = new ArrayList<BaseDao<?>>(mDaos.values());
			mDaos.clear();
		}
		for (BaseDao<?> dao : daos) {
			dao.detachDatabaseManager(this);
		}
	}

	/**
	 * Returns the converter for a field's type (boxed or primitive), or null when there is none.
	 */
	public TypeConverter<?> getConverterForType(Class<?> type) {
		return mConverters.get(type);
	}


	// ----- Transactions -

	/**
	 * Each begin must be ended on the same thread by one commit or one rollback.
	 */
	public void beginTransaction() {
		SQLiteDatabase database = getDatabase();
		// For example, three nested begins open the transaction and then the savepoints fluentdb_1
		// and fluentdb_2, leaving the counter at 3.
		int depth = mTransactionDepth.get();
		if (depth == 0) {
			database.beginTransaction();
		} else {
			database.execSQL("SAVEPOINT " + getSavepointName(depth));
		}
		// The counter grows only after the begin succeeds, so a begin that fails leaves the depth
		// unchanged.
		mTransactionDepth.set(depth + 1);
	}

	public void commitTransaction() {
		SQLiteDatabase database = getDatabase();
		// After the decrement, the depth equals the one used when this level began, so the
		// matching savepoint ends; the third level releases fluentdb_2.
		int depth = endTransactionLevel();
		if (depth == 0) {
			database.setTransactionSuccessful();
			database.endTransaction();
		} else {
			// RELEASE merges the savepoint into the enclosing level, so its work still depends on
			// the outer commit.
			database.execSQL("RELEASE " + getSavepointName(depth));
		}
	}

	public void rollbackTransaction() {
		SQLiteDatabase database = getDatabase();
		int depth = endTransactionLevel();
		if (depth == 0) {
			// Ending without setTransactionSuccessful rolls the outermost transaction back,
			// together with any inner levels already committed.
			database.endTransaction();
		} else {
			String savepoint = getSavepointName(depth);
			// ROLLBACK TO leaves the savepoint open, so RELEASE is needed to take it off the
			// stack.
			database.execSQL("ROLLBACK TO " + savepoint);
			database.execSQL("RELEASE " + savepoint);
		}
	}

	private void endTransaction(boolean success) {
		if (success) {
			commitTransaction();
		} else {
			rollbackTransaction();
		}
	}

	private int endTransactionLevel() {
		int depth = mTransactionDepth.get() - 1;
		// An unmatched commit or rollback throws before the counter changes, so it stays at zero.
		if (depth < 0) {
			throw new IllegalStateException("No transaction is open on this thread.");
		}
		mTransactionDepth.set(depth);
		return depth;
	}

	private static String getSavepointName(int depth) {
		// Names depend only on depth, so sibling savepoints at one level reuse one name, each
		// released before the next begins.
		return SqlUtils.escapeIdentifier("fluentdb_" + depth);
	}


	// ----- Statements on the open database -

	/**
	 * Returns the result's cursor, or null when the query fails.
	 */
	public Cursor query(QueryBuilder queryBuilder) {
		String sql = queryBuilder.toString();
		try {
			// The caller owns the returned cursor and must close it.
			return getDatabase().rawQuery(sql, null);
		} catch (SQLException ex) {
			Logger.log(TAG, "Query [" + sql + "] failed.", ex);
			return null;
		}
	}

	/**
	 * Inserts every row or none: returns the new row ids in the builders' order, or an empty array.
	 */
	public long[] insert(List<InsertBuilder> builders) {
		long[] rowIds = new long[0];
		boolean success = false;
		beginTransaction();
		try {
			rowIds = insert(getDatabase(), builders.toArray(new InsertBuilder[builders.size()]));
			// The inner insert leaves failed rows out, so a shorter array means a failure and the
			// whole batch is rolled back. For example, three builders where the second fails give
			// two ids, then a rollback and an empty array. An empty list also succeeds with an
			// empty array.
			success = rowIds.length == builders.size();
		} finally {
			endTransaction(success);
		}
		return success ? rowIds : new long[0];
	}

	public int[] update(UpdateBuilder... builders) {
		return update(Utils.arrayToList(builders));
	}

	/**
	 * Runs every update or none: returns the number of rows each one changed, or an empty array.
	 */
	public int[] update(List<UpdateBuilder> builders) {
		int[] rowCounts = new int[builders.size()];
		boolean success = false;
		beginTransaction();
		try {
			SQLiteDatabase database = getDatabase();
			for (int i = 0; i < rowCounts.length; i++) {
				// The first update that throws stops the loop, so the later builders do not run.
				rowCounts[i] = executeUpdate(database, builders.get(i));
			}
			success = true;
		} catch (SQLException ex) {
			Logger.log(TAG, "Update failed.", ex);
		} finally {
			endTransaction(success);
		}
		return success ? rowCounts : new int[0];
	}

	public int[] delete(DeleteBuilder... builders) {
		return delete(Utils.arrayToList(builders));
	}

	/**
	 * Runs every delete or none: returns the number of rows each one removed, or an empty array.
	 */
	public int[] delete(List<DeleteBuilder> builders) {
		int[] rowCounts = new int[0];
		boolean success = false;
		beginTransaction();
		try {
			// delete(database, ...) throws on the first failing builder, and the catch below
			// handles that.
			rowCounts = delete(getDatabase(), builders.toArray(new DeleteBuilder[builders.size()]));
			success = true;
		} catch (SQLException ex) {
			Logger.log(TAG, "Delete failed.", ex);
		} finally {
			endTransaction(success);
		}
		return success ? rowCounts : new int[0];
	}


	// ----- Statements on a given database (as handed to onCreate and onUpgrade) -

	protected boolean create(SQLiteDatabase database, TableBuilder builder) {
		try {
			// A failure is logged and returned as false rather than thrown, so onCreate can go on
			// with other tables.
			database.execSQL(builder.toString());
			return true;
		} catch (SQLException ex) {
			Logger.log(TAG, "Creating table [" + builder.toString() + "] failed.", ex);
			return false;
		}
	}

	/**
	 * Returns the row ids of the rows inserted; a row that fails is left out.
	 */
	protected long[] insert(SQLiteDatabase database, InsertBuilder... builders) {
		long[] rowIds = new long[builders.length];
		int inserted = 0;
		for (InsertBuilder builder : builders) {
			try {
				// Ids are packed from the front as rows succeed, so with A, B and C where B fails,
				// the result is [idA, idC].
				rowIds[inserted] = executeInsert(database, builder);
				inserted++;
			} catch (SQLException ex) {
				Logger.log(TAG, "Inserting into [" + builder.getTable() + "] failed.", ex);
			}
		}
		long[] result = new long[inserted];
		System.arraycopy(rowIds, 0, result, 0, inserted);
		return result;
	}

	/**
	 * Returns the number of rows each delete removed; throws SQLException when one fails.
	 */
	protected int[] delete(SQLiteDatabase database, DeleteBuilder... builders) {
		int[] rowCounts = new int[builders.length];
		for (int i = 0; i < builders.length; i++) {
			DeleteBuilder builder = builders[i];
			// The where text goes into the statement as it is, with no bound arguments, and a null
			// where removes every row of the table.
			String where = (builder.getWhere() != null) ? builder.getWhere().toString() : null;
			rowCounts[i] = database.delete(From.table(builder.getTable()).toString(), where, null);
		}
		return rowCounts;
	}

	protected void drop(SQLiteDatabase database, TableDropper... droppers) {
		for (TableDropper dropper : droppers) {
			// A failing drop throws and stops the loop, and earlier drops stay unless a
			// transaction around them is rolled back.
			database.execSQL(dropper.toString());
		}
	}


	// ----- Statements with quoted names and bound values -

	private static long executeInsert(SQLiteDatabase database, InsertBuilder builder) {
		StringBuilder columns = new StringBuilder();
		StringBuilder parameters = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		String delimiter = "";
		// Columns and placeholders are built in the same pass over the values, so the nth column
		// matches the nth bound value.
		for (Map.Entry<String, Object> entry : builder.getValues().valueSet()) {
			columns.append(delimiter).append(SqlUtils.escapeIdentifier(entry.getKey()));
			parameters.append(delimiter).append("?");
			values.add(entry.getValue());
			delimiter = ",";
		}

		String sql = "INSERT INTO " + From.table(builder.getTable()) +
				" (" + columns + ") VALUES (" + parameters + ")";
		SQLiteStatement statement = compile(database, sql, values);
		try {
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private static int executeUpdate(SQLiteDatabase database, UpdateBuilder builder) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(From.table(builder.getTable())).append(" SET ");
		List<Object> values = new ArrayList<Object>();
		String delimiter = "";
		for (Map.Entry<String, Object> entry : builder.getValues().valueSet()) {
			sql.append(delimiter).append(SqlUtils.escapeIdentifier(entry.getKey())).append(" = ?");
			values.add(entry.getValue());
			delimiter = ", ";
		}
		if (builder.getWhere() != null) {
			// Only the SET values are bound; the where clause is added as literal text.
			sql.append(" WHERE ").append(builder.getWhere().toString());
		}

		SQLiteStatement statement = compile(database, sql.toString(), values);
		try {
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private static SQLiteStatement compile(SQLiteDatabase database, String sql, List<Object> values) {
		SQLiteStatement statement = database.compileStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			// SQLite parameter indexes start at 1.
			DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
		}
		return statement;
	}
}
