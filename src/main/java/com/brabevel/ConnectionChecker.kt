/*
 * Answers two connectivity questions synchronously: whether the active network is connected, and
 * which HTTP proxy the JVM properties name.
 */
package com.brabevel

import android.content.Context
import android.net.ConnectivityManager

object ConnectionChecker {
    @JvmStatic
    fun isConnected(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** The proxy the system is set to use, as host:port, or null when there is none. */
    @JvmStatic
    fun getProxyUrl(context: Context): String? {
        val host = System.getProperty("http.proxyHost")
        if (host.isNullOrEmpty()) return null
        // If the port property is not set, port 80 is used; a host of "proxy" with no port gives
        // "proxy:80".
        return "$host:${System.getProperty("http.proxyPort") ?: "80"}"
    }
}
