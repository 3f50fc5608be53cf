/*
 * Keeps a map from Java listeners to the native wrappers that were returned when they were added.
 * Subclasses supply the two native calls, and the synchronized helpers keep the map and the native
 * registrations in step.
 */
package com.brabevel

import com.brabevel.core.management.PTRListener
import com.brabevel.core.util.CppSharedPtr

/**
 * A Kotlin view of a native object. Listeners are handed to the native object, which returns a
 * wrapper that is handed back to remove them.
 */
abstract class NativeObject(@JvmField protected val nativeRef: CppSharedPtr) {
    /**
     * Keyed by the listener's equals and hashCode; each wrapper is needed later to remove its
     * listener.
     */
    private val wrappers = HashMap<PTRListener, CppSharedPtr>()

    protected abstract fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr

    protected abstract fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)

    /** A listener that is already registered is not registered again. */
    @Synchronized
    protected fun addNativeListener(listener: PTRListener) {
        // The check and the native add run under the same lock, so two threads cannot register one
        // listener twice.
        if (!wrappers.containsKey(listener)) wrappers[listener] = addListener(nativeRef, listener)
    }

    @Synchronized
    protected fun removeNativeListener(listener: PTRListener) {
        // Removing a listener that was never added finds no wrapper and makes no native call.
        wrappers.remove(listener)?.let { removeListener0(nativeRef, it) }
    }
}
