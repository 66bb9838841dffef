/*
 * Renders an equality test "left = right", or "left != right" when reversed, from two required
 * projections; Criterion.notEquals is the caller that sets the reverse flag.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.sql.projections.Projection;

class EqualsCriterion extends Criterion {

    /** Left expression. */
    private Projection mLeft;
    /** Right expression. */
    private Projection mRight;
    /** FALSE when applying comparison operator. TRUE when reversing it. */
    private boolean mReverse;

    public EqualsCriterion(Projection left, Projection right) {
        this(false, left, right);
    }

    public EqualsCriterion(boolean reverse, Projection left, Projection right) {
        // Nulls are rejected eagerly because build dereferences both sides through toString.
        if (left == null) {
            throw new NullPointerException("Argument [left] cannot be NULL.");
        }
        if (right == null) {
            throw new NullPointerException("Argument [right] cannot be NULL.");
        }
        mLeft = left;
        mRight = right;
        mReverse = reverse;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        builder.append(mLeft.toString());
        // The operators carry their own surrounding spaces, so a left side rendering as a and a
        // right side rendering as 1 give "a = 1".
        builder.append(mReverse ? " != " : " = ");
        builder.append(mRight.toString());
        return builder.toString();
    }
}
