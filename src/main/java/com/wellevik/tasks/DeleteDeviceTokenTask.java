/*
 * Sends a request to delete the device token for the current application and device keys, and maps
 * the reply status to the task outcome.
 */
package com.wellevik.tasks;

import androidx.annotation.NonNull;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Delete Device Token task.
 */
public class DeleteDeviceTokenTask extends NetworkTask<ResponseBody, Void> {

    public DeleteDeviceTokenTask(@NonNull WelleVikController controller) {
        super(controller);
    }

    @Override
    protected Call<ResponseBody> onRequest() {
        // Both keys are read from the device manager when the request is built, not when the task
        // is created.
        return getController().getNetworkManager().getDevicesResource().deleteDeviceToken(
                getController().getDeviceManager().getApplicationKey(),
                getController().getDeviceManager().getDeviceKey()
        );
    }

    @Override
    protected void onResponse(Response<ResponseBody> response) {
        switch (response.code()) {
            // Only 204 counts as success; a 200 with a body falls to default and fails as
            // unexpected. finishTask gets null because the result type is Void.
            case 204:
                finishTask(null);
                break;
            // The PmaDeviceDeletedError cause lets callers tell a deleted device apart from other
            // failures.
            case 404:
                failTask("Device not found.", new PmaDeviceDeletedError());
                break;
            default:
                failTask("Received unexpected Status Code [" + response.code() + "].");
        }
    }
}
