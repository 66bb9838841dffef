/*
 * Application entry point that records itself in instance, creates the database and sets up push.
 * If the stored receivePush choice is false, push is turned off at start.
 */
package gr.melmeria.melmeriaApp

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.multidex.MultiDexApplication
import androidx.work.Configuration

import gr.melmeria.melmeriaApp.handlers.DataBaseHandler
import gr.melmeria.melmeriaApp.notifications.PushManager

class NBApplication : MultiDexApplication(), Configuration.Provider {
    private var appID: String? = null
    private var clientID: String? = null
    private var receiveValue: Boolean? = null
    var adtop: Int = 0
    var adbottom: Int = 0
    private lateinit var prefs: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        instance = this
        DataBaseHandler.getInstance(this).createDataBase()

        // getIdentifier returns 0 for a missing resource name, and getText(0) then throws, so both
        // string resources must exist.
        this.appID = resources.getText(resources.getIdentifier("app_push_id", "string", packageName)).toString()
        this.clientID = resources.getText(resources.getIdentifier("app_push_client_id", "string", packageName)).toString()

        // Set up push notifications.
        try {
            // Push setup failures are logged and do not stop the app's start.
            PushManager.init(applicationContext ?: instance ?: this)
        } catch (e: Exception) {
            e.printStackTrace();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Uses the same default-preferences key MainActivity writes. With its default of true,
        // nothing is disabled until the stored value is false.
        receiveValue = prefs.getBoolean("receivePush", true)
        if (receiveValue == false) {
            PushManager.disablePushNotifications()
        }

    }

    // WorkManager, which runs the push SDK's sync, starts on demand with this configuration; the
    // app's process (named after its package) is the one that runs the work.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().setDefaultProcessName(packageName).build()

    companion object {
        // Set in onCreate, and null before the application object is created.
        var instance: NBApplication? = null
            private set
    }
}
