/*
 * Asks the system ConnectivityManager afresh on each call whether the currently active network is
 * connected.
 */
package gr.melmeria.melmeriaApp.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device is online, to choose between the error and the network error texts.
 */
class NetworkConnectionMonitor(private val context: Context) {

    fun hasConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active, and the comparison with true turns
        // that null into false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
