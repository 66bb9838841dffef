package com.wellevik;

import com.wellevik.models.database.SdkLog;

import java.util.List;

/**
 * Entry point for SDK, network and location logs. All three kinds are stored as SdkLog rows and
 * are told apart only by a type id chosen in the implementation, so every range query returns a
 * List of SdkLog. The add methods return nothing and take no callback. Reads report through a
 * ResultCallback instead.
 */
public interface LogManager extends ModuleManager {

    /**
     * Log an SDK log.
     *
     * @param message the message to log.
     */
    void addSdkLog(String message);

    /**
     * Log a network request.
     *
     * @param message the message to log.
     */
    void addNetworkLog(String message);

    /**
     * Log a location request.
     *
     * @param message the message to log.
     */
    void addLocationLog(String message);

    /**
     * Get a specific range of logs from the SDK logs table.
     *
     * @param fromIndex the index to start from (inclusive).
     * @param toIndex the index to end at (inclusive).
     * @param callback the callback to return an error or result to.
     */
    void getSdkLogsByRange(int fromIndex, int toIndex, ResultCallback<List<SdkLog>> callback);

    /**
     * Get a specific range of logs from the network logs table.
     *
     * @param fromIndex the index to start from (inclusive).
     * @param toIndex the index to end at (inclusive).
     * @param callback the callback to return an error or result to.
     */
    void getNetworkLogsByRange(int fromIndex, int toIndex, ResultCallback<List<SdkLog>> callback);

    /**
     * Get a specific range of logs from the locations logs table.
     *
     * @param fromIndex the index to start from (inclusive).
     * @param toIndex the index to end at (inclusive).
     * @param callback the callback to return an error or result to.
     */
    void getLocationLogsByRange(int fromIndex, int toIndex, ResultCallback<List<SdkLog>> callback);

    /**
     * Remove all logs (sdk, network and location).
     */
    void removeAllLogs();

    /**
     * Add an on new log listener.
     *
     * @param listener the listener to add to the list of on new log listener.
     */
    void addOnNewLogListener(OnNewLogListener listener);

    /**
     * Remove an on new log listener.
     *
     * @param listener the listener to remove from the list of on new log listener.
     */
    void removeOnNewLogListener(OnNewLogListener listener);

    /**
     * Listen to new logs.
     */
    interface OnNewLogListener {

        /**
         * Implement this listener to be notified of new logs.
         *
         * @param log the new log.
         */
        void onNewLog(SdkLog log);

    }

}
