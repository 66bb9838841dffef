package com.wellevik.tasks;

import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
import com.wellevik.models.network.VerifyMsisdnRequest;
import com.wellevik.models.network.VerifyMsisdnResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task that creates a {@link VerifyMsisdnRequest}, sends it to the server and interprets the
 * {@link VerifyMsisdnResponse}.
 */
public class VerifyMsisdnTask extends NetworkTask<VerifyMsisdnResponse, String> {

    private String mMsisdn;
    /**
     * Both values are guaranteed non-empty by the constructor and are sent together in one
     * request.
     */
    private String mCode;

    /**
     * Instantiates a new task.
     *
     * @param welleVikController An instance of the system's controller.
     * @param msisdn               The number to verify.
     * @param code                 A PIN code sent to the given MSISDN for verification.
     */
    public VerifyMsisdnTask(WelleVikController welleVikController, String msisdn, String code) {
        super(welleVikController);
        if (TextUtils.isEmpty(msisdn)) {
            throw new NullPointerException("Argument [msisdn] cannot be NULL or empty.");
        }
        if (TextUtils.isEmpty(code)) {
            throw new NullPointerException("Argument [code] cannot be NULL or empty.");
        }
        mMsisdn = msisdn;
        mCode = code;
    }

    @Override
    protected Call<VerifyMsisdnResponse> onRequest() {
        // Gather any information for the request.
        String appKey = getController().getDeviceManager().getApplicationKey();
        // Both keys are read at request time from the device manager.
        String deviceKey = getController().getDeviceManager().getDeviceKey();
        // Return the request.
        return getNetworkManager().getDevicesResource()
                .verifyMsisdn(appKey, deviceKey, new VerifyMsisdnRequest(mMsisdn, mCode));
    }

    @Override
    protected void onResponse(Response<VerifyMsisdnResponse> response) {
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
        VerifyMsisdnResponse verifyMsisdnResponse = response.body();
        if (verifyMsisdnResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        if (verifyMsisdnResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // The result is the MSISDN returned by the server, not mMsisdn. An empty value fails the
        // task.
        String msisdn = verifyMsisdnResponse.getData().getMsisdn();
        if (TextUtils.isEmpty(msisdn)) {
            failTask("Response body does not provide a valid MSISDN.");
            return;
        }
        // Finish task.
        finishTask(msisdn);
    }
}
