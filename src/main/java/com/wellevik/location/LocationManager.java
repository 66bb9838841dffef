/*
 * Contract for a WelleVik module that turns location tracking on or off, with optional Callback
 * overloads. It reports whether tracking is on, returns the latest Location and accepts a listener
 * for new locations.
 */
package com.wellevik.location;

import android.location.Location;

import com.wellevik.Callback;
import com.wellevik.ModuleManager;

public interface LocationManager extends ModuleManager {
    void enableLocationTracking();

    void enableLocationTracking(Callback callback);

    boolean isLocationTrackingEnabled();

    void disableLocationTracking();

    void disableLocationTracking(Callback callback);

    Location getLatestLocation();

    void setOnLocationChangedListener(OnLocationChangedListener locationChangedListener);

    interface OnLocationChangedListener {

        void onNewLocation(Location location);

    }
}
