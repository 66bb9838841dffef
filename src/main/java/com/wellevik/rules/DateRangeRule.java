/*
 * Rule that checks a date property against an optional lower and upper bound held in a Pair;
 * either bound may be null, and the operator is not used.
 */
package com.wellevik.rules;

import android.util.Pair;

import java.util.Date;

public class DateRangeRule extends SimpleRule<Date, Pair<Date, Date>> {

    public DateRangeRule(Property<Date> property, Operator operator, Pair<Date, Date> value) {
        super(property, operator, value);
    }

    @Override
    public boolean isSatisfied() {
        final Date propertyValue = getProperty().getValue();
        final Date left = getValue().first;
        final Date right = getValue().second;

        if (left != null && right != null) {
            // Both bounds are exclusive, so a date exactly equal to either bound fails.
            return propertyValue.after(left) && propertyValue.before(right);
        } else if (left != null) {
            return propertyValue.after(left);
        } else if (right != null) {
            return propertyValue.before(right);
        } else {
            // With no bound on either side the rule never holds.
            return false;
        }
    }
}
