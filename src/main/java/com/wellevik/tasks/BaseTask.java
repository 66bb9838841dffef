package com.wellevik.tasks;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellevik.Callback;
import com.wellevik.ResultCallback;
import com.wellevik.ThreadPool;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.WelleVikError;

import java.util.concurrent.Callable;

/**
 * Single-use unit of work. The hooks run in order onBeforeExecute, onExecute, onAfterExecute.
 * State moves from NOT_EXECUTED to PENDING, then to one final state. If no hook calls failTask,
 * cancelTask or interruptTask, PENDING becomes SUCCEEDED.
 */
public abstract class BaseTask<T> {
    private static final Tag TAG = Tag.GENERAL;

    private State mState;
    private Mode mMode;
    private ResultCallback<T> mResultCallback;
    private Callback mCallback;
    private WelleVikError mFailureReason;
    private WelleVikError mCancellationReason;
    private T mResult;

    public BaseTask() {
        mState = State.NOT_EXECUTED;
    }

    /**
     * NOT_EXECUTED holds only before the first execute call. PENDING holds while running. The rest
     * are outcomes.
     */
    public enum State {
        NOT_EXECUTED,
        PENDING,
        SUCCEEDED,
        FAILED,
        CANCELED,
        INTERRUPTED
    }

    public enum Mode {
        SYNCHRONOUS,
        ASYNCHRONOUS
    }

    protected abstract void onBeforeExecute();

    protected abstract void onExecute();

    protected abstract void onAfterExecute(State finalState);

    /**
     * Execute task in the current thread.
     *
     * @return Task result or null if any error occurred, check failure reason by calling getFailureReason().
     */
    @Nullable
    public T execute() {
        // A second call of any execute variant throws, whatever state the first call left.
        if (mState != State.NOT_EXECUTED)
            throw new IllegalStateException("Execution is only allowed once.");

        mState = State.PENDING;
        mMode = Mode.SYNCHRONOUS;

        // Hooks run on the calling thread. Callbacks are never invoked in SYNCHRONOUS mode, so the
        // result comes back only as the return value.
        new TaskExecutor().call();

        return getResult();
    }

    /**
     * Execute task in a separate thread and return result in callback.
     * <p>
     * Callback methods will be executed in the same working thread so make sure this won't cause
     * any issues and consider forwarding actions to the UI thread.
     *
     * @param callback ResultCallback instance. NOT NULL.
     */
    public void execute(@NonNull ResultCallback<T> callback) {
        if (mState != State.NOT_EXECUTED)
            throw new IllegalStateException("Execution is only allowed once.");

        mState = State.PENDING;
        mMode = Mode.ASYNCHRONOUS;
        mResultCallback = callback;

        //Submit task to be executed when a Thread becomes available
        try {
            // If the pool rejects the task, the state stays PENDING, so this task can never be
            // executed again.
            ThreadPool.getExecutorService().submit(new TaskExecutor());
        } catch (Exception e) {
            String sMsg = "Task [" + getTaskName() + "] was aborted.";
            Logger.log(TAG, sMsg, e);

            if (callback != null)
                callback.onFailure(new WelleVikError(sMsg));
        }
    }

    /**
     * Execute task in a separate thread and notify of completion status.
     * <p>
     * Callback methods will be executed in the same working thread so make sure this won't cause any issues
     * and consider forwarding actions to the UI thread.
     *
     * @param callback Callback instance. NOT NULL.
     */
    public void execute(@NonNull Callback callback) {
        if (mState != State.NOT_EXECUTED)
            throw new IllegalStateException("Execution is allowed only once.");

        mState = State.PENDING;
        mMode = Mode.ASYNCHRONOUS;
        mCallback = callback;

        //Submit task to be executed when a Thread becomes available
        try {
            ThreadPool.getExecutorService().submit(new TaskExecutor());
        } catch (Exception e) {
            String sMsg = "Task [" + getTaskName() + "] was aborted.";
            Logger.log(TAG, sMsg, e);

            if (callback != null)
                callback.onFailure(new WelleVikError(sMsg));
        }
    }

    /**
     * Execute task in the current thread and share callback with the caller task.
     * <p>
     * This is extremely useful when the caller task wants control over the callback process by enhancing it's
     * functionalities or manipulating parts of it while also separating task logic from the calling environment.
     *
     * @param joinTask Task instance asking for result. NOT NULL.
     */
    public void joinExecute(@NonNull BaseTask<T> joinTask) {
        if (mState != State.NOT_EXECUTED)
            throw new IllegalStateException("Execution is allowed only once.");

        mState = State.PENDING;
        // Runs on this thread, but reports to the callbacks it takes over as joinTask would have.
        mMode = joinTask.mMode;

        // The callbacks move to this task, and joinTask no longer holds them.
        mResultCallback = joinTask.mResultCallback;
        mCallback = joinTask.mCallback;

        joinTask.mResultCallback = null;
        joinTask.mCallback = null;

        new TaskExecutor().call();
    }

    protected final void setResult(T result) {
        mResult = result;
    }

    /**
     * Cancel task without any further attempts. <strong>ONLY USE WHEN TASK CANNOT BE COMPLETED</strong>.
     *
     * @param msg Cancellation message. NOT NULL
     * @throws IllegalStateException Thrown if the task was already cancelled.
     */
    protected final void cancelTask(@NonNull String msg) throws IllegalStateException {
        cancelTask(msg, null);
    }

    /**
     * Cancel task without any further attempts. <strong>ONLY USE WHEN TASK CANNOT BE COMPLETED</strong>.
     *
     * @param msg       Cancellation message. NOT NULL
     * @param throwable Root cause. Can be null
     * @throws IllegalStateException Thrown if the task was already cancelled.
     */
    protected final void cancelTask(@NonNull String msg, @Nullable Throwable throwable) throws IllegalStateException {
        // An empty message is rejected the same way as null, with NullPointerException.
        if (TextUtils.isEmpty(msg))
            throw new NullPointerException("Argument [msg] cannot be NULL or empty.");
        // This throws only if an earlier call actually cancelled. Calls made outside PENDING leave
        // no reason recorded and return silently.
        if (mCancellationReason != null)
            throw new IllegalStateException("cancelTask() should be called only once.");

        // The first outcome wins. After a fail, an interrupt or success, cancellation is ignored.
        if (mState != State.PENDING)
            return;

        mCancellationReason = new WelleVikError(msg, throwable);
        mState = State.CANCELED;

        Logger.log(TAG, "Task [" + getTaskName() + "] cancelled: " + msg, throwable);
    }

    /**
     * Mark task as failed with comprehensive generic message as there is no Exception available. <strong>ONLY USE WHEN
     * TASK CANNOT BE COMPLETED</strong>.
     *
     * @param msg Failure message. NOT NULL
     * @throws IllegalStateException Thrown if the task was already marked as failed.
     */
    protected final void failTask(@NonNull String msg) throws IllegalStateException {
        failTask(msg, null);
    }

    /**
     * Mark task as failed. <strong>ONLY USE WHEN TASK CANNOT BE COMPLETED</strong>.
     *
     * @param throwable Error instance. NOT NULL
     * @throws IllegalStateException Thrown if the task was already marked as failed.
     */
    protected final void failTask(@NonNull Throwable throwable) throws IllegalStateException {
        if (throwable == null)
            throw new NullPointerException("Argument [throwable] cannot be NULL or empty.");

        // If getMessage() returns null or "", the message check in failTask(String, Throwable)
        // throws NullPointerException.
        failTask(throwable.getMessage(), throwable);
    }

    /**
     * Mark task as failed. <strong>ONLY USE WHEN TASK CANNOT BE COMPLETED</strong>.
     *
     * @param msg       Failure message. NOT NULL
     * @param throwable Original Exception. Can be null
     * @throws IllegalStateException Thrown if the task was already marked as failed.
     */
    protected final void failTask(@NonNull String msg, @Nullable Throwable throwable) throws IllegalStateException {
        if (TextUtils.isEmpty(msg))
            throw new NullPointerException("Argument [msg] cannot be NULL or empty.");

        // This throws only if an earlier call actually failed the task. Once the task is cancelled
        // or interrupted, failTask does nothing.
        if (mFailureReason != null)
            throw new IllegalStateException("failTask() should be called only once.");

        if (mState != State.PENDING)
            return;

        mFailureReason = new WelleVikError(msg, throwable);
        mState = State.FAILED;

        Logger.log(TAG, "Task [" + getTaskName() + "] failed: " + msg, throwable);
    }

    /**
     * Interrupt task execution and ignore callbacks (if any).
     * <p>
     * Useful when calling methods that already handle callbacks and cannot rely on their outcomes.
     */
    protected final void interruptTask() {
        // An interrupt overrides PENDING, CANCELED and SUCCEEDED but never FAILED. The failure and
        // cancellation reasons are kept.
        if (mState == State.FAILED || mState == State.INTERRUPTED)
            return;

        Logger.w(TAG, "Task [" + getTaskName() + "] was interrupted. Any results will be nullified and callbacks ignored.");
        mState = State.INTERRUPTED;
        // Dropping the callbacks and the result means an interrupted task reports nothing, and
        // synchronous execute() returns null.
        mCallback = null;
        mResultCallback = null;
        mResult = null;
    }

    public T getResult() {
        return mResult;
    }

    public boolean isSuccessful() {
        return mState == State.SUCCEEDED;
    }

    /**
     * Get Exception, if any, which lead the task to fail.
     *
     * @return Exception or NULL, if no errors occurred.
     */
    public WelleVikError getFailureReason() {
        return mFailureReason;
    }

    public WelleVikError getCancellationReason() {
        return mCancellationReason;
    }

    protected String getTaskName() {
        return getClass().getSimpleName();
    }

    /**
     * Drives the hook sequence. Used directly for synchronous runs and submitted to ThreadPool for
     * asynchronous ones.
     */
    private class TaskExecutor implements Callable<T> {
        public TaskExecutor() {
        }

        @Override
        public T call() {
            Logger.i(TAG, "Started task [" + getTaskName() + "].");

            try {
                onBeforeExecute();
            } catch (Exception e) {
                // A throwing onBeforeExecute marks the task FAILED, which skips onExecute.
                failTask("Uncaught exception from onBeforeExecute()", e);
            }

            // isInterrupted() does not clear the flag, so one interrupt is seen again at each
            // later check.
            if (Thread.currentThread().isInterrupted())
                interruptTask();

            if (mState == State.PENDING) {
                try {
                    onExecute();
                } catch (Exception e) {
                    failTask("Uncaught exception from onExecute()", e);
                }

                if (Thread.currentThread().isInterrupted())
                    interruptTask();
            }

            try {
                // onAfterExecute always runs and receives the state at that point. Its exceptions
                // are only logged and never change the state.
                onAfterExecute(mState);
            } catch (Exception e) {
                Logger.log(TAG, "Uncaught exception from onAfterExecute()", e);
            }

            if (Thread.currentThread().isInterrupted())
                interruptTask();

            if (mState == State.INTERRUPTED) {
                //Don't call callbacks
                return null;
            }

            // Reaching here still PENDING counts as success, even if setResult was never called.
            if (mState == State.PENDING) {
                mState = State.SUCCEEDED;
                Logger.i(TAG, "Task [" + getTaskName() + "] finished.");
            }

            // Callbacks run on the pool thread that executed the task. Only FAILED and CANCELED
            // reach onFailure.
            if (mMode == Mode.ASYNCHRONOUS) {
                //Run result callback
                if (mResultCallback != null) {
                    switch (mState) {
                        case SUCCEEDED:
                            mResultCallback.onSuccess(getResult());
                            break;
                        case FAILED:
                            mResultCallback.onFailure(getFailureReason());
                            break;
                        case CANCELED:
                            mResultCallback.onFailure(getCancellationReason());
                            break;
                    }
                }

                if (mCallback != null) {
                    switch (mState) {
                        case SUCCEEDED:
                            mCallback.onSuccess();
                            break;
                        case FAILED:
                            mCallback.onFailure(getFailureReason());
                            break;
                        case CANCELED:
                            mCallback.onFailure(getCancellationReason());
                            break;
                    }
                }
            }
            // The result is never returned here. Callers read it through getResult().
            return null;
        }
    }
}
