/*
 * Asks the server to remove the MSISDN stored for the current device, with the same status
 * handling as the token deletion: 204 finishes, 404 fails with PmaDeviceDeletedError attached, and
 * any other code fails with that code in the message.
 */
package com.wellevik.tasks;

import androidx.annotation.NonNull;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DeleteMsisdnTask extends NetworkTask<ResponseBody, Void> {

    public DeleteMsisdnTask(@NonNull WelleVikController controller) {
        super(controller);
    }

    @Override
    protected Call<ResponseBody> onRequest() {
        return getController().getNetworkManager().getDevicesResource().deleteMsisdn(
                getController().getDeviceManager().getApplicationKey(),
                getController().getDeviceManager().getDeviceKey()
        );
    }

    @Override
    protected void onResponse(Response<ResponseBody> response) {
        // For example, a 500 reply fails with "Received unexpected Status Code [500]." and no
        // cause.
        switch (response.code()) {
            case 204:
                finishTask(null);
                break;
            case 404:
                failTask("Device not found.", new PmaDeviceDeletedError());
                break;
            default:
                failTask("Received unexpected Status Code [" + response.code() + "].");
        }
    }
}
