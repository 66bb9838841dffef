/*
 * Renders a DELETE statement for one table as SQL text, with an optional WHERE clause taken from a
 * Criterion's string form.
 */
package gr.valnedor.fluentdb.sql;

import android.text.TextUtils;

import gr.valnedor.fluentdb.sql.criteria.Criterion;

public class DeleteBuilder {
    private String mTable;
    private Criterion mWhere;

    /**
     * Null or empty names are rejected here, so toString always has a table name to render.
     */
    public DeleteBuilder(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            throw new NullPointerException("Argument [tableName] cannot be NULL or empty.");
        }

        mTable = tableName;
    }

    /**
     * Replaces any earlier criterion; passing null drops the WHERE clause, and toString then
     * renders a bare DELETE FROM that matches every row.
     */
    public DeleteBuilder where(Criterion criterion) {
        this.mWhere = criterion;

        return this;
    }

    public String getTable() {
        return mTable;
    }

    public Criterion getWhere() {
        return mWhere;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");

        sb.append(From.table(mTable).toString());

        if (mWhere != null) {
            sb.append(" WHERE ");
            sb.append(mWhere.toString());
        }

        return sb.toString();
    }
}
