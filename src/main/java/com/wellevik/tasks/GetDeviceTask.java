/*
 * Fetches one device record for the given application and device keys and returns the parsed
 * response as the task result. The constructor fixes both keys, onRequest builds the call from
 * them, and onResponse accepts only a successful status with a body whose data is present.
 */
package com.wellevik.tasks;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.GetDeviceResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GetDeviceTask extends NetworkTask<GetDeviceResponse, GetDeviceResponse> {
    private String mApplicationKey;
    private String mDeviceKey;

    public GetDeviceTask(@NonNull WelleVikController controller, @NonNull String applicationKey, @NonNull String
            deviceKey) {
        super(controller);
        // TextUtils.isEmpty is true for both null and "", so either one raises
        // NullPointerException here.
        if (TextUtils.isEmpty(applicationKey))
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");

        mApplicationKey = applicationKey;

        if (TextUtils.isEmpty(deviceKey))
            throw new NullPointerException("Argument [deviceKey] cannot be NULL or empty.");

        mDeviceKey = deviceKey;
    }

    @Override
    protected Call<GetDeviceResponse> onRequest() {
        return getNetworkManager().getDevicesResource().getDevice(mApplicationKey, mDeviceKey);
    }

    @Override
    protected void onResponse(Response<GetDeviceResponse> response) {
        if (!response.isSuccessful()) {
            String msg = "Received unexpected Status Code [" + response.code() + "].";

            // Any non-2xx status fails, but only 404 attaches PmaDeviceDeletedError; a 500 fails
            // with the code message and no cause.
            if (response.code() == 404)
                failTask(msg, new PmaDeviceDeletedError());
            else
                failTask(msg);

            return;
        }

        GetDeviceResponse body = response.body();
        if (body == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        // A parsed body can still lack its data part, and that case gets the same corrupt-body
        // failure.
        if (body.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }

        finishTask(body);
    }
}
