/*
 * Logging categories that Logger maps to enable flags and tag names.
 */
package com.wellevik.debug;

public enum Tag {
    GENERAL,
    CHANNELS,
    TAGS,
    SYNC,
    PUSH,
    LOCATION,
    NETWORK
}
