/*
 * Exposes only a channel's name, as a read-only string view.
 */
package com.wellevik.models;

public interface Channel {

    String getName();
}
