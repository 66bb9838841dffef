/*
 * Ties a task's run to a module manager: it checks that the manager is still attached before,
 * during and after the run, and interrupts the task if it is not. onExecute is final, so
 * subclasses put their work in onExecute(ModuleManager) and get the check without writing it.
 */
package com.wellevik.tasks;

import androidx.annotation.NonNull;

import com.wellevik.ModuleManager;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

public abstract class ModuleTask<T> extends SynchronizedTask<T> {
    private static final Tag TAG = Tag.GENERAL;

    private ModuleManager mModuleManager;

    public ModuleTask(@NonNull ModuleManager moduleManager) {
        if (moduleManager == null)
            throw new NullPointerException("Argument [moduleManager] cannot be NULL.");

        mModuleManager = moduleManager;
    }

    @Override
    protected void onBeforeExecute() {
        super.onBeforeExecute();
        if (!mModuleManager.isAttached()) {
            Logger.w(TAG, "Interrupting [" + getTaskName() + "] as ModuleManager was detached.");
            interruptTask();
        }
    }

    @Override
    protected final void onExecute() {
        // Checked again because the manager can be detached between onBeforeExecute and this call;
        // the subclass work runs only while it is attached.
        if (!mModuleManager.isAttached()) {
            Logger.w(TAG, "Interrupting [" + getTaskName() + "] as ModuleManager was detached.");
            interruptTask();
        } else {
            onExecute(getModuleManager());
        }
    }

    @Override
    protected void onAfterExecute(State finalState) {
        super.onAfterExecute(finalState);
        // A detach that happens while the work runs still interrupts the task, here after the
        // subclass code has finished.
        if (!mModuleManager.isAttached()) {
            Logger.w(TAG, "Interrupting [" + getTaskName() + "] as ModuleManager was detached.");
            interruptTask();
        }
    }

    protected ModuleManager getModuleManager() {
        return mModuleManager;
    }

    protected abstract void onExecute(ModuleManager moduleManager);
}
