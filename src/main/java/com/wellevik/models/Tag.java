/*
 * Describes a key and value pair, each read as a string, with no way to change them through this
 * view.
 */
package com.wellevik.models;

public interface Tag {

    String getKey();

    String getValue();

}
