/*
 * Renders a range test "search BETWEEN min AND max", or "NOT BETWEEN" when the reverse flag is
 * set, from three projections that are checked for null up front. Each projection's toString
 * supplies its SQL text, so build adds only the keywords and spacing.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.projections.Projection;

class BetweenCriterion extends Criterion {

    /** Value to search in given range. */
    private Projection mSearch;
    /** Lower limit of range. */
    private Projection mMin;
    /** Upper limit of range. */
    private Projection mMax;
    /** FALSE when applying comparison operator. TRUE when reversing it. */
    private boolean mReverse;

    public BetweenCriterion(Projection search, Projection min, Projection max) {
        // Sets reverse to false, giving a plain BETWEEN.
        this(false, search, min, max);
    }

    public BetweenCriterion(boolean reverse, Projection search, Projection min, Projection max) {
        // All three operands are required because build calls toString on each one. Failing here
        // names the missing argument instead of failing later at render time.
        if (search == null) {
            throw new NullPointerException("Argument [search] cannot be NULL.");
        }
        if (min == null) {
            throw new NullPointerException("Argument [min] cannot be NULL.");
        }
        if (max == null) {
            throw new NullPointerException("Argument [max] cannot be NULL.");
        }
        mSearch = search;
        mMin = min;
        mMax = max;
        mReverse = reverse;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mSearch.toString());
        builder.append(" ");
        builder.append(mReverse ? "NOT BETWEEN" : "BETWEEN");
        builder.append(" ");
        builder.append(mMin.toString());
        builder.append(" AND ");
        builder.append(mMax.toString());
        return builder.toString();
    }
}
