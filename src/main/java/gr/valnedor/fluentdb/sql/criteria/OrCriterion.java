/*
 * Renders a logical disjunction: build walks the child criteria in order and joins their SQL with
 * " OR ", so three children give "a OR b OR c". The array given to the constructor is stored as
 * is.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.Utils;

public class OrCriterion extends Criterion{

    /** Set of criterias to wrap with OR operator. */
    private Criterion[] mCriteria;

    public OrCriterion(Criterion... criteria) {
        if (Utils.isArrayEmpty(criteria)) {
            throw new NullPointerException(
                    "Argument [criteria] cannot be NULL, empty or consist of NULL objects only.");
        }
        mCriteria = criteria;
    }

    @Override
    protected String build() {
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (Criterion criterion : mCriteria) {
            builder.append(separator);
            // Nested AND or OR children are wrapped in parentheses, so or(x, and(y, z)) gives "x
            // OR (y AND z)". This keeps the caller's grouping explicit in the emitted SQL.
            if (criterion instanceof AndCriterion || criterion instanceof OrCriterion) {
                builder.append("(");
                builder.append(criterion.build());
                builder.append(")");
            } else {
                builder.append(criterion.build());
            }
            separator = " OR ";
        }
        return builder.toString();
    }
}
