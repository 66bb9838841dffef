/*
 * Renders a null test by appending a postfix keyword to the projection: "ISNULL" normally, or "NOT
 * NULL" when reversed, as Criterion.notNull requests.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.projections.Projection;

class IsNullCriterion extends Criterion {

    /** Input projection to check for nullable value. */
    private Projection mProjection;
    /** FALSE when applying comparison operator. TRUE when reversing it. */
    private boolean mReverse;

    public IsNullCriterion(Projection projection) {
        this(false, projection);
    }

    public IsNullCriterion(boolean reverse, Projection projection) {
        if (projection == null) {
            throw new NullPointerException("Argument [projection] cannot be NULL.");
        }
        mProjection = projection;
        mReverse = reverse;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mProjection.toString());
        builder.append(" ");
        // With a projection rendering as x, the output is "x ISNULL" or "x NOT NULL"; the space
        // comes from the append above.
        builder.append(mReverse ? "NOT NULL" : "ISNULL");
        return builder.toString();
    }
}
