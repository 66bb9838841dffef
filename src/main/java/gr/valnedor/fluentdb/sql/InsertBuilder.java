/*
 * Collects column values or a source sub-query for one table and renders them as an INSERT
 * statement. Each put and putAll stores into a shared ContentValues and marks the builder as a
 * values insert, while subQuery marks it as a sub-query insert. Whichever of these was called last
 * decides what toString renders, and stored values are kept either way. toString writes the
 * escaped table name and then hands off to appendValues or appendSubQuery according to that mode.
 */
package gr.valnedor.fluentdb.sql;

import android.content.ContentValues;
import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

import java.util.Iterator;
import java.util.Map;

public class InsertBuilder {
    private enum Type {
        VALUES,
        SUB_QUERY
    }

    /**
     * Starts unset; each put, putAll and subQuery call overwrites it.
     */
    private Type mType;
    private String mTable;
    /**
     * Created once in the constructor and returned as-is by getValues, so changes a caller makes
     * through that reference show up in the next toString.
     */
    private ContentValues mContentValues;

    private QueryBuilder mSubQuery;

    public InsertBuilder(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            throw new NullPointerException("Argument [tableName] cannot be NULL or empty.");
        }

        mTable = tableName;
        mContentValues = new ContentValues();
    }

    /**
     * As with every put overload, a repeated column name replaces the earlier value, so each
     * column appears once in the rendered statement.
     */
    public InsertBuilder put(String col, String value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Byte value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Short value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Integer value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Long value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Float value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Double value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, Boolean value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    public InsertBuilder put(String col, byte[] value) {
        mType = Type.VALUES;
        mContentValues.put(col, value);
        return this;
    }

    /**
     * Copies the given entries in and overrides columns already set under the same names.
     */
    public InsertBuilder putAll(ContentValues contentValues) {
        mType = Type.VALUES;
        mContentValues.putAll(contentValues);
        return this;
    }

    /**
     * Keeps the stored values but switches rendering to the sub-query; a later put switches it
     * back.
     */
    public InsertBuilder subQuery(QueryBuilder builder) {
        mType = Type.SUB_QUERY;
        mSubQuery = builder;
        return this;
    }

    public String getTable() {
        return mTable;
    }

    public ContentValues getValues() {
        return mContentValues;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        // Appended through From's string form, which escapes the name and adds no alias.
        sb.append(From.table(mTable));
        sb.append(" ");

        switch (mType) {
            case VALUES:
                appendValues(sb);
                break;
            case SUB_QUERY:
                appendSubQuery(sb);
                break;
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * Columns and values are written in the same pass over valueSet, so the i-th column always
     * lines up with the i-th value, whatever order the map yields. Example: name "x" and age 3
     * give (name,age) VALUES (x as an escaped literal,3), with each column name escaped.
     */
    private void appendValues(StringBuilder sb) {
        StringBuilder columnsSb = new StringBuilder();
        StringBuilder valuesSb = new StringBuilder();

        String delimiter = "";
        Iterator<Map.Entry<String, Object>> iterator = mContentValues.valueSet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();

            String key = entry.getKey();
            Object value = entry.getValue();

            columnsSb.append(delimiter);
            columnsSb.append(SqlUtils.escapeIdentifier(key));

            valuesSb.append(delimiter);
            // Strings are escaped as literals and byte arrays written as blob literals. Every other
            // value, null included, is appended through its string form.
            if (value instanceof String) {
                valuesSb.append(SqlUtils.escapeLiteral((String) value));
            } else if (value instanceof byte[]) {
                valuesSb.append(SqlUtils.escapeBlob((byte[]) value));
            } else {
                valuesSb.append(value);
            }

            // The first entry gets no leading comma, and every later one is prefixed by one.
            delimiter = ",";
        }

        sb.append("(");
        sb.append(columnsSb.toString());
        sb.append(")");
        sb.append(" ");
        sb.append("VALUES");
        sb.append(" ");
        sb.append("(");
        sb.append(valuesSb.toString());
        sb.append(")");
    }

    private void appendSubQuery(StringBuilder sb) {
        // The sub-query form renders as INSERT INTO table SELECT ..., with no column list.
        sb.append(mSubQuery.toString());
    }
}
