/*
 * Renders a pattern match: the projection's SQL, then "LIKE" or "NOT LIKE", then the pattern
 * passed through SqlUtils.escapeLiteral. Only the projection is required. The pattern is stored
 * unchecked and handed to escapeLiteral as is at build time.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.SqlUtils;
import gr.valnedor.fluentdb.sql.projections.Projection;

class LikeCriterion extends Criterion {

    /** Input value to evaluate. */
    private Projection mProjection;
    /** The SQL pattern expression to match. */
    private String mPattern;
    /** FALSE when applying comparison operator. TRUE when reversing it. */
    private boolean mReverse;

    public LikeCriterion(Projection projection, String pattern) {
        this(false, projection, pattern);
    }

    public LikeCriterion(boolean reverse, Projection projection, String pattern) {
        if (projection == null) {
            throw new NullPointerException("Argument [projection] cannot be NULL.");
        }
        mProjection = projection;
        mPattern = pattern;
        mReverse = reverse;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mProjection.toString());
        builder.append(" ");
        builder.append(mReverse ? "NOT LIKE" : "LIKE");
        // The pattern is escaped here rather than when it is stored, so mPattern always holds the
        // raw text given to the constructor.
        builder.append(SqlUtils.escapeLiteral(mPattern));
        return builder.toString();
    }
}
