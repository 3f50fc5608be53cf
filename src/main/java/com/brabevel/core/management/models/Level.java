/*
 * Wraps a native level handle and reads its index, title and facility through native calls each
 * time. Equality and hash combine the index with the facility's internal identifier: index 2 in
 * facility 7 hashes to 31 × 7 + 2 = 219.
 */
package com.brabevel.core.management.models;

import com.brabevel.core.util.CppSharedPtr;

/**
 * A floor of a facility; its index orders the floors from the lowest.
 */
public class Level {
    private final CppSharedPtr cppSharedPtr;

    public Level(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    public CppSharedPtr getCppSharedPtr() {
        return cppSharedPtr;
    }

    public int getIndex() {
        return getIndex0(cppSharedPtr);
    }

    public String getDisplayableTitle() {
        return getTitle0(cppSharedPtr);
    }

    /**
     * A null native facility gives null instead of a wrapper.
     */
    public Facility getFacility() {
        final CppSharedPtr facility = getFacility0(cppSharedPtr);
        return facility == null ? null : new Facility(facility);
    }

    /**
     * Two levels are the same when they are the same floor of the same facility.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Level)) {
            return false;
        }
        final Level level = (Level) other;
        // The index is compared first, and the facilities are fetched and compared by identifier
        // only when the indexes match.
        return level.getIndex() == getIndex() && level.getFacility().equals(getFacility());
    }

    @Override
    public int hashCode() {
        return 31 * getFacility().hashCode() + getIndex();
    }

    @Override
    public String toString() {
        return "Level " + getIndex() + " " + getDisplayableTitle();
    }

    private static native int getIndex0(CppSharedPtr level);

    private static native String getTitle0(CppSharedPtr level);

    private static native CppSharedPtr getFacility0(CppSharedPtr level);
}
