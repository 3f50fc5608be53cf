/*
 * Read-only view of a native location. Each getter calls native code through the inherited handle
 * every time it is called; nothing is cached in this class.
 */
package com.brabevel.core.positioning.model;

import com.brabevel.core.util.CppSharedPtr;

/**
 * A position the native core worked out from beacons or GPS, with how it was found.
 */
public class CalculatedLocation extends Location {

    public enum LocationType {
        UNKNOWN, INDOOR, OUTDOOR
    }

    public CalculatedLocation(CppSharedPtr cppPtr) {
        super(cppPtr);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public boolean isGpsValid() {
        return super.isGpsValid();
    }

    public LocationType getType() {
        // The native int indexes LocationType: 0 is UNKNOWN, 1 is INDOOR and 2 is OUTDOOR. Any
        // other value throws ArrayIndexOutOfBoundsException.
        return LocationType.values()[getType0(cppPtr)];
    }

    public float getAccuracy() {
        return getAccuracy0(cppPtr);
    }

    /** 0 while the position is current, 1 once it fades, 2 once it is lost. */
    public int getState() {
        return getState0(cppPtr);
    }

    private static native int getType0(CppSharedPtr location);

    private static native float getAccuracy0(CppSharedPtr location);

    private static native int getState0(CppSharedPtr location);
}
