/*
 * Maps each column kind to the SQLite storage type named for it in CREATE TABLE; kinds share
 * names, so LONG, BOOLEAN and DATE_INTEGER all print INTEGER through toString.
 */
package gr.valnedor.fluentdb;

/**
 * The kinds of value a column holds. Each one is written in CREATE TABLE as the SQLite type that
 * stores it, so an auto-incremented key declared INTEGER is exactly "INTEGER".
 */
public enum SqlType {
	INTEGER("INTEGER"),
	LONG("INTEGER"),
	FLOAT("REAL"),
	DOUBLE("REAL"),
	// Stored as 1 or 0.
	BOOLEAN("INTEGER"),
	TEXT("TEXT"),
	DATE_STRING("TEXT"),
	DATE_INTEGER("INTEGER"),
	BLOB("BLOB");

	private final String mSqlName;

	SqlType(String sqlName) {
		mSqlName = sqlName;
	}

	@Override
	public String toString() {
		return mSqlName;
	}
}
