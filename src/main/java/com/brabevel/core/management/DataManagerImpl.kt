/*
 * Forwards each call to a native function keyed by the venue's internal identifier, and registers
 * listeners through NativeObject's native listener handling.
 */
package com.brabevel.core.management

import com.brabevel.NativeObject
import com.brabevel.core.management.models.Venue
import com.brabevel.core.util.CppSharedPtr

/**
 * Loads venue content in the native core; its progress reaches the listeners from there. A
 * listener added once content is ready is told so at once.
 */
internal class DataManagerImpl(cppSharedPtr: CppSharedPtr) : NativeObject(cppSharedPtr), DataManager {

    override fun addListener(listener: DataManager.Listener) = addNativeListener(listener)

    override fun removeListener(listener: DataManager.Listener) = removeNativeListener(listener)

    /**
     * Only the venue's internal identifier is passed, so any Venue wrapper with the same
     * identifier loads the same content.
     */
    override fun loadDataForVenue(venue: Venue) = loadDataForVenue0(nativeRef, venue.internalIdentifier)

    override fun isVenueContentReady(venue: Venue, isOnline: Boolean): Boolean =
        isVenueContentReady0(nativeRef, venue.internalIdentifier)

    /**
     * Overrides NativeObject's registration hook and narrows the listener to DataManager.Listener
     * for the native call, so a PTRListener of any other kind fails here with ClassCastException.
     */
    override fun addListener(ptr: CppSharedPtr, listener: PTRListener): CppSharedPtr =
        addListener0(ptr, listener as DataManager.Listener)

    private external fun loadDataForVenue0(nativeRef: CppSharedPtr, venueInternalIdentifier: Int)

    private external fun isVenueContentReady0(nativeRef: CppSharedPtr, venueInternalIdentifier: Int): Boolean

    private external fun addListener0(nativeRef: CppSharedPtr, listener: DataManager.Listener): CppSharedPtr

    /**
     * NativeObject's removal hook, implemented in native code.
     */
    override external fun removeListener0(nativeRef: CppSharedPtr, listenerWrapper: CppSharedPtr)
}
