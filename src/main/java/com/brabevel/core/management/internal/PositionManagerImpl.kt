/*
 * Wraps the native position manager. The current location is read on demand and wrapped anew each
 * time, while listener registration goes through NativeObject, narrowed to
 * PositionManager.Listener.
 */
package com.brabevel.core.management.internal

import com.brabevel.NativeObject
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PositionManager
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.util.CppSharedPtr

/**
 * The native positioning: it works out positions from the beacon and GPS data it is fed and
 * tells the listeners.
 */
internal class PositionManagerImpl(cppSharedPtr: CppSharedPtr) : NativeObject(cppSharedPtr), PositionManager {

    override fun addListener(listener: PositionManager.Listener) = addNativeListener(listener)

    override fun removeListener(listener: PositionManager.Listener) = removeNativeListener(listener)

    /**
     * A null native handle stays null; otherwise each call wraps the handle in a new
     * CalculatedLocation.
     */
    override fun getCurrentCalculatedLocation(): CalculatedLocation? =
        getCurrentCalculatedLocation0(nativeRef)?.let(::CalculatedLocation)

    /**
     * Registration hook from NativeObject; the cast throws ClassCastException for any other kind
     * of PTRListener.
     */
    override fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr =
        addListener0(ptr, listener as PositionManager.Listener)

    private external fun getCurrentCalculatedLocation0(nativeRef: CppSharedPtr): CppSharedPtr?

    private external fun addListener0(nativeRef: CppSharedPtr, listener: PositionManager.Listener): CppSharedPtr

    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
}
