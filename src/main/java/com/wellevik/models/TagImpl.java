/*
 * Holds one key and value pair behind the Tag interface; both getters return exactly what the
 * constructor received, null included.
 */
package com.wellevik.models;

/**
 * The key and value are set once in the constructor and have no setters.
 */
public class TagImpl implements Tag {

    private String mKey;
    private String mValue;

    public TagImpl(String key, String value) {
        mKey = key;
        mValue = value;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
