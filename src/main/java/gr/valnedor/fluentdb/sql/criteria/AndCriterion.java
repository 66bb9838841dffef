/*
 * Renders a logical conjunction: build walks the child criteria in order and joins their SQL with
 * " AND ", so three children give "a AND b AND c". The array given to the constructor is stored as
 * is and read on every build.
 */
package gr.valnedor.fluentdb.sql.criteria;

import gr.valnedor.fluentdb.Utils;

class AndCriterion extends Criterion {

    /** Set of criterias to wrap with AND operator. */
    private Criterion[] mCriteria;

    public AndCriterion(Criterion... criteria) {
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
            // Nested AND or OR children are wrapped in parentheses, so and(x, or(y, z)) gives "x
            // AND (y OR z)". Without them, SQL would read it as "(x AND y) OR z".
            if (criterion instanceof AndCriterion || criterion instanceof OrCriterion) {
                builder.append("(");
                builder.append(criterion.build());
                builder.append(")");
            } else {
                builder.append(criterion.build());
            }
            separator = " AND ";
        }
        return builder.toString();
    }
}
