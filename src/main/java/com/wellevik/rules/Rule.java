/*
 * Single condition that can be tested, answering whether it currently holds.
 */
package com.wellevik.rules;

public interface Rule {
    boolean isSatisfied();
}
