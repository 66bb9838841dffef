package com.wellevik.tasks;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Task that is aware of any locks used by clients.
 *
 * @param <T> The type of the return value.
 */
public abstract class SynchronizedTask<T> extends BaseTask<T> {

    private ReentrantLock mLock;

    /**
     * Use this property to declare that this task should not be executed in parallel with other tasks that declare the
     * same lock.
     *
     * @param lock A {@link java.util.concurrent.locks.ReentrantLock} object to lock this task's execution.
     *
     * @return The typed instance of this task.
     */
    public SynchronizedTask<T> withLock(ReentrantLock lock) {
        // The last call wins, and passing null removes the lock.
        mLock = lock;
        return this;
    }

    @Override
    protected void onBeforeExecute() {
        if (mLock != null) {
            // Each lock() here needs the matching unlock() in onAfterExecute(). Tasks sharing the
            // lock block until then.
            mLock.lock();
        }
    }

    @Override
    protected void onAfterExecute(State state) {
        if (mLock != null) {
            mLock.unlock();
        }
    }
}
