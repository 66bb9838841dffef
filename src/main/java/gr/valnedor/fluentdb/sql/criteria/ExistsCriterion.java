/*
 * Renders "EXISTS (subquery)", or "NOT EXISTS (subquery)" when reversed. The subquery text comes
 * from the QueryBuilder's toString when build runs. The builder is held by reference, so its state
 * at render time, not at construction, decides the output.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.QueryBuilder;

class ExistsCriterion extends Criterion {

    /** The query producing the value to evaluate. */
    private QueryBuilder mSubQuery;
    /** FALSE when applying comparison operator. TRUE when reversing it. */
    private boolean mReverse;

    public ExistsCriterion(QueryBuilder subQuery) {
        this(false, subQuery);
    }

    public ExistsCriterion(boolean reverse, QueryBuilder subQuery) {
        if (subQuery == null) {
            throw new NullPointerException("Argument [subQuery] cannot be NULL.");
        }
        mSubQuery = subQuery;
        mReverse = reverse;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mReverse ? "NOT EXISTS" : "EXISTS");
        // SQL requires parentheses around the subquery that follows EXISTS.
        builder.append(" (");
        builder.append(mSubQuery.toString());
        builder.append(")");
        return builder.toString();
    }
}
