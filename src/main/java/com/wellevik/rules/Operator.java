/*
 * Comparison operators that rules can use, each tied to a short code so that getByName can map
 * text to an operator.
 */
package com.wellevik.rules;

public enum Operator {

    EQUAL("eq"),
    NOT_EQUAL("n_eq"),
    GREATER("g"),
    LESSER("l"),
    GREATER_OR_EQUAL("ge"),
    LESSER_OR_EQUAL("le"),
    IN("in");

    private String mOperatorName;

    Operator (String operatorName) {
        mOperatorName = operatorName;
    }

    public static Operator getByName(String name) {
        for (Operator op : values()) {
            if (op.mOperatorName.equals(name)) {
                return op;
            }
        }

        // An unknown or null name gives null.
        return null;
    }
}
