/*
 * Resends the same registration fields for a device that is already registered, addressed by the
 * application and device keys the device manager holds. It yields no result value. A 404 is passed
 * to failTask() with a PmaDeviceDeletedError, so callers can tell a device missing on the server
 * apart from other errors. A successful body is only checked for null, and its contents are not
 * used.
 */
package com.wellevik.tasks;

import android.content.Context;

import com.wellevik.WelleVikController;
import com.wellevik.exceptions.PmaDeviceDeletedError;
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
public class UpdateDeviceTask extends NetworkTask<DeviceRegistrationResponse, Void> {

    /**
     * Sent as the first field of the update request.
     */
    private static final String PLATFORM = "android";

    /**
     * Instantiates a new task.
     *
     * @param welleVikController An instance of the system's controller.
     */
    public UpdateDeviceTask(WelleVikController welleVikController) {
        // No keys are taken here; onRequest() reads them from the device manager at execution
        // time.
        super(welleVikController);
    }

    @Override
    protected Call<DeviceRegistrationResponse> onRequest() {
        // Gather any information for the request.
        Context context = getController().getApplicationContext();
        // The arguments match RegisterDeviceTask's request field for field and must follow the
        // DeviceRegistrationRequest constructor order.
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
        return getNetworkManager().getDevicesResource()
                .updateDevice(getController().getDeviceManager().getApplicationKey(),
                        getController().getDeviceManager().getDeviceKey(),
                        request);
    }

    @Override
    protected void onResponse(Response<DeviceRegistrationResponse> response) {
        // If response is not within the 2XX range, fail.
        if (!response.isSuccessful()) {
            String errorMsg = "Received unexpected Status Code [" + response.code() + "].";
            if (response.code() == 404) {
                // failTask() keeps this error as the failure reason if it is a WelleVikError, and
                // otherwise wraps it in a PmaNetworkError.
                failTask(errorMsg, new PmaDeviceDeletedError());
            } else {
                // Any other non-2XX code, for example a 500, becomes a plain PmaNetworkError.
                failTask(errorMsg);
            }
            return;
        }
        // Validate body.
        DeviceRegistrationResponse deviceRegistrationResponse = response.body();
        // A 2XX response can still fail here; Retrofit gives a null body for a 204, for example.
        if (deviceRegistrationResponse == null) {
            failTask("Response body is empty or corrupt.");
            return;
        }
        // Finish task.
        finishTask(null);
    }
}
