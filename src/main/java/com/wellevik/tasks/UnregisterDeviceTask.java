package com.wellevik.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellevik.Callback;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaNetworkError;
import com.wellevik.network.DevicesResource;

import retrofit2.Response;

/**
 * A task that unregisters a device from the Server.
 */
public class UnregisterDeviceTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "UnregisterDeviceTask";
    private String mApplicationKey;
    private String mDeviceKey;
    private DevicesResource mDevicesResource;
    /**
     * May be null; the outcome is then only logged.
     */
    private Callback mCallback;

    /**
     * Creates a new task.
     *
     * @param applicationKey  An Application Key identifying the endpoint to send the request.
     * @param deviceKey       A valid Device Key representing the device to unregister.
     * @param devicesResource The networking resource needed to perform the HTTP call to the endpoint.
     * @param callback        A callback to notify of any outcome.
     */
    public UnregisterDeviceTask(String applicationKey,
                                String deviceKey,
                                DevicesResource devicesResource,
                                Callback callback) {
        if (TextUtils.isEmpty(applicationKey)) {
            throw new NullPointerException("Argument [applicationKey] cannot be NULL or empty.");
        }
        if (TextUtils.isEmpty(deviceKey)) {
            throw new NullPointerException("Argument [deviceKey] cannot be NULL or empty.");
        }
        if (devicesResource == null) {
            throw new NullPointerException("Argument [devicesResource] cannot be NULL.");
        }
        mApplicationKey = applicationKey;
        mDeviceKey      = deviceKey;
        mDevicesResource= devicesResource;
        mCallback       = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Make call to the server to delete the device.
        try {

            // Runs on the AsyncTask background thread. Both keys were checked non-empty in the
            // constructor.
            Response response = mDevicesResource.deleteDevice(mApplicationKey, mDeviceKey).execute();

            // Only 204 counts as success. Any other code, 200 included, is thrown so that it
            // shares the failure path below.
            if (response.code() != 204) {
                throw new IllegalStateException("Received unexpected Status Code [" + response.code() + "].");
            }

            // Success!
            return true;

        } catch (Exception e) {
            // Failed!
            Logger.log(Tag.SYNC, "Could not delete device [DeviceKey=" + mDeviceKey + "].", e);
            // Every failure collapses to false, so the callback gets a PmaNetworkError without the
            // original cause.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        // AsyncTask calls onPostExecute on the main thread, so the callback runs there.
        if (mCallback != null) {
            if (succeeded) {
                mCallback.onSuccess();
            } else {
                mCallback.onFailure(new PmaNetworkError());
            }
        }
    }
}
