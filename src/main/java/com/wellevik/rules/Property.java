/*
 * Source of a typed value that a rule reads when it is evaluated.
 */
package com.wellevik.rules;

public interface Property<T> {
    T getValue();
}
