/*
 * Wraps ConnectivityManager's default-network callback as a single on/off handler. At most one
 * callback is registered at a time.
 */
package com.brabevel

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/** Tells whether the device has a network, now and on each change. */
class RawNetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start(onChange: (isConnected: Boolean) -> Unit) {
        // Stopping first means a second start replaces the handler instead of adding another
        // callback.
        stop()
        callback = object : ConnectivityManager.NetworkCallback() {
            // The callbacks follow the default network, so onAvailable means true and onLost means
            // false.
            override fun onAvailable(network: Network) = onChange(true)
            override fun onLost(network: Network) = onChange(false)
        }.also { connectivityManager.registerDefaultNetworkCallback(it) }
    }

    fun stop() {
        // A stop without an earlier start does nothing.
        callback?.let { connectivityManager.unregisterNetworkCallback(it) }
        callback = null
    }
}
