package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlValue;

/**
 * Defines how a custom type is converted to Sql-compatible type and stored in a Database.
 */
public interface TypeConverter<T> {
	/**
	 * Must not return null; BaseDao throws IllegalStateException when it does.
	 */
	public SqlValue fromType(T value);
	public T toType(String value);
}
