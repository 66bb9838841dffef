package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.ResultCallback;
import com.wellevik.ThreadPool;
import com.wellevik.database.DatabaseManager;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.network.NetworkManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Helper class implementing a task (in our context, a network request) to be performed in background (on a worker
 * thread). A task ends with one of three statuses:
 * <ul>
 * <li>Successful</li>
 * <li>Failure</li>
 * <li>Cancelled</li>
 * </ul>
 *
 * @param <RB> The response body object that is received from the API.
 * @param <R>  The result type (immediate processed outcome) of the task.
 */
public abstract class NetworkTask<RB, R> {

    /**
     * Log tag shared by every task; failTask() and cancelTask() both log under it.
     */
    private static final Tag TAG = Tag.GENERAL;
    private WelleVikController mWelleVikController;
    /**
     * Starts at INITIAL and is set by finishTask(), failTask() or cancelTask(). Whichever of these
     * runs last decides the value that TaskExecutor reports.
     */
    private Status mStatus;
    /**
     * Set only by failTask(). A non-null value also marks that failTask() has already run.
     */
    private WelleVikError mFailureReason;
    /**
     * Set only by cancelTask(). A non-null value also marks that cancelTask() has already run.
     */
    private String mCancellationReason;
    /**
     * Holds the value given to finishTask(). It is reset to null on cancel or failure, so
     * execute() then returns null.
     */
    private R mResult;

    /**
     * Creates a new task targeting the network.
     *
     * @param welleVikController An instance of the system's controller.
     */
    public NetworkTask(WelleVikController welleVikController) {
        // Checked first so that every later getController() call can rely on a controller being
        // present.
        if (welleVikController == null) {
            throw new NullPointerException("Argument [controller] cannot be NULL.");
        }
        mWelleVikController = welleVikController;
        // Every task starts INITIAL. Still being INITIAL after onResponse() is treated as a broken
        // subclass contract.
        mStatus = Status.INITIAL;
    }

    /**
     * The task's human-readable title (for logging purposes). Default implementation uses the implementing's class
     * name. Sub-classes can override to provide a custom title.
     *
     * @return A human-readable string.
     */
    protected String getTitle() {
        // For example, RegisterDeviceTask logs as "RegisterDeviceTask".
        return getClass().getSimpleName();
    }

    /**
     * Blocking method implementation. Executes the task on the calling thread and gets back the result synchronously.
     *
     * @return Task's result.
     */
    public R execute() {
        // Execute the Task on the very same thread.
        new TaskExecutor().run();
        // Return the result.
        return mResult;
    }

    /**
     * Non-blocking way to execute a network task. Executes the task on a worker thread and delivers back the result
     * on a callback function.
     *
     * @param callback Function that will receive the immediate result (or error) of the task's execution.
     */
    public final void execute(ResultCallback<R> callback) {
        // A null callback is only valid in the blocking execute(), which hands back the result
        // instead.
        if (callback == null) {
            throw new NullPointerException("Argument [callback] cannot be NULL.");
        }
        // If the pool refuses the task, the exception is caught below. The callback then gets a
        // failure on the calling thread and the task never runs.
        try {
            // Submit task to worker threads. What the run throws (a subclass's onRequest() or
            // onResponse(), or a broken contract) is logged and reaches the callback as a failure,
            // as a blocking run throws it to its caller.
            ThreadPool.getExecutorService().submit(() -> {
                try {
                    new TaskExecutor(callback).run();
                } catch (RuntimeException e) {
                    Logger.log(TAG, "Task [" + getTitle() + "] failed.", e);
                    callback.onFailure(new WelleVikError("Task [" + getTitle() + "] failed.", e));
                }
            });

        } catch (Exception e) {
            callback.onFailure(new WelleVikError("Task was terminated.", e));
        }
    }

    /**
     * @return An instance of system's controller.
     */
    protected final WelleVikController getController() {
        return mWelleVikController;
    }

    /**
     * @return An instance of system's database manager.
     */
    protected final DatabaseManager getDatabaseManager() {
        return getController().getDatabaseManager();
    }

    /**
     * @return An instance of system's network manager.
     */
    protected final NetworkManager getNetworkManager() {
        return getController().getNetworkManager();
    }

    /**
     * Implementing class should call this method when finished with executing the task.
     *
     * @param result The task's result.
     */
    protected final void finishTask(R result) {
        // Marks success without clearing an earlier failure reason or cancellation message.
        mStatus = Status.SUCCEEDED;
        mResult = result;
    }

    /**
     * Implementing class should call this method to abort task execution.
     *
     * @param msg Cancellation message.
     * @throws IllegalStateException If method is called more than once.
     */
    protected final void cancelTask(String msg) throws IllegalStateException {
        // An empty message is rejected with NullPointerException, the same as null.
        if (TextUtils.isEmpty(msg)) {
            throw new NullPointerException("Argument [msg] cannot be NULL or empty.");
        }
        // Only a second cancelTask() is rejected. A cancel after failTask() or finishTask() is
        // accepted and overwrites the status.
        if (mCancellationReason != null) {
            throw new IllegalStateException("cancelTask() should be called only once.");
        }

        // Assign variables.
        mCancellationReason = msg;

        // Log cancellation.
        getController().getLogManager().addSdkLog("Task [" + getTitle() + "] was cancelled: " + msg);
        Logger.w(TAG, msg);

        // Clearing the result makes a cancelled task return null from execute() and deliver
        // onSuccess(null) to a callback.
        mStatus = Status.CANCELED;
        mResult = null;
    }

    /**
     * Implementing class should call this method when encountering an exception.
     *
     * @param msg Message describing what caused the error.
     * @throws IllegalStateException If method is called more than once.
     */
    protected final void failTask(String msg) throws IllegalStateException {
        // Fail by assuming a PmaNetworkError as the cause.
        failTask(msg, null);
    }

    /**
     * Implementing class should call this method when encountering an exception.
     *
     * @param msg       Message describing what caused the error.
     * @param throwable The {@link java.lang.Throwable} that caused the failure (if applicable).
     * @throws IllegalStateException If method is called more than once.
     */
    protected final void failTask(String msg, Throwable throwable) throws IllegalStateException {
        // Check if already failed.
        if (mFailureReason != null) {
            // Only a repeated failTask() is rejected. A failure after cancelTask() or finishTask()
            // still overwrites the status.
            throw new IllegalStateException("failTask() should be called only once.");
        }

        // Is it a WelleVik error?
        if ((throwable != null) && (throwable instanceof WelleVikError)) {
            // Yes it's a WelleVik error, so keep it.
            mFailureReason = (WelleVikError)throwable;
        } else {
            // Regard as a Network Error.
            mFailureReason = new PmaNetworkError(msg, throwable);
        }

        // Log failure.
        getController().getLogManager().addSdkLog("Task [" + getTitle() + "] failed: " + msg);
        Logger.log(TAG, msg, throwable);

        // The result is cleared here too, so callers tell failure from cancellation by getStatus()
        // or getFailureReason(), not by the result.
        mStatus = Status.FAILED;
        mResult = null;
    }

    /**
     * Returns task's current status.
     *
     * @return Status
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Returns if task was executed successfully.
     *
     * @return TRUE or FALSE
     */
    public boolean isSuccessful() {
        // Only SUCCEEDED counts. A cancelled task is not successful, even though callbacks receive
        // onSuccess(null) for it.
        return mStatus == Status.SUCCEEDED;
    }

    /**
     * Returns the error that caused the task to fail.
     *
     * @return Error
     */
    public WelleVikError getFailureReason() {
        // Null unless failTask() has run.
        return mFailureReason;
    }

    /**
     * Returns the message that caused the task to cancel.
     *
     * @return Message
     */
    public String getCancellationReason() {
        // Null unless cancelTask() has run.
        return mCancellationReason;
    }

    /**
     * Implementing class should return the request that will consult the API.
     *
     * @return Request
     */
    protected abstract Call<RB> onRequest();

    /**
     * Implementing class should parse, process and validate the {@link retrofit2.Response} instance of the request.
     *
     * @param response An instance of the {@link retrofit2.Response} class.
     */
    protected abstract void onResponse(Response<RB> response);


    /**
     * Task implementors of this class execute their task on a worker thread.
     */
    private class TaskExecutor implements Runnable {

        /**
         * Null when run through the blocking execute(). All notifications are then skipped and the
         * outcome is read from the task's fields.
         */
        private ResultCallback<R> mCallback;

        public TaskExecutor() {
            this(null);
        }

        public TaskExecutor(ResultCallback<R> callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            // Log task.
            Logger.d(TAG, "Started task [" + getTitle() + "].");

            // Has network access?
            if (!getNetworkManager().isConnectedToInternet()) {
                // No network access detected, fail immediately.
                failTask("No network access.", new PmaNetworkError());
                // Notify callback about failure.
                handleError();
                // Connectivity is checked before onRequest(), so subclasses never build a request
                // while offline.
                return;
            }

            // Prepare the request.
            Call<RB> request = onRequest();

            // Check task's status to see if it has been completed prematurely while preparing the request. This may
            // have happened in case the implementing class called cancelTask() or failTask() while preparing the request.
            switch (mStatus) {
                // CANCELED?
                case CANCELED:
                    // Notify callback about cancellation.
                    handleCancellation();
                    // Exit callback.
                    return;
                // FAILED?
                case FAILED:
                    // onRequest() may end the task only through cancelTask(). A failure or finish
                    // at this stage is thrown out of run() (as a failure of an asynchronous run).
                    throw new IllegalStateException("Calling failTask() from onRequest() is prohibited. " +
                            "Call cancelTask() if you wish to end task's execution prematurely.");
                // SUCCEEDED?
                case SUCCEEDED:
                    throw new IllegalStateException("Calling finishTask() from onRequest() is prohibited. " +
                            "Call cancelTask() if you wish to end task's execution prematurely.");
                // INITIAL?
                default:
                    // Continue with execution.
            }

            // Develop bulletproof code.
            if (request == null) {
                // Checked after the status switch, so an onRequest() that cancels may return null.
                throw new NullPointerException("onRequest() returned NULL.");
            }

            Response<RB> response;
            // Any exception from the HTTP call, including the null-response check, becomes a task
            // failure. Non-2xx codes do not throw here and reach onResponse().
            try {
                // Make HTTP call to API (download/upload data).
                response = request.execute();

                if (response == null) {
                    throw new IllegalStateException("Response was found to be NULL.");
                }

            } catch (Exception e) {
                // Request failed.
                failTask("Executing request failed.", e);
                // Notify callback about failure.
                handleError();
                // Exit.
                return;
            }

            // Process response (still on worker thread).
            // The implementing class should call one of the failTask(), cancelTask() or finishTask() methods inside
            // the following method.
            onResponse(response);

            // Every path through onResponse() must end in finishTask(), cancelTask() or
            // failTask(). Leaving INITIAL throws; an asynchronous run reports the throw as a failure.
            if (mStatus == Status.INITIAL) {
                throw new IllegalStateException("Implementors of onResult() are expected to call one of " +
                        "finishTask(), cancelTask() or failTask().");
            }

            // Handle result (notify callback accordingly).
            handleResult();
        }

        /**
         * Cancellation is reported as onSuccess(null), not as a failure, so callbacks see it as a
         * success with no result.
         */
        private void handleResult() {
            if (mCallback != null) {
                switch (mStatus) {
                    case SUCCEEDED:
                        mCallback.onSuccess(mResult);
                        break;
                    case CANCELED:
                        mCallback.onSuccess(null);
                        break;
                    case FAILED:
                        mCallback.onFailure(getFailureReason());
                        break;
                }
            }
        }

        /**
         * Used for cancels raised from onRequest(). It matches the CANCELED branch of
         * handleResult().
         */
        private void handleCancellation() {
            if (mCallback != null) {
                mCallback.onSuccess(null);
            }
        }

        /**
         * Reports the reason stored by the failTask() call just made.
         */
        private void handleError() {
            if (mCallback != null) {
                mCallback.onFailure(getFailureReason());
            }
        }
    }

    /**
     * INITIAL until one of finishTask(), failTask() or cancelTask() runs.
     */
    public enum Status {
        INITIAL,
        SUCCEEDED,
        FAILED,
        CANCELED
    }
}
