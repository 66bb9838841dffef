package com.wellevik.tasks;

import android.location.Location;

import com.wellevik.WelleVikController;
import com.wellevik.models.network.DeviceLocationRequest;
import com.wellevik.models.network.DeviceLocationResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Task that creates a {@link DeviceLocationRequest}, sends it to the server and interprets the
 * {@link DeviceLocationResponse}.
 */
public class SendLocationTask extends NetworkTask<DeviceLocationResponse, Void> {

    /**
     * Only latitude and longitude are sent from this location.
     */
    private Location mLocation;

    /**
     * Instantiates a new task.
     *
     * @param welleVikController An instance of the system's controller.
     * @param location             The device's new location.
     */
    public SendLocationTask(WelleVikController welleVikController, Location location) {
        super(welleVikController);
        if (location == null) {
            throw new NullPointerException("Argument [location] cannot be NULL.");
        }
        mLocation = location;
    }

    @Override
    protected Call<DeviceLocationResponse> onRequest() {
        // Gather any information for the request.
        String applicationKey = getController().getDeviceManager().getApplicationKey();
        // Both keys are read at request time from the device manager.
        String deviceKey = getController().getDeviceManager().getDeviceKey();
        // Return the request.
        return getController().getNetworkManager().getDevicesResource()
                .sendDeviceLocation(applicationKey, deviceKey, new DeviceLocationRequest(mLocation.getLatitude(), mLocation.getLongitude()));
    }

    @Override
    protected void onResponse(Response<DeviceLocationResponse> response) {
        // If response is not within the 2XX range, fail.
        if (!response.isSuccessful()) {
            // Only the status code is checked and the body is never read. A 404 gets no
            // deleted-device error here.
            failTask("Received unexpected Status Code [" + response.code() + "].");
            return;
        }
        // Finish task.
        finishTask(null);
    }
}
