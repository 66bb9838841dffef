// A stand-in for Google Play services' fused location API: it hands requests on to Android's own
// LocationManager, so a location set on the device reaches the callback on the given looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static class FusedLocationProviderApi {

        private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

        public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
                                                                         LocationRequest request,
                                                                         final LocationCallback callback,
                                                                         Looper looper) {
            LocationManager manager = getLocationManager(client);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each fix arrives as a result holding that one location.
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    callback.onLocationAvailability(new LocationAvailability(true));
                }

                @Override
                public void onProviderDisabled(String provider) {
                    callback.onLocationAvailability(new LocationAvailability(false));
                }
            };
            try {
                // The fastest interval becomes the manager's minimum time and the smallest
                // displacement its minimum distance; the request's own interval is not used.
                manager.requestLocationUpdates(providerFor(request.getPriority()),
                        request.getFastestInterval(), request.getSmallestDisplacement(), listener, looper);
            } catch (SecurityException e) {
                return new PendingResult<>(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
            }
            mListeners.put(callback, listener);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
                                                                        LocationCallback callback) {
            LocationListener listener = mListeners.remove(callback);
            if (listener != null)
                getLocationManager(client).removeUpdates(listener);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        private static LocationManager getLocationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Each priority maps to one provider: high accuracy to GPS, no power to passive, anything
         * else, such as balanced 102, to network.
         */
        private static String providerFor(int priority) {
            switch (priority) {
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                    return LocationManager.GPS_PROVIDER;
                case LocationRequest.PRIORITY_NO_POWER:
                    return LocationManager.PASSIVE_PROVIDER;
                default:
                    return LocationManager.NETWORK_PROVIDER;
            }
        }
    }
}
