package com.wellevik;

/**
 * This interface defines the methods that must be implemented by every sub-module manager, such as
 * {@link com.wellevik.database.DatabaseManager}, {@link com.wellevik.DeviceManager},
 * {@link com.wellevik.LogManager}, {@link com.wellevik.ChannelManager},
 * {@link com.wellevik.TagManager}, {@link com.wellevik.network.NetworkManager},
 * {@link com.wellevik.push.PushNotificationManager} and {@link com.wellevik.location.LocationManager}.
 */
public interface ModuleManager {

    /**
     * A method called by {@link com.wellevik.WelleVikController} when attaching a manager.
     *
     * @param controller the controller used for initialising managers.
     */
    void onAttach(WelleVikController controller);

    /**
     * A method called by {@link com.wellevik.WelleVikController} when detaching a manager.
     *
     * @param controller the controller used for un-initialising managers.
     */
    void onDetach(WelleVikController controller);

    /**
     * Get the controller associated with this manager.
     *
     * @return a link to the controller associated with this manager.
     */
    WelleVikController getController();

    /**
     * Check to see if this manager is attached to the controller.
     *
     * @return True if this manager is attached. False otherwise.
     */
    boolean isAttached();

}
