package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.SendMsisdnVerificationPinRequest;
import com.wellevik.models.network.SendMsisdnVerificationPinResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task that creates a {@link SendMsisdnVerificationPinRequest}, sends it to the server and interprets the
 * {@link SendMsisdnVerificationPinResponse}.
 */
public class SendMsisdnVerificationPinTask extends NetworkTask<SendMsisdnVerificationPinResponse, String> {

    /**
     * Guaranteed non-empty by the constructor.
     */
    private String mMsisdn;

    /**
     * Instantiates a new task.
     *
     * @param welleVikController An instance of the system's controller.
     * @param msisdn               The number to send a PIN code for verification.
     */
    public SendMsisdnVerificationPinTask(WelleVikController welleVikController, String msisdn) {
        super(welleVikController);
        if (TextUtils.isEmpty(msisdn)) {
            throw new NullPointerException("Argument [msisdn] cannot be NULL or empty.");
        }
        mMsisdn = msisdn;
    }

    @Override
    protected Call<SendMsisdnVerificationPinResponse> onRequest() {
        // Gather any information for the request.
        String appKey = getController().getDeviceManager().getApplicationKey();
        // Both keys are read at request time from the device manager.
        String deviceKey = getController().getDeviceManager().getDeviceKey();
        // Return the request.
        return getNetworkManager().getDevicesResource()
                .sendMsisdnVerificationPin(appKey, deviceKey, new SendMsisdnVerificationPinRequest(mMsisdn));
    }

    @Override
    protected void onResponse(Response<SendMsisdnVerificationPinResponse> response) {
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
        SendMsisdnVerificationPinResponse sendMsisdnVerificationPinResponse = response.body();
        if (sendMsisdnVerificationPinResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        if (sendMsisdnVerificationPinResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // The result is the MSISDN echoed by the server, not the one this task sent. An empty
        // value fails the task.
        String msisdn = sendMsisdnVerificationPinResponse.getData().getMsisdn();
        if (TextUtils.isEmpty(msisdn)) {
            failTask("Response body does not provide a valid MSISDN.");
            return;
        }
        // Finish task.
        finishTask(msisdn);
    }
}
