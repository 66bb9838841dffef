package gr.melmeria.melmeriaApp.notifications

import android.content.Context
import android.preference.PreferenceManager

import com.wellevik.WelleVik

/**
 * Joins the app to the push SDK.
 */
object PushManager {

    /**
     * Initialises the SDK with the app's keys (the strings app_push_id and app_push_client_id)
     * and turns push on unless the user turned it off (NBApplication then disables it).
     */
    fun init(context: Context) {
        val resources = context.resources
        val applicationKey = resources.getString(resources.getIdentifier("app_push_id", "string", context.packageName))
        val limitedApiKey = resources.getString(resources.getIdentifier("app_push_client_id", "string", context.packageName))
        WelleVik.initialize(context, applicationKey, limitedApiKey)
        val receivePush = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receivePush", true)
        if (WelleVik.isInitialized() && receivePush) WelleVik.getPushNotificationManager().enablePushNotificationsWithProjectId()
    }

    /**
     * Asks the SDK for a token with the project id of the manifest's meta-data, and sends it;
     * initialises the SDK first when it is not yet.
     */
    fun enablePushNotifications(context: Context) {
        if (WelleVik.isInitialized()) WelleVik.getPushNotificationManager().enablePushNotificationsWithProjectId()
        else init(context)
    }

    /**
     * Has the SDK delete the token; nothing to do while the SDK is not initialised.
     */
    fun disablePushNotifications() {
        if (WelleVik.isInitialized()) WelleVik.getPushNotificationManager().disablePushNotifications()
    }
}
