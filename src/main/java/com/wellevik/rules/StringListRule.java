/*
 * Rule that holds under IN when a string property's current value equals one entry of the rule's
 * list; other operators never match.
 */
package com.wellevik.rules;

import java.util.List;

public class StringListRule extends SimpleRule<String, List<String>> {

    public StringListRule(Property<String> property, Operator operator, List<String> value) {
        super(property, operator, value);
    }

    @Override
    public boolean isSatisfied() {
        if (getOperator() == Operator.IN) {
            final String propertyValue = getProperty().getValue();
            final List<String> ruleValue = getValue();

            // contains compares with equals, so the match is exact and case-sensitive.
            return ruleValue.contains(propertyValue);
        }

        return false;
    }
}
