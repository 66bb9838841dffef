package com.wellevik;

import com.wellevik.exceptions.WelleVikError;

/**
 * A callback used for catching success or error results.
 *
 * @param <T> the type of the received result.
 */
public interface ResultCallback<T> {

    /**
     * Runs when the task is successful.
     *
     * @param result the result received from the task.
     */
    void onSuccess(T result);

    /**
     * Runs when the task has failed.
     *
     * @param error the error received from the task.
     */
    void onFailure(WelleVikError error);

}
