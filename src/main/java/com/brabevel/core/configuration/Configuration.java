/*
 * Gives typed views over a native configuration. Each getter asks the native side for a named
 * section and wraps that section's pointer in its matching ConfigurationSection subclass. The
 * section names here must match the native ones. MutableConfiguration builds on this with a native
 * configuration of its own.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * A native configuration: the global one, or a facility's own.
 */
public class Configuration {
    /**
     * This native pointer is shared by every section taken from this configuration.
     */
    private final CppSharedPtr cppSharedPtr;

    public Configuration(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    public CppSharedPtr getCppSharedPtr() {
        return cppSharedPtr;
    }

    protected CppSharedPtr getSection(String name) {
        // The native side is asked again on each call, so every getter below returns a new wrapper
        // object.
        return getSection0(cppSharedPtr, name);
    }

    public PositionManagerConfiguration getPositionManagerConfiguration() {
        // Subclasses can override this getter with a narrower return type, as MutableConfiguration
        // does.
        return new PositionManagerConfiguration(getSection("positionManagerConfiguration"));
    }

    public GeofenceManagerConfiguration getGeofenceManagerConfiguration() {
        return new GeofenceManagerConfiguration(getSection("geofenceManagerConfiguration"));
    }

    public InteractionManagerConfiguration getInteractionManagerConfiguration() {
        return new InteractionManagerConfiguration(getSection("interactionManagerConfiguration"));
    }

    public SdkConfiguration getSdkConfiguration() {
        return new SdkConfiguration(getSection("sdkConfiguration"));
    }

    public UserInterfaceConfiguration getUserInterfaceConfiguration() {
        return new UserInterfaceConfiguration(getSection("userInterfaceConfiguration"));
    }

    public FacilityConfiguration getFacilityConfiguration() {
        return new FacilityConfiguration(getSection("facilityConfiguration"));
    }

    /**
     * This is static and takes the configuration pointer explicitly; the Java object holds no
     * other native state.
     */
    private static native CppSharedPtr getSection0(CppSharedPtr configuration, String name);
}
