/*
 * Runs fused-location tracking as an attachable module. On attach it registers an in-process boot
 * receiver, builds a GoogleApiClient and a low-power LocationRequest, and resumes tracking if the
 * stored flag says tracking is enabled. Enable and disable calls run as ModuleTasks that share one
 * lock: they persist the flag through LocationStateDao, toggle the manifest boot receiver and
 * chain a start or stop task that connects the client and registers or removes the callback. Each
 * incoming fix passes a 200-metre distance filter, then becomes the latest location, is sent to
 * the server and is handed to the optional listener.
 */
package com.wellevik.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.wellevik.AbstractModuleManager;
import com.wellevik.BootUpBroadcastReceiver;
import com.wellevik.Callback;
import com.wellevik.ModuleManager;
import com.wellevik.WelleVikController;
import com.wellevik.ResultCallback;
import com.wellevik.database.DatabaseManager;
import com.wellevik.database.dao.LocationStateDao;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaDatabaseError;
import com.wellevik.exceptions.PmaGmsError;
import com.wellevik.exceptions.PmaManifestError;
import com.wellevik.exceptions.WelleVikError;
import com.wellevik.tasks.ModuleTask;
import com.wellevik.tasks.SendLocationTask;
import com.wellevik.utils.CompatibilityUtils;
import com.wellevik.utils.PackageUtils;
import com.wellevik.utils.PermissionUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LocationManagerImpl extends AbstractModuleManager
  implements LocationManager, GoogleApiClient.ConnectionCallbacks {
  private static final Tag TAG = Tag.LOCATION;
  
  /**
   * 1000 * 10 = 10,000 ms. The fastest interval uses the same value, so the request asks for
   * updates no more often than every 10 seconds.
   */
  private static final int LOCATION_UPDATE_INTERVAL = 1000 * 10;
  private static final int LOCATION_FASTEST_UPDATE_INTERVAL = 1000 * 10;
  /**
   * Used twice: as the request's smallest displacement, and in hasLocationSignificantlyChanged,
   * which compares it with Location.distanceTo, a distance in metres.
   */
  private static final int LOCATION_SIGNIFICANT_CHANGE_THRESHOLD = 200;
  /**
   * Upper bound in milliseconds for awaiting the request and remove results in the start and stop
   * tasks.
   */
  private static final int CONNECTION_TIMEOUT = 1000 * 10;
  
  /**
   * A fair lock, so waiting threads acquire it in arrival order. Every enable, disable, start and
   * stop task in this class is given this same lock; SendLocationTask is not.
   */
  private ReentrantLock mLock = new ReentrantLock(true);
  private GoogleApiClient mGoogleApiClient;
  private LocalLocationCallback mLocalLocationCallback;
  private LocationRequest mLocationRequest;
  /**
   * Set only after requestLocationUpdates reports success and cleared only after
   * removeLocationUpdates succeeds. The start and stop tasks read it to cancel themselves instead
   * of registering or removing a second time.
   */
  private boolean mIsLocationTrackingActive;
  
  /**
   * Null until the first accepted fix. It serves as the baseline for the distance filter and is
   * returned as is by getLatestLocation.
   */
  private Location mLatestLocation;
  
  private LocalBootUpBroadcastReceiver mBootReceiver;
  
  /**
   * Optional and may stay null; onLocationResult checks it before each call.
   */
  private LocationManager.OnLocationChangedListener mOnLocationChangedListener;
  
  public LocationManagerImpl() {
    super();
  }
  
  @Override
  public void onAttach(WelleVikController controller) {
    super.onAttach(controller);
    
    final Context context = controller.getApplicationContext();
    
    /* Create a BroadcastReceiver to intercept BOOT intents. */
    mBootReceiver = new LocalBootUpBroadcastReceiver();
    
    /* Register BOOT intents of this application with LocalBroadcastManager. */
    final IntentFilter bootFilter = new IntentFilter(BootUpBroadcastReceiver.ACTION_BOOT);
    // Registered through LocalBroadcastManager, so only ACTION_BOOT intents broadcast inside this
    // process reach it. onDetach unregisters the same instance.
    LocalBroadcastManager.getInstance(context).registerReceiver(mBootReceiver, bootFilter);
    
    /* Create a GoogleApiClient for FusedLocationApi. */
    mGoogleApiClient = new GoogleApiClient.Builder(context)
      .addConnectionCallbacks(this)
      .addApi(LocationServices.API)
      .build();
    
    /* Create a FusedLocationApi-request for the GoogleApiClient. */
    mLocationRequest = new LocationRequest()
      .setPriority(LocationRequest.PRIORITY_NO_POWER)
      .setInterval(LOCATION_UPDATE_INTERVAL)
      .setFastestInterval(LOCATION_FASTEST_UPDATE_INTERVAL)
      .setSmallestDisplacement(LOCATION_SIGNIFICANT_CHANGE_THRESHOLD);
    
    /* Create a LocationCallback which is used by the FusedLocationApi. */
    mLocalLocationCallback = new LocalLocationCallback();
    
    /* Initialize variable for internal state. */
    mIsLocationTrackingActive = false;
    
    // The flag is read from the database, not from memory, so tracking resumes after a restart.
    // Receiver errors here are only logged, and tracking starts only if the permission is present.
    // The client is not connected yet at this point; StartLocationTrackingTask connects it itself.
    if (isLocationTrackingEnabled()) {
      tryEnableServicesAndReceivers();
      tryStartingLocationTracking();
    }
  }
  
  @Override
  public void onDetach(WelleVikController controller) {
    /* Unregister the BOOT-BroadcastReceiver. */
    LocalBroadcastManager.getInstance(controller.getApplicationContext()).unregisterReceiver(mBootReceiver);
    // Cleared after unregistering, so a later attach creates and registers a new receiver.
    mBootReceiver = null;
    
    /* Disconnect the GoogleApiClient. */
    mGoogleApiClient.disconnect();
    // The client was disconnected just above. The request is dropped, and onAttach must run again
    // before another start task can use it.
    mLocationRequest = null;
    
    /* Disable this module. */
    tryDisableServicesAndReceivers();
    
    // The superclass detach runs last, so the controller is still reachable while the receivers
    // are disabled above.
    super.onDetach(controller);
  }
  
  @Override
  public void onConnected(Bundle connectionHint) {
    // Called by the client after any successful connect, including the blockingConnect inside
    // StartLocationTrackingTask. If tracking is already active by then, the new start task cancels
    // itself.
    addLocationLog("Connected to GMS.");
    if (hasLocationPermission()) {
      startLocationTracking(null);
    }
  }
  
  @Override
  public void onConnectionSuspended(int cause) {
    addLocationLog("Connection to GMS is suspended.");
    // Queues a stop task. That task reconnects the client first if needed, because it must be
    // connected to remove updates.
    if (hasLocationPermission()) {
      stopLocationTracking(null);
    }
  }
  
  /**
   * Tries to start the location tracking, without any callback.
   */
  private void tryStartingLocationTracking() {
    /* Start location tracking. */
    if (hasLocationPermission()) {
      // Called with no callback, so the outcome shows only in the task's own handling.
      startLocationTracking(null);
    } else {
      addErrorLog(
        "Cannot start location tracking as required Permissions are missing or are not granted."
      );
    }
  }
  
  
  /* ============================================================================================== */
  /*                                      LocationManager API                                       */
  /* ============================================================================================== */
  
  @Override
  public boolean isLocationTrackingEnabled() {
    // Hits the DAO on every call, so it reflects the last successful upsert.
    return getLocationStateDao().isLocationEnabled();
  }
  
  @Override
  public void enableLocationTracking() {
    enableLocationTracking(null);
  }
  
  @Override
  public void enableLocationTracking(Callback callback) {
    // The callback may be null; the no-argument overload passes null.
    new EnableLocationTrackingTask(this).withLock(mLock).execute(callback);
  }
  
  @Override
  public void disableLocationTracking() {
    disableLocationTracking(null);
  }
  
  @Override
  public void disableLocationTracking(Callback callback) {
    new DisableLocationTrackingTask(this).withLock(mLock).execute(callback);
  }
  
  @Override
  public Location getLatestLocation() {
    // May return null before the first accepted fix. The reference is returned directly, not a
    // copy.
    return mLatestLocation;
  }
  
  
  /* ============================================================================================== */
  /*                                         Module Tasks                                           */
  /* ============================================================================================== */
  
  private class EnableLocationTrackingTask extends ModuleTask<Void> {
    public EnableLocationTrackingTask(ModuleManager moduleManager) {
      super(moduleManager);
    }
  
    @Override
    protected void onExecute(ModuleManager moduleManager) {
      /* Return early as location tracking is already enabled. */
      if (isLocationTrackingEnabled()) {
        // An already-enabled state ends the task without calling failTask, so a repeated enable is
        // not reported as an error.
        return;
      }
    
      /* Check if the manifest supports location tracking. */
      try {
        // The manifest is checked before any component is touched, so an unsupported manifest
        // changes nothing.
        CompatibilityUtils.validateManifestLocationSupport(getController().getApplicationContext());
      } catch (PmaManifestError e) {
        failTask(e);
        return;
      }
    
      /* Try to enable all location services. */
      try {
        enableServicesAndReceivers();
      } catch (PmaManifestError e) {
        failTask(e);
        return;
      }
    
      /* Check if location permission is granted. */
      if (!hasLocationPermission()) {
        // Reached after the boot receiver has already been enabled. Failing here leaves the stored
        // flag false.
        failTask("Permission ACCESS_FINE_LOCATION was not granted to application.");
        return;
      }
    
      /* Try to enable location tracking for this app. */
      if (setLocationTrackingEnabled(true)) {
        /* Execute a task to start location tracking. */
        new StartLocationTrackingTask(moduleManager).withLock(mLock).joinExecute(this);
      } else {
        // The DAO upsert returned false, so the start task is never created.
        failTask(new PmaDatabaseError());
      }
    }
  }
  
  private class DisableLocationTrackingTask extends ModuleTask<Void> {
    public DisableLocationTrackingTask(ModuleManager moduleManager) {
      super(moduleManager);
    }
  
    @Override
    protected void onExecute(ModuleManager moduleManager) {
      /* Return early as location tracking is already disabled. */
      if (!isLocationTrackingEnabled()) {
        // An already-disabled state ends the task without calling failTask.
        return;
      }
    
      /* Disable tracking in database. */
      if (setLocationTrackingEnabled(false)) {
        /* Execute a task to stop location tracking. */
        new StopLocationTrackingTask(moduleManager).withLock(mLock).joinExecute(this);
      } else {
        // Execution continues past this failure, so the receivers below are disabled whether or
        // not the database update succeeded.
        failTask(new PmaDatabaseError());
      }
    
      /* Disable services even if database update failed. */
      tryDisableServicesAndReceivers();
    }
  }
  
  private class StartLocationTrackingTask extends ModuleTask<Void> {
  
    public StartLocationTrackingTask(ModuleManager moduleManager) {
      super(moduleManager);
    }
  
    @Override
    protected void onExecute(ModuleManager moduleManager) {
      // Prevents registering the same callback twice, for example when both onAttach and
      // onConnected queue a start.
      if (mIsLocationTrackingActive) {
        cancelTask("Location tracking is already active.");
        return;
      }
  
      /* Connect the GoogleApiClient if it is not connected yet. */
      if (!mGoogleApiClient.isConnected()) {
        final ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(); // this requires a background-thread
        if (!connectionResult.isSuccess()) {
          // Only this task fails here; the manifest flag and stored state stay as they were.
          final String message = "GoogleApiClient failed to connect [ErrorCode=" + connectionResult.getErrorCode() + "]: Another attempt will be made later.";
          failTask(new PmaGmsError(message));
          return;
        }
      }
  
      /* Try to connect to FusedLocationProviderApi to get periodic updates. */
      // Passing the main Looper means LocalLocationCallback runs on the main thread, outside
      // mLock.
      final PendingResult pendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(
        mGoogleApiClient,    // the google api client with location api
        mLocationRequest,    // the FusedLocationRequest for periodic location updates
        mLocalLocationCallback, // the LocalLocationCallback instance to listen for new locations
        Looper.getMainLooper()  // the Looper on which the callback is invoked
      );
  
      // Waits at most 10,000 ms for the registration result. A result that is not successful,
      // including a timed-out wait, fails the task and leaves mIsLocationTrackingActive false.
      final Status status = (Status) pendingResult.await(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
      if (!status.isSuccess()) {
        final String message = "Could not connect to FusedLocationApi: [ErrorCode=" + status.getStatusCode() + "] " + status.getStatusMessage();
        failTask(new PmaGmsError(message));
        return;
      }
  
      // Set only on confirmed registration, so the flag matches what the location API actually
      // holds.
      mIsLocationTrackingActive = true;
  
    }
  }
  
  private class StopLocationTrackingTask extends ModuleTask<Void> {
  
    public StopLocationTrackingTask(ModuleManager moduleManager) {
      super(moduleManager);
    }
  
    @Override
    protected void onExecute(ModuleManager moduleManager) {
      // Stopping when nothing is registered cancels rather than fails, so a suspension before any
      // start does no harm.
      if (!mIsLocationTrackingActive) {
        cancelTask("Location tracking is already inactive.");
        return;
      }
  
      /* Try to disconnect from FusedLocationProviderApi to stop periodic updates. */
      if (!mGoogleApiClient.isConnected()) {
        // Removal needs a connected client, so a suspended or disconnected client is reconnected
        // first, blocking the calling thread.
        final ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(); // this requires a background-thread
        if (!connectionResult.isSuccess()) {
          final String message = "GoogleApiClient failed to connect [ErrorCode=" + connectionResult.getErrorCode() + "]: Another attempt will be made later.";
          failTask(new PmaGmsError(message));
          return;
        }
      }
  
      // Passes the same callback instance that was registered, which is how the location API
      // identifies which updates to remove.
      final PendingResult pendingResult = LocationServices.FusedLocationApi.removeLocationUpdates(
        mGoogleApiClient,               // the google api client with location api
        mLocalLocationCallback // the locationCallback to remove
      );
  
      final Status status = (Status) pendingResult.await(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
      if (!status.isSuccess()) {
        final String message = "Could not connect to FusedLocationApi: [ErrorCode=" + status.getStatusCode() + "] " + status.getStatusMessage();
        failTask(new PmaGmsError(message));
        return;
      }
  
      // Cleared only after removal succeeds. If removal fails, the next stop attempt still sees
      // the tracking as active.
      mIsLocationTrackingActive = false;
    }
  }
  
  
  /* ============================================================================================== */
  /*                                      Location Tracking                                         */
  /* ============================================================================================== */
  
  private void startLocationTracking(Callback callback) {
    new StartLocationTrackingTask(this).withLock(mLock).execute(callback);
  }
  
  private void stopLocationTracking(Callback callback) {
    new StopLocationTrackingTask(this).withLock(mLock).execute(callback);
  }
  
  private boolean setLocationTrackingEnabled(boolean value) {
    getLocationStateDao().setLocationEnabled(value);
    // The value is set on the DAO first and upsert persists it. The return value is the upsert
    // result, which both enable and disable tasks branch on.
    boolean success = getLocationStateDao().upsert();
    if (success) {
      Logger.i(TAG, (value ? "Enabled" : "Disabled") + " location tracking.");
    } else {
      Logger.e(TAG, "Could not " + (value ? "enable" : "disable") + " location tracking.");
    }
    return success;
  }
  
  private boolean hasLocationSignificantlyChanged(Location newLocation){
    // With no previous fix, every location counts as significant.
    if(mLatestLocation == null) {
      return true;
    } else {
      // The comparison is strict. For example, a move of 150 m returns false, exactly 200 m
      // returns false, and 250 m returns true.
      return (LOCATION_SIGNIFICANT_CHANGE_THRESHOLD < mLatestLocation.distanceTo(newLocation));
    }
  }
  
  private void sendLocationToServer(Location location) {
    // Runs without mLock and does not retry. Success and failure are only logged, so a lost send
    // is not resent.
    new SendLocationTask(getController(), location).execute(new ResultCallback<Void>() {
      @Override
      public void onSuccess(Void value) {
        Logger.i(TAG, "Location was successfully sent to server.");
      }
  
      @Override
      public void onFailure(WelleVikError error) {
        Logger.log(TAG, "Sending location to server failed.", error);
      }
    });
  }
  
  private boolean hasLocationPermission() {
    Context applicationContext = getController().getApplicationContext();
  
    /* Check whether permission is available or not. */
    boolean hasAccessFineLocation = PermissionUtils.hasManifestPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
    // The runtime check runs only when the manifest declares the permission. Both checks must pass
    // for the method to return true.
    if (hasAccessFineLocation) {
      hasAccessFineLocation = PermissionUtils.hasRuntimePermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }
  
    return hasAccessFineLocation;
  }
  
  
  /* ============================================================================================== */
  /*                                      Local Callback Classes                                    */
  /* ============================================================================================== */
  
  private class LocalLocationCallback extends LocationCallback {
  
    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
      // Callbacks arriving after detach are ignored, because the controller and DAO are reached
      // through the attachment.
      if (!isAttached()) return;
      
      if (locationAvailability.isLocationAvailable()) {
        Logger.d(TAG, "Device location became available. Attempting to start location tracking ...");
        // Asks for a start each time location becomes available. If updates are already
        // registered, that task cancels itself.
        startLocationTracking(null);
      } else {
        Logger.d(TAG, "Device location became unavailable ...");
      }
    }
    
    @Override
    public void onLocationResult(LocationResult locationResult) {
      if (!isAttached()) return;
      
      // Only the last fix in the result is considered; earlier fixes in the same batch are
      // dropped.
      Location newLocation = locationResult.getLastLocation();
      
      /* Check if location has significantly changed. */
      if (!hasLocationSignificantlyChanged(newLocation)){
        // Filtered fixes leave mLatestLocation unchanged, so the next fix is still measured from
        // the last accepted position.
        return;
      }
      
      /* Log the new location. */
      addLocationLog(String.format(Locale.US, "Received new location [Lon=%.3f, Lat=%.3f].",
        newLocation.getLongitude(), newLocation.getLatitude()));
      
      /* Set the latest location. */
      mLatestLocation = newLocation; 
      
      /* Send location to server. */
      sendLocationToServer(newLocation);
      
      /* Call defined OnLocationChangedListener. */
      if (mOnLocationChangedListener != null) {
        // The listener is called on the main looper passed at registration, after the send has
        // been queued.
        mOnLocationChangedListener.onNewLocation(mLatestLocation);
      }
    }
  }
  
  private class LocalBootUpBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // After detach, the controller used below is not used.
      if (!isAttached()) return;
      
      Logger.d(TAG, "Received broadcast [Action=" + intent.getAction() + "].");
      
      // A null action is replaced with an empty string, so the equals check below cannot throw.
      final String action = (intent.getAction() != null) ? intent.getAction() : "";
      
      if (action.equals(BootUpBroadcastReceiver.ACTION_BOOT)) {
        final String message = "Updating/recreating Geofences after boot.";
        // Only writes a location log and a debug line; no other work is triggered on boot here.
        getController().getLogManager().addLocationLog(message);
        Logger.d(TAG, message);
  
      }
    }
  }
  
  
  /* ============================================================================================== */
  /*                                     Location Tracking API                                      */
  /* ============================================================================================== */
  
  @Override
  public void setOnLocationChangedListener(LocationManager.OnLocationChangedListener listener) {
    // Replaces any earlier listener; passing null removes it.
    this.mOnLocationChangedListener = listener;
  }
  
  /* ============================================================================================== */
  /*                                        Enable/Disable                                          */
  /* ============================================================================================== */
  
  /**
   * Tries to enable all required manifest-components (i.e. Services and BroadcastReceivers).
   */
  private void enableServicesAndReceivers() throws WelleVikError {
    final Context applicationContext = getController().getApplicationContext();
    
    /* BootUpReceiver: MUST be enabled/disabled at the same time. */
    final String bootUpReceiverClassName = BootUpBroadcastReceiver.class.getCanonicalName();
    // PackageUtils reports success as a boolean, and a false result becomes a WelleVikError below.
    boolean bootUpBroadcastReceiverEnabled = PackageUtils.enableReceiver(applicationContext, bootUpReceiverClassName);
    
    /* Validate manifest components. */
    if (!bootUpBroadcastReceiverEnabled) {
      throw new WelleVikError("Cannot enable [" + bootUpReceiverClassName + "].");
    }
  }
  
  /**
   * Failures are only logged, so onAttach continues to the tracking start even if the receiver
   * could not be enabled.
   */
  private void tryEnableServicesAndReceivers() {
    try {
      enableServicesAndReceivers();
    } catch (WelleVikError e) {
      Logger.log(TAG, e);
    }
  }
  
  /**
   * Tries to disable all manifest-components (i.e. Services and BroadcastReceivers).
   */
  private void disableServicesAndReceivers() throws WelleVikError {
    final Context applicationContext = getController().getApplicationContext();
    
    /* BootUpReceiver: MUST be enabled/disabled at the same time. */
    final String bootUpReceiverClassName = BootUpBroadcastReceiver.class.getCanonicalName();
    // This mirrors enableServicesAndReceivers for the same receiver class name.
    boolean bootUpBroadcastReceiverDisabled = PackageUtils.disableReceiver(applicationContext, bootUpReceiverClassName);
    
    /* Validate manifest components. */
    if (!bootUpBroadcastReceiverDisabled) {
      throw new WelleVikError("Cannot disable [" + bootUpReceiverClassName + "].");
    }
  }
  
  /**
   * Used by onDetach and DisableLocationTrackingTask. Errors are logged and never propagate to
   * their callers.
   */
  private void tryDisableServicesAndReceivers() {
    try {
      disableServicesAndReceivers();
    } catch (WelleVikError e) {
      Logger.log(TAG, e);
    }
  }
  
  /* ============================================================================================== */
  /*                                     Module convenience method                                  */
  /* ============================================================================================== */
  
  private DatabaseManager getDatabaseManager() {
    return getController().getDatabaseManager();
  }
  
  private LocationStateDao getLocationStateDao() {
    // Fetched from the controller on each call rather than cached, so a replaced database manager
    // is picked up.
    return getDatabaseManager().getLocationStateDao();
  }
  
  /**
   * Writes to the location log of the log manager and to Logger at info level.
   */
  private void addLocationLog(String message) {
    getController().getLogManager().addLocationLog(message);
    Logger.i(TAG, message);
  }
  
  private void addErrorLog(String message) {
    // Error messages go into the same location log as normal messages; only the Logger level
    // differs.
    getController().getLogManager().addLocationLog(message);
    Logger.e(TAG, message);
  }
  
  private void addErrorLog(String message, Throwable e) {
    getController().getLogManager().addLocationLog(message);
    // Same as the overload above, but the throwable is passed to Logger along with the message.
    Logger.log(TAG, message, e);
  }
  
}
