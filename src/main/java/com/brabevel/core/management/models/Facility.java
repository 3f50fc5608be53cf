/*
 * Thin wrapper over a native facility handle in which every getter calls native code and nothing
 * is cached. Identity is the native internal identifier, so separate wrappers of the same facility
 * are equal and hash alike, and Level.equals and hashCode rely on that.
 */
package com.brabevel.core.management.models;

import com.brabevel.core.util.CppSharedPtr;

import java.util.ArrayList;
import java.util.List;

/**
 * A building of a venue, with its levels.
 */
public class Facility {
    private final CppSharedPtr cppSharedPtr;

    public Facility(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    public CppSharedPtr getCppSharedPtr() {
        return cppSharedPtr;
    }

    public int getInternalIdentifier() {
        return getInternalIdentifier0(cppSharedPtr);
    }

    public String getDisplayableTitle() {
        return getTitle0(cppSharedPtr);
    }

    /**
     * Builds a new list of new Level wrappers on each call, so changing the list does not touch
     * native data.
     */
    public List<Level> getLevels() {
        final List<Level> levels = new ArrayList<>();
        for (CppSharedPtr level : getLevels0(cppSharedPtr)) {
            levels.add(new Level(level));
        }
        return levels;
    }

    public Venue getVenue() {
        // A null native venue becomes null instead of a wrapper.
        final CppSharedPtr venue = getVenue0(cppSharedPtr);
        return venue == null ? null : new Venue(venue);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Facility && ((Facility) other).getInternalIdentifier() == getInternalIdentifier();
    }

    @Override
    public int hashCode() {
        return getInternalIdentifier();
    }

    @Override
    public String toString() {
        // For identifier 7 this gives something like "Facility 7 North Wing".
        return "Facility " + getInternalIdentifier() + " " + getDisplayableTitle();
    }

    private static native int getInternalIdentifier0(CppSharedPtr facility);

    private static native String getTitle0(CppSharedPtr facility);

    private static native CppSharedPtr[] getLevels0(CppSharedPtr facility);

    private static native CppSharedPtr getVenue0(CppSharedPtr facility);
}
