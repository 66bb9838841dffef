/*
 * Stores SDK, network and location log messages through the database's SdkLogsDao, tagging each
 * with its SdkLogType id, and reads them back by type and index range. onAttach must run first: it
 * reads the sdk_logs manifest flag and creates the listener set that addLog and the listener
 * methods use. Writes run on the caller's thread and, once an insert succeeds, every registered
 * OnNewLogListener is told at once. Range reads and removal of all logs run as ModuleTask
 * subclasses that report through a callback.
 */
package com.wellevik;

import com.wellevik.database.dao.SdkLogsDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.models.database.SdkLog;
import com.wellevik.models.database.SdkLogType;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.utils.PackageUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class LogManagerImpl extends AbstractModuleManager implements LogManager {

    private static final Tag TAG = Tag.GENERAL;

    /**
     * Read once in onAttach. A missing sdk_logs entry leaves logging off, so addLog stores nothing
     * unless the manifest enables it.
     */
    private boolean mIsLogsEnabled;
    /**
     * CopyOnWriteArraySet lets a listener add or remove listeners while addLog iterates, without a
     * ConcurrentModificationException. Registering the same listener twice keeps one entry.
     */
    private Set<OnNewLogListener> mLogListeners;

    @Override
    public void onAttach(WelleVikController controller) {
        super.onAttach(controller);

        // Check if SDK logging is enabled.
        Boolean isLogsEnabled = PackageUtils.getBooleanMetadata(
                controller.getApplicationContext(), Metadata.SDK_LOGS);
        // getBooleanMetadata returns a Boolean that may be null. Assigning null straight to the
        // primitive field would throw on unboxing, so null maps to false.
        if (isLogsEnabled != null) {
            mIsLogsEnabled = isLogsEnabled;
        } else {
            mIsLogsEnabled = false;
        }

        mLogListeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public void onDetach(WelleVikController controller) {
        super.onDetach(controller);
        mLogListeners.clear();
        mLogListeners = null;
    }

    @Override
    public void addSdkLog(String message) {
        addLog(SdkLogType.TYPE_CORE_SDK_LOGS, message);
    }

    @Override
    public void addNetworkLog(String message) {
        addLog(SdkLogType.TYPE_NETWORK_LOGS, message);
    }

    @Override
    public void addLocationLog(String message) {
        addLog(SdkLogType.TYPE_LOCATION_LOGS, message);
    }

    /**
     * Listeners are called only after insert reports success, so they never see a log that was not
     * stored. A failed insert only logs a warning and tells no listener.
     */
    private void addLog(long logTypeId, String message) {
        if (!mIsLogsEnabled) {
            return;
        }

        SdkLog newLog = new SdkLog(logTypeId, message);
        if (getSdkLogsDao().insert(newLog)) {
            for (OnNewLogListener listener : mLogListeners) {
                listener.onNewLog(newLog);
            }
        } else {
            Logger.w(TAG, "Failed logging message.");
        }
    }

    @Override
    public void getSdkLogsByRange(int fromIndex, int toIndex,
                                  ResultCallback<List<SdkLog>> callback) {
        getLogsByRange(SdkLogType.TYPE_CORE_SDK_LOGS, fromIndex, toIndex, callback);
    }

    @Override
    public void getNetworkLogsByRange(int fromIndex, int toIndex,
                                      ResultCallback<List<SdkLog>> callback) {
        getLogsByRange(SdkLogType.TYPE_NETWORK_LOGS, fromIndex, toIndex, callback);
    }

    @Override
    public void getLocationLogsByRange(int fromIndex, int toIndex,
                                       ResultCallback<List<SdkLog>> callback) {
        getLogsByRange(SdkLogType.TYPE_LOCATION_LOGS, fromIndex, toIndex, callback);
    }

    private void getLogsByRange(long logTypeId, int fromIndex, int toIndex,
                                ResultCallback<List<SdkLog>> callback) {
        // The null check runs before the task is built, so the caller gets the exception at once
        // rather than through the task.
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        FetchSdkLogsTask task = new FetchSdkLogsTask(this, logTypeId, fromIndex, toIndex);
        task.execute(callback);
    }

    @Override
    public void removeAllLogs() {
        RemoveAllSdkLogsTask task = new RemoveAllSdkLogsTask(this);
        // The cast picks the execute overload that takes a Callback, and a null callback means no
        // outcome is delivered to the caller.
        task.execute((Callback) null);
    }

    @Override
    public void addOnNewLogListener(OnNewLogListener listener) {
        mLogListeners.add(listener);
    }

    @Override
    public void removeOnNewLogListener(OnNewLogListener listener) {
        mLogListeners.remove(listener);
    }

    private SdkLogsDao getSdkLogsDao() {
        return getController().getDatabaseManager().getSdkLogsDao();
    }

    private class RemoveAllSdkLogsTask extends ModuleTask<Void> {

        public RemoveAllSdkLogsTask(ModuleManager manager) {
            super(manager);
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            SdkLogsDao sdkLogsDao = LogManagerImpl.this.getController().getDatabaseManager().getSdkLogsDao();
            // A false result from deleteAll becomes a task failure with this message. Success sets
            // no result, matching the Void type.
            if (!sdkLogsDao.deleteAll()) {
                failTask("Could not delete SDK logs.");
            }
        }

    }

    /**
     * Holds the type id and both range bounds from construction, so the DAO query in onExecute
     * uses the values the caller passed.
     */
    private class FetchSdkLogsTask extends ModuleTask<List<SdkLog>> {

        private long mLogTypeId;
        private int mFromIndex;
        private int mToIndex;

        public FetchSdkLogsTask(ModuleManager manager, long logTypeId, int fromIndex, int toIndex) {
            super(manager);
            mLogTypeId = logTypeId;
            mFromIndex = fromIndex;
            mToIndex = toIndex;
        }

        @Override
        protected void onExecute(ModuleManager manager) {
            SdkLogsDao sdkLogsDao = LogManagerImpl.this.getSdkLogsDao();
            List<SdkLog> logs = sdkLogsDao.getLogsByRange(mLogTypeId, mFromIndex, mToIndex);
            setResult(logs);
        }

    }

}
