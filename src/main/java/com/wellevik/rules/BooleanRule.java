/*
 * Rule that holds when a boolean property's current value equals the rule's expected boolean.
 */
package com.wellevik.rules;

public class BooleanRule extends SimpleRule<Boolean, Boolean> {

    public BooleanRule(Property<Boolean> property, Operator operator, Boolean value) {
        super(property, operator, value);
    }

    @Override
    public boolean isSatisfied() {
        final Boolean propertyValue = getProperty().getValue();
        final Boolean ruleValue = getValue();

        // The operator is not consulted here, and a null property value throws
        // NullPointerException when it is unboxed.
        return propertyValue.booleanValue() == ruleValue.booleanValue();
    }
}
