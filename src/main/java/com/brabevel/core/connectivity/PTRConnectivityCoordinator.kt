/*
 * Forwards each network on/off change from the monitor to the native core.
 */
package com.brabevel.core.connectivity

import com.brabevel.RawNetworkMonitor
import com.brabevel.core.util.CppSharedPtr

/** Tells the native core when the device goes on or off line. */
internal class PTRConnectivityCoordinator(private val nativeRef: CppSharedPtr, private val monitor: RawNetworkMonitor) {

    /**
     * The monitor stops any earlier callback first, so calling start again does not register a
     * second one.
     */
    fun start() = monitor.start { setNetworkAvailable0(nativeRef, it) }

    fun stop() = monitor.stop()

    private external fun setNetworkAvailable0(nativeRef: CppSharedPtr, isAvailable: Boolean)
}
