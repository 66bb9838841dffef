/*
 * Implements Channel by keeping the name passed to the constructor and returning it unchanged.
 */
package com.wellevik.models;

public class ChannelImpl implements Channel {

    private String mName;

    public ChannelImpl(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }
}
