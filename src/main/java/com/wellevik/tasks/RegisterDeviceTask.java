/*
 * Builds a device registration request from controller state and the device and package utilities,
 * and sends it under the application key given to the constructor. The device key from the
 * response becomes the task's String result. It runs through NetworkTask's executor, which calls
 * onRequest() first, then executes the returned call, then calls onResponse(), which must end in
 * finishTask() or failTask(). On failure the result is null and getFailureReason() holds the
 * error.
 */
package com.wellevik.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.wellevik.WelleVikController;
import com.wellevik.models.network.DeviceRegistrationRequest;
import com.wellevik.models.network.DeviceRegistrationResponse;
import com.wellevik.utils.DeviceUtils;
import com.wellevik.utils.NotificationUtils;
import com.wellevik.utils.PackageUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task that creates a {@link DeviceRegistrationRequest}, sends it to the server and interprets the
 * {@link DeviceRegistrationResponse}.
 */
public class RegisterDeviceTask extends NetworkTask<DeviceRegistrationResponse, String> {

    /**
     * Sent as the first field of every registration request.
     */
    private static final String PLATFORM = "android";

    /**
     * Never null or empty once constructed, and passed as the first argument of registerDevice().
     */
    private String mApplicationKey;

    /**
     * Instantiates a new task.
     *
     * @param welleVikController An instance of the system's controller.
     * @param applicationKey       An Application Key identifying the endpoint.
     */
    public RegisterDeviceTask(WelleVikController welleVikController, String applicationKey) {
        // Java runs the superclass constructor first, so a null controller throws before the key
        // is checked.
        super(welleVikController);
        // TextUtils.isEmpty() is true for both null and "", so either one throws a
        // NullPointerException.
        if (TextUtils.isEmpty(applicationKey)) {
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        mApplicationKey = applicationKey;
    }

    @Override
    protected Call<DeviceRegistrationResponse> onRequest() {
        // Gather any information for the request.
        Context context = getController().getApplicationContext();
        // The fields are read when the task runs, not when it is built, so they reflect the
        // device's state at that moment. The arguments are positional and must follow the order of
        // the DeviceRegistrationRequest constructor.
        DeviceRegistrationRequest request = new DeviceRegistrationRequest(
                PLATFORM,
                getController().getDeviceManager().getAlias(),
                getController().getDeviceManager().getIdentifier(),
                DeviceUtils.getTimeZone(),
                DeviceUtils.getLocale(),
                DeviceUtils.getManufacturer(),
                DeviceUtils.getModel(),
                DeviceUtils.getImei(context),
                DeviceUtils.getWifiStatus(context),
                DeviceUtils.getMobileNetworkStatus(context),
                getController().getVersion(),
                PackageUtils.getAppPackageName(context),
                String.valueOf(PackageUtils.getAppVersionCode(context)),
                PackageUtils.getAppVersion(context),
                DeviceUtils.getAndroidId(context),
                DeviceUtils.getNetworkOperatorName(context),
                DeviceUtils.getNetworkCountryIso(context),
                DeviceUtils.getAndroidVersionRelease(),
                NotificationUtils.isNotificationsEnabled(context),
                true);
        // Return the request.
        return getController().getNetworkManager().getDevicesResource().registerDevice(mApplicationKey, request);
    }

    /**
     * Each failTask() is followed by return, so a later check cannot call finishTask() and
     * overwrite the FAILED status.
     */
    @Override
    protected void onResponse(Response<DeviceRegistrationResponse> response) {
        // If response is not within the 2XX range, fail.
        if (!response.isSuccessful()) {
            // For example, a 500 fails with "Received unexpected Status Code [500]." and no cause,
            // so failTask() wraps the message in a PmaNetworkError. A 404 is not told apart here.
            failTask("Received unexpected Status Code [" + response.code() + "].");
            return;
        }
        // Validate body.
        DeviceRegistrationResponse deviceRegistrationResponse = response.body();
        if (deviceRegistrationResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        if (deviceRegistrationResponse.getData() == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // getData() is known to be non-null because of the check above.
        String deviceKey = deviceRegistrationResponse.getData().getKey();
        if (TextUtils.isEmpty(deviceKey)) {
            failTask("Response body does not provide a valid Device Key.");
            return;
        }
        // Finish task.
        finishTask(deviceKey);
    }
}
