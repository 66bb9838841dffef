/*
 * Renders an UPDATE statement for one table, with a SET list built from stored ContentValues and
 * an optional WHERE clause from a Criterion. The put overloads and putAll fill the ContentValues,
 * where replaces the criterion, and the getters expose the table, the live ContentValues and the
 * criterion. toString turns each value into SQL text according to its runtime type.
 */
package gr.valnedor.fluentdb.sql;

import android.content.ContentValues;
import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.sql.criteria.Criterion;

import java.util.Map;

public class UpdateBuilder {
    private String mTable;
    /**
     * Returned as-is by getValues, so a caller's changes to it appear in the next toString.
     */
    private ContentValues mContentValues;
    private Criterion mWhere;

    public UpdateBuilder(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            throw new NullPointerException("Argument [tableName] cannot be NULL or empty.");
        }

        mTable = tableName;
        mContentValues = new ContentValues();
    }

    /**
     * Replaces any earlier criterion; null leaves out WHERE, so the statement updates every row.
     */
    public UpdateBuilder where(Criterion criterion) {
        mWhere = criterion;

        return this;
    }

    /**
     * A repeated column replaces the earlier value, so each column is assigned once.
     */
    public UpdateBuilder put(String col, String value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Byte value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Short value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Integer value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Long value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Float value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Double value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, Boolean value) {
        mContentValues.put(col, value);

        return this;
    }

    public UpdateBuilder put(String col, byte[] value) {
        mContentValues.put(col, value);

        return this;
    }

    /**
     * Copies the entries in and overrides columns already set.
     */
    public UpdateBuilder putAll(ContentValues contentValues) {
        mContentValues.putAll(contentValues);

        return this;
    }

    public String getTable() {
        return mTable;
    }

    public ContentValues getValues() {
        return mContentValues;
    }

    public Criterion getWhere() {
        return mWhere;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE").append(" ");

        sb.append(From.table(mTable).toString());

        // Assignments are separated by commas. For example, two values give SET a = v1, b = v2.
        sb.append(" ").append("SET").append(" ");
        String delimiter = "";
        String columnName;
        String value;
        // The map's iteration order decides the order of the assignments. Example: a Boolean true
        // and a null value give a = 1, b = null, with both names escaped.
        for (Map.Entry<String, Object> entry : mContentValues.valueSet()) {
            columnName = entry.getKey();
            columnName = SqlUtils.escapeIdentifier(columnName);
            // A byte array becomes a blob literal and a Boolean 1 or 0. Every other non-null value,
            // numbers included, goes through its string form and is escaped as a literal. A null
            // value becomes the bare keyword null.
            if (entry.getValue() instanceof byte[]) {
                value = SqlUtils.escapeBlob((byte[]) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                // Without this branch, the string form true or false would be escaped as a text
                // literal instead of 1 or 0.
                value = (Boolean) entry.getValue() ? "1" : "0";
            } else if (entry.getValue() != null) {
                value = entry.getValue().toString();
                value = SqlUtils.escapeLiteral(value);
            } else {
                value = "null";
            }

            sb.append(delimiter).append(columnName).append(" = ").append(value);
            delimiter = ", ";
        }

        if (mWhere != null) {
            sb.append(" ").append("WHERE").append(" ");
            sb.append(mWhere.toString());
        }

        return sb.toString();
    }
}
