/*
 * Renders one join clause made of a join keyword, a From source and an optional ON condition in
 * parentheses. Static factories fix the keyword, and on() attaches the Criterion and returns the
 * same instance for chaining. QueryBuilder appends each Join's text after its FROM list.
 */
package gr.valnedor.fluentdb.sql;

import gr.valnedor.fluentdb.sql.criteria.Criterion;

public class Join {
    private static final String INNER_JOIN = "INNER JOIN";
    private static final String LEFT_JOIN = "LEFT JOIN";
    private static final String CROSS_JOIN = "CROSS JOIN";
    private static final String JOIN = "JOIN";

    private String mOperator;
    private From mFrom;
    private Criterion mCriterion;

    public static Join join(From from) {
        return new Join(JOIN, from);
    }

    /**
     * Shortcut that wraps a plain table name with From.table, so no alias can be set through this
     * overload.
     */
    public static Join leftJoin(String tableName) {
        return new Join(LEFT_JOIN, From.table(tableName));
    }

    public static Join leftJoin(From from) {
        return new Join(LEFT_JOIN, from);
    }

    public static Join innerJoin(From from) {
        return new Join(INNER_JOIN, from);
    }

    public static Join crossJoin(From from) {
        return new Join(CROSS_JOIN, from);
    }

    private Join(String operator, From from) {
        mOperator = operator;
        mFrom = from;
    }

    public Join on(Criterion criterion) {
        mCriterion = criterion;

        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mOperator);
        sb.append(" ");
        sb.append(mFrom.toString());
        // Without on(), the ON part is left out. Example: innerJoin(From.table("b")).on(c) gives
        // INNER JOIN b ON (c), with b escaped.
        if (mCriterion != null) {
            sb.append(" ");
            sb.append("ON");
            sb.append(" ");
            sb.append("(");
            sb.append(mCriterion.toString());
            sb.append(")");
        }

        return sb.toString();
    }
}
