package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.SendDeviceTokenRequest;
import com.wellevik.models.network.SendDeviceTokenResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task that creates a {@link SendDeviceTokenRequest}, sends it to the server and interprets the
 * {@link SendDeviceTokenResponse}.
 */
public class SendDeviceTokenTask extends NetworkTask<SendDeviceTokenResponse, Void> {

    /**
     * Guaranteed non-empty by the constructor.
     */
    private String mGcmToken;

    /**
     * Instantiates a new task.
     *
     * @param welleVikController An instance of the system's controller.
     * @param gcmToken             A valid GCM token to submit.
     */
    public SendDeviceTokenTask(WelleVikController welleVikController, String gcmToken) {
        super(welleVikController);
        if (TextUtils.isEmpty(gcmToken)) {
            throw new NullPointerException("Argument [gcmToken] cannot be NULL or empty.");
        }
        mGcmToken = gcmToken;
    }

    @Override
    protected Call<SendDeviceTokenResponse> onRequest() {
        // Gather any information for the request.
        String appKey = getController().getDeviceManager().getApplicationKey();
        // Application and device keys are read when the request is built, not when the task is
        // created.
        String deviceKey = getController().getDeviceManager().getDeviceKey();
        // Return the request.
        return getNetworkManager().getDevicesResource()
                .sendDeviceToken(appKey, deviceKey, new SendDeviceTokenRequest(mGcmToken));
    }

    @Override
    protected void onResponse(Response<SendDeviceTokenResponse> response) {
        // If response is not within the 2XX range, fail.
        if (!response.isSuccessful()) {
            String errorMsg = "Received unexpected Status Code [" + response.code() + "].";
            // A 404 passes a PmaDeviceDeletedError as the cause, so it can be told apart from
            // other status codes.
            if (response.code() == 404) {
                failTask(errorMsg, new PmaDeviceDeletedError());
            } else {
                failTask(errorMsg);
            }
            return;
        }
        // Validate body.
        SendDeviceTokenResponse sendDeviceTokenResponse = response.body();
        if (sendDeviceTokenResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        if (sendDeviceTokenResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // The echoed token is only checked for presence. It is not compared with mGcmToken, and
        // the result is always null.
        String token = sendDeviceTokenResponse.getData().getToken();
        if (TextUtils.isEmpty(token)) {
            failTask("Response body does not provide a valid GCM token.");
            return;
        }
        // Finish task.
        finishTask(null);
    }
}
