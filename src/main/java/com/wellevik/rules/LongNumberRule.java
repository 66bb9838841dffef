/*
 * Rule comparing a numeric property, such as a version packed by RulesManager, against a fixed
 * long using the six comparison operators.
 */
package com.wellevik.rules;

public class LongNumberRule extends SimpleRule<Long, Long> {

    public LongNumberRule(Property<Long> property, Operator operator, Long value) {
        super(property, operator, value);
    }

    @Override
    public boolean isSatisfied() {
        // Both values are unboxed to primitives, so a null property value throws
        // NullPointerException here.
        final long propertyValue = getProperty().getValue();
        final long ruleValue = getValue();

        switch (getOperator()) {
            case EQUAL:
                return (propertyValue == ruleValue);
            case NOT_EQUAL:
                return (propertyValue != ruleValue);
            case GREATER:
                return (propertyValue > ruleValue);
            case GREATER_OR_EQUAL:
                return (propertyValue >= ruleValue);
            case LESSER:
                return (propertyValue < ruleValue);
            case LESSER_OR_EQUAL:
                return (propertyValue <= ruleValue);
        }

        // Reached for IN, which has no numeric case here, so that operator never matches.
        return false;
    }
}
