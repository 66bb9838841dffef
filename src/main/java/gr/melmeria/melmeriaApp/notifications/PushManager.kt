/*
 * Sets up the push SDK and switches its token on or off. Each entry point checks whether the SDK
 * is initialised, so a call made before init, or after an init that failed, either initialises it
 * first or does nothing. The receivePush preference decides only whether init itself enables push;
 * enablePushNotifications enables it whatever that preference holds.
 */
package gr.melmeria.melmeriaApp.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager

import com.wellevik.Metadata
import com.wellevik.WelleVik
import com.wellevik.utils.PackageUtils
import gr.melmeria.melmeriaApp.R

/**
 * Joins the app to the push SDK.
 */
object PushManager {

    /**
     * Initialises the SDK with the app's keys (the strings app_push_id and app_push_client_id)
     * and turns push on unless the user turned it off (NBApplication then disables it). Creates
     * the channel that the manifest's meta-data names for the SDK's notifications.
     */
    fun init(context: Context) {
        // Notification channels exist only from Android O (API 26) on, so older devices skip this.
        // Creating a channel again with the same id does not duplicate it, so init can run more
        // than once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = PackageUtils.getStringMetadata(context, Metadata.NOTIFICATION_CHANNEL)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val resources = context.resources
        // getIdentifier looks each key up by name when the app runs. It returns 0 when the string
        // resource is missing, and getString then throws Resources.NotFoundException.
        val applicationKey = resources.getString(resources.getIdentifier("app_push_id", "string", context.packageName))
        val limitedApiKey = resources.getString(resources.getIdentifier("app_push_client_id", "string", context.packageName))
        WelleVik.initialize(context, applicationKey, limitedApiKey)
        // This is the same key as GlobalConstants.RECEIVEPUSH, and a value never stored counts as
        // on.
        val receivePush = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receivePush", true)
        if (WelleVik.isInitialized() && receivePush) WelleVik.getPushNotificationManager().enablePushNotificationsWithProjectId()
    }

    /**
     * Asks the SDK for a token with the project id of the manifest's meta-data, and sends it;
     * initialises the SDK first when it is not yet.
     */
    fun enablePushNotifications(context: Context) {
        // When init runs here and the preference is on, the enable below asks the SDK a second
        // time in the same call.
        if (!WelleVik.isInitialized()) init(context)
        if (WelleVik.isInitialized()) WelleVik.getPushNotificationManager().enablePushNotificationsWithProjectId()
    }

    /**
     * Has the SDK delete the token; nothing to do while the SDK is not initialised.
     */
    fun disablePushNotifications() {
        if (WelleVik.isInitialized()) WelleVik.getPushNotificationManager().disablePushNotifications()
    }
}
