/*
 * Renders one FROM source as SQL text: either a table name passed through
 * SqlUtils.escapeIdentifier or a QueryBuilder wrapped in parentheses as a sub-query, followed by
 * an optional AS alias. The static factories choose the source kind and fix it in mType, and as()
 * can add the alias afterwards. toString branches on that kind and then appends the alias.
 */
package gr.valnedor.fluentdb.sql;

import android.text.TextUtils;

import gr.valnedor.fluentdb.SqlUtils;

public class From {
    private Type mType;
    private String mAlias;

    private enum Type {
        TABLE,
        SUB_QUERY
    }

    private String mTable;
    private QueryBuilder mSubQuery;

    public static From table(String tableName) {
        return new From(tableName);
    }

    public static From subQuery(QueryBuilder subQueryBuilder) {
        return new From(subQueryBuilder);
    }

    private From(String tableName) {
        mType = Type.TABLE;
        mTable = tableName;
    }

    private From(QueryBuilder subQuery) {
        mType = Type.SUB_QUERY;
        mSubQuery = subQuery;
    }

    /**
     * Mutates and returns this instance, so the alias applies to every later toString. A null or
     * empty alias renders no AS clause.
     */
    public From as(String alias) {
        mAlias = alias;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb;

        switch (mType) {
            case TABLE:
                sb = buildTable();
                break;
            case SUB_QUERY:
                sb = buildSubQuery();
                break;
            default:
                sb = new StringBuilder();
        }

        if (hasAlias()) {
            appendAlias(sb);
        }

        return sb.toString();
    }

    private StringBuilder buildTable() {
        StringBuilder sb = new StringBuilder();
        String tableName = SqlUtils.escapeIdentifier(mTable);
        sb.append(tableName);

        return sb;
    }

    /**
     * The nested builder's full SELECT text goes inside the parentheses, forming a derived table.
     * Example: From.subQuery(q).as("x") gives "(" + q + ") AS " followed by the escaped x.
     */
    private StringBuilder buildSubQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(mSubQuery.toString());
        sb.append(")");

        return sb;
    }

    private boolean hasAlias() {
        return !TextUtils.isEmpty(mAlias);
    }

    private void appendAlias(StringBuilder queryBuilder) {
        queryBuilder.append(" ");
        queryBuilder.append("AS");
        queryBuilder.append(" ");
        queryBuilder.append(SqlUtils.escapeIdentifier(mAlias));
    }
}
