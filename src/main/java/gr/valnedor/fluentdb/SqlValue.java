/*
 * Holds a value with the type that decides how it is stored; both fields are final and set once by
 * the constructor.
 */
package gr.valnedor.fluentdb;

/**
 * A value ready to be stored, together with the {@link SqlType} that tells how to store it.
 */
public class SqlValue {
	private final SqlType mType;
	private final Object mValue;

	public SqlValue(SqlType type, Object value) {
		mType = type;
		mValue = value;
	}

	public SqlType getType() {
		return mType;
	}

	public Object getValue() {
		return mValue;
	}
}
