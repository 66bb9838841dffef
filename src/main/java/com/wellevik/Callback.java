package com.wellevik;

import com.wellevik.exceptions.WelleVikError;

/**
 * A generic callback to be notified about a successful or a failed operation.
 */
public interface Callback {

    /**
     * Called when an operation completes successfully.
     */
    void onSuccess();

    /**
     * Called when an operation fails.
     */
    void onFailure(WelleVikError error);
}
