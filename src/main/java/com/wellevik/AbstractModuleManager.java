package com.wellevik;

import com.wellevik.exceptions.PmaNotInitializedError;

/**
 * Base class for module manager interface implementations.
 */
public abstract class AbstractModuleManager implements ModuleManager {

    private WelleVikController mWelleVikController;

    @Override
    public void onAttach(WelleVikController controller) {
        mWelleVikController = controller;
    }

    @Override
    public void onDetach(WelleVikController controller) {
        // Clears the reference whatever controller is passed, so isAttached becomes false
        // afterwards.
        mWelleVikController = null;
    }

    @Override
    public boolean isAttached() {
        return mWelleVikController != null;
    }

    /**
     * Returns the Push My Apps SDK controller, which groups different module managers.
     */
    @Override
    public final WelleVikController getController() {
        // Before attach or after detach this throws PmaNotInitializedError rather than returning
        // null.
        if (mWelleVikController == null) {
            throw new PmaNotInitializedError();
        }

        return mWelleVikController;
    }
}
