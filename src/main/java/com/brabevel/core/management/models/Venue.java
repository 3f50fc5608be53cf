/*
 * Wraps a native venue handle and reads its title, identifiers and facilities through native calls
 * on each access. Equality and hash use only the internal identifier, so two wrappers for the same
 * venue match, for example as HashMap keys, whatever their external identifier.
 */
package com.brabevel.core.management.models;

import com.brabevel.core.util.CppSharedPtr;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue (a campus, for example) with its facilities, read from the native venue content.
 */
public class Venue {
    private final CppSharedPtr cppSharedPtr;

    public Venue(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    public CppSharedPtr getCppSharedPtr() {
        return cppSharedPtr;
    }

    public int getInternalIdentifier() {
        return getInternalIdentifier0(cppSharedPtr);
    }

    /**
     * A String from native code that takes no part in equality or hashing.
     */
    public String getExternalIdentifier() {
        return getExternalIdentifier0(cppSharedPtr);
    }

    public String getTitle() {
        return getTitle0(cppSharedPtr);
    }

    /**
     * Builds a new list of new Facility wrappers on each call.
     */
    public List<Facility> getFacilities() {
        final List<Facility> facilities = new ArrayList<>();
        for (CppSharedPtr facility : getFacilities0(cppSharedPtr)) {
            facilities.add(new Facility(facility));
        }
        return facilities;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Venue && ((Venue) other).getInternalIdentifier() == getInternalIdentifier();
    }

    @Override
    public int hashCode() {
        return getInternalIdentifier();
    }

    @Override
    public String toString() {
        // For identifier 3 this gives something like "Venue 3 Campus".
        return "Venue " + getInternalIdentifier() + " " + getTitle();
    }

    private static native int getInternalIdentifier0(CppSharedPtr venue);

    private static native String getExternalIdentifier0(CppSharedPtr venue);

    private static native String getTitle0(CppSharedPtr venue);

    private static native CppSharedPtr[] getFacilities0(CppSharedPtr venue);
}
