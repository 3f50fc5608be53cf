/*
 * Wraps native configuration handles in Configuration objects, building a new wrapper on every
 * call rather than caching one. A runtime update goes to the native side first, and listeners are
 * notified only after that native call has returned.
 */
package com.brabevel.core.management

import com.brabevel.core.configuration.Configuration
import com.brabevel.core.configuration.MutableConfiguration
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * The native configuration: the global one from the venue content, with runtime changes applied
 * over it, and each facility's own.
 */
internal class ConfigurationManagerImpl(private val nativeRef: CppSharedPtr) :
    PTRAdvertiserImpl<ConfigurationManager.Listener>(), ConfigurationManager {

    override fun getGlobalConfiguration(): Configuration = Configuration(getGlobalConfiguration0(nativeRef))

    /**
     * A null native handle stays null; any other handle is wrapped in a new Configuration.
     */
    override fun getConfiguration(facilityInternalIdentifier: Int): Configuration? =
        getFacilityConfiguration0(nativeRef, facilityInternalIdentifier)?.let(::Configuration)

    /** Applies the keys set on [configuration], then tells the listeners. */
    override fun updateRuntimeConfiguration(configuration: MutableConfiguration) {
        updateRuntimeConfiguration0(nativeRef, configuration.cppSharedPtr)
        advertise { it.onConfigurationUpdate() }
    }

    private external fun getGlobalConfiguration0(nativeRef: CppSharedPtr): CppSharedPtr

    private external fun getFacilityConfiguration0(nativeRef: CppSharedPtr, facilityInternalIdentifier: Int): CppSharedPtr?

    private external fun updateRuntimeConfiguration0(nativeRef: CppSharedPtr, configuration: CppSharedPtr)
}
