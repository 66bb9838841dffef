/*
 * Sends Android logcat output only when a runtime switch and a per-category compile-time flag both
 * allow it, and writes it under a tag name built from a common base. Every output method, from the
 * five level methods to both log overloads, first asks isAllowed and then writes under the name
 * returned by getTagName. isAllowed combines the switch set by enableLogs and disableLogs with the
 * flag for that Tag. The public isDebug...Allowed methods expose the same tests to callers.
 */
package com.wellevik.debug;

import android.util.Log;

public class Logger {

    /**
     * These constants are fixed at compile time, so a false flag silences its category however
     * often enableLogs is called; here DATABASE and NETWORK are off.
     */
    private static final boolean DEBUG_DATABASE = false;
    private static final boolean DEBUG_NETWORK = false;

    private static final boolean DEBUG_GENERAL = true;
    private static final boolean DEBUG_CHANNELS = true;
    private static final boolean DEBUG_SYNC = true;
    private static final boolean DEBUG_PUSH = true;
    private static final boolean DEBUG_LOCATION = true;

    /**
     * This is true only when DATABASE, NETWORK and GENERAL are all true; with the first two false
     * it is false, so isDebugFullAllowed returns false even after enableLogs.
     */
    private static final boolean DEBUG_FULL = (DEBUG_DATABASE && DEBUG_NETWORK && DEBUG_GENERAL);

    private static final String TAG_BASE = "WelleVik";
    private static final String TAG_CHANNELS = TAG_BASE + "/ChannelManager";
    private static final String TAG_SYNC = TAG_BASE + "/SyncManager";
    private static final String TAG_PUSH = TAG_BASE + "/PushManager";
    private static final String TAG_LOCATION = TAG_BASE + "/LocationManager";
    private static final String TAG_NETWORK = TAG_BASE + "/NetworkManager";

    /**
     * Starts as false, so every check fails and nothing is logged until enableLogs runs.
     */
    private static boolean sLogsEnabled;

    private Logger() {
        //static logger
    }

    public static void enableLogs() {
        sLogsEnabled = true;
    }

    public static void disableLogs() {
        sLogsEnabled = false;
    }

    @SuppressWarnings("unused")
    public static void d(Tag tag, String msg) {
        if (isAllowed(tag)) {
            Log.d(getTagName(tag), msg);
        }
    }

    @SuppressWarnings("unused")
    public static void e(Tag tag, String msg) {
        if (isAllowed(tag)) {
            Log.e(getTagName(tag), msg);
        }
    }

    @SuppressWarnings("unused")
    public static void w(Tag tag, String msg) {
        if (isAllowed(tag)) {
            Log.w(getTagName(tag), msg);
        }
    }

    @SuppressWarnings("unused")
    public static void i(Tag tag, String msg) {
        if (isAllowed(tag)) {
            Log.i(getTagName(tag), msg);
        }
    }

    @SuppressWarnings("unused")
    public static void v(Tag tag, String msg) {
        if (isAllowed(tag)) {
            Log.v(getTagName(tag), msg);
        }
    }

    public static void log(Tag tag, Throwable exception) {
        // A null exception gives an empty message instead of a NullPointerException; otherwise the
        // exception's own message is used.
        log(tag, exception != null ? exception.getMessage() : "", exception);
    }

    public static void log(Tag tag, String message, Throwable exception) {
        if (isAllowed(tag)) {
            Log.e(getTagName(tag), message, exception);
        }
    }

    public static boolean isDebugNetworkAllowed() {
        return sLogsEnabled && DEBUG_NETWORK ;
    }

    public static boolean isDebugDatabaseAllowed() {
        return sLogsEnabled && DEBUG_DATABASE;
    }

    public static boolean isDebugGeneralAllowed() {
        return sLogsEnabled && DEBUG_GENERAL;
    }

    public static boolean isDebugChannelsAllowed() {
        return sLogsEnabled && DEBUG_CHANNELS;
    }

    public static boolean isDebugSyncAllowed() {
        return sLogsEnabled && DEBUG_SYNC;
    }

    public static boolean isDebugPushAllowed() {
        return sLogsEnabled && DEBUG_PUSH;
    }

    public static boolean isDebugLocationAllowed() {
        return sLogsEnabled && DEBUG_LOCATION;
    }

    public static boolean isDebugFullAllowed() {
        return sLogsEnabled && DEBUG_FULL;
    }

    /**
     * Only six Tag values are matched, so TAGS falls through to false and is never logged; a null
     * tag throws NullPointerException from the switch.
     */
    private static boolean isAllowed(Tag tag) {
        switch (tag) {
            case GENERAL:
                return isDebugGeneralAllowed();
            case CHANNELS:
                return isDebugChannelsAllowed();
            case SYNC:
                return isDebugSyncAllowed();
            case PUSH:
                return isDebugPushAllowed();
            case LOCATION:
                return isDebugLocationAllowed();
            case NETWORK:
                return isDebugNetworkAllowed();
        }
        return false;
    }

    /**
     * GENERAL and the unmatched TAGS both get the bare base name; the others add a suffix, for
     * example SYNC gives "WelleVik/SyncManager".
     */
    private static String getTagName(Tag tag) {
        switch (tag) {
            case GENERAL:
                return TAG_BASE;
            case CHANNELS:
                return TAG_CHANNELS;
            case SYNC:
                return TAG_SYNC;
            case PUSH:
                return TAG_PUSH;
            case LOCATION:
                return TAG_LOCATION;
            case NETWORK:
                return TAG_NETWORK;
        }
        return TAG_BASE;
    }

}
