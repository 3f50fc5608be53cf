/*
 * Wraps the native geofence manager. Listeners go through NativeObject's native registration,
 * narrowed to GeofenceManager.Listener, and construction reads the global configuration's geofence
 * section to log whether POI triggers are on.
 */
package com.brabevel.core.management.internal

import android.content.Context
import com.brabevel.NativeObject
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.GeofenceManager
import com.brabevel.core.management.PTRListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr

/**
 * The native geofencing: as positions come in, it tells the listeners of facilities and geofences
 * entered and left.
 */
internal class GeofenceManagerImpl(cppSharedPtr: CppSharedPtr, context: Context, configurationManager: ConfigurationManager) :
    NativeObject(cppSharedPtr), GeofenceManager {

    init {
        // The configuration is read once at construction, so later runtime updates are not logged
        // here.
        val configuration = configurationManager.globalConfiguration.geofenceManagerConfiguration
        Plog.v("Geofencing for ${context.packageName}, POI triggers enabled: ${configuration.isPoiTriggersEnabled}")
    }

    override fun addListener(listener: GeofenceManager.Listener) = addNativeListener(listener)

    override fun removeListener(listener: GeofenceManager.Listener) = removeNativeListener(listener)

    /**
     * Overrides NativeObject's registration hook; a PTRListener of another kind fails the cast
     * with ClassCastException.
     */
    override fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr =
        addListener0(ptr, listener as GeofenceManager.Listener)

    private external fun addListener0(nativeRef: CppSharedPtr, listener: GeofenceManager.Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
}
