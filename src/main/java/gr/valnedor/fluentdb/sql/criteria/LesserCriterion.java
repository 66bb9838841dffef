/*
 * Renders "left < right", or "left <= right" when Criterion.lesserOrEqual sets the orEqual flag;
 * both projections must be non-null.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.projections.Projection;

class LesserCriterion extends Criterion {

    /** The first input value. */
    private Projection mLeft;
    /** The second input value. */
    private Projection mRight;
    /** TRUE when making inclusive predicate. */
    private boolean mOrEqual;

    public LesserCriterion(Projection left, Projection right) {
        this(false, left, right);
    }

    public LesserCriterion(boolean orEqual, Projection left, Projection right) {
        // Checked eagerly because build calls toString on both operands.
        if (left == null) {
            throw new NullPointerException("Argument [left] cannot be NULL.");
        }
        if (right == null) {
            throw new NullPointerException("Argument [right] cannot be NULL.");
        }
        mLeft = left;
        mRight = right;
        mOrEqual = orEqual;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mLeft.toString());
        // With left a and right 5, false gives "a < 5" and true gives "a <= 5".
        builder.append(mOrEqual ? " <= " : " < ");
        builder.append(mRight.toString());
        return builder.toString();
    }
}
