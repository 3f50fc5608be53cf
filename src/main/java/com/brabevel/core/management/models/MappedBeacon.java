/*
 * Wraps a native beacon handle and reads UUID, major and minor from native code on each call. It
 * does not override equals, so two wrappers of the same beacon are not equal.
 */
package com.brabevel.core.management.models;

import com.brabevel.core.util.CppSharedPtr;

/**
 * A beacon placed on the map of a level.
 */
public class MappedBeacon {
    private final CppSharedPtr cppSharedPtr;

    public MappedBeacon(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    public String getUuid() {
        return getUuid0(cppSharedPtr);
    }

    public int getMajor() {
        return getMajor0(cppSharedPtr);
    }

    public int getMinor() {
        return getMinor0(cppSharedPtr);
    }

    private static native String getUuid0(CppSharedPtr beacon);

    private static native int getMajor0(CppSharedPtr beacon);

    private static native int getMinor0(CppSharedPtr beacon);
}
