/*
 * Base for rules built from a property, an operator and an expected value; subclasses read these
 * through the getters and decide in isSatisfied how to compare them.
 */
package com.wellevik.rules;

public abstract class SimpleRule<PT, VT> implements Rule {

    private Property<PT> mProperty;
    private Operator mOperator;
    private VT mValue;

    public SimpleRule(Property<PT> property, Operator operator, VT value) {
        // All three parts are required, and the fields are set once here with no setters
        // afterwards.
        if (property == null) {
            throw new NullPointerException("Argument [property] cannot be NULL.");
        } else if (operator == null) {
            throw new NullPointerException("Argument [operator] cannot be NULL.");
        } else if (value == null) {
            throw new NullPointerException("Argument [value] cannot be NULL.");
        }

        mProperty = property;
        mOperator = operator;
        mValue = value;
    }

    public Property<PT> getProperty() {
        return mProperty;
    }

    public Operator getOperator() {
        return mOperator;
    }

    public VT getValue() {
        return mValue;
    }

}
