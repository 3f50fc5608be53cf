/*
 * Wraps a native point of interest. Most getters call a static native function with the stored
 * pointer on every use, so little is cached on the Java side. The extra data is the exception: it
 * is copied once into a Java map that callers can then change. The level, facility and venue are
 * walked through their parents, and any null ends the chain.
 */
package com.brabevel.core.dataaccess.models.poi;

import com.brabevel.core.R;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.util.CppSharedPtr;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A point of interest of the venue content. Its extra data is read once and can then be added to.
 */
public class Poi implements MapDrawable {
    private final CppSharedPtr cppSharedPtr;
    /**
     * Null until the first getExtraData call; after that the same map is returned, and changes to
     * it stay on the Java side and are never sent to native.
     */
    private Map<String, Object> extraData;

    public Poi(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    public String getId() {
        return getId0(cppSharedPtr);
    }

    @Override
    public String getIdentifier() {
        // The map drawing id is the same as the POI id.
        return getId();
    }

    public String getName() {
        return getName0(cppSharedPtr);
    }

    public String getDescription() {
        return getDescription0(cppSharedPtr);
    }

    public String getType() {
        return getType0(cppSharedPtr);
    }

    public Collection<String> getKeywords() {
        // Arrays.asList gives a fixed-size view: set works, but add and remove throw.
        return Arrays.asList(getKeywords0(cppSharedPtr));
    }

    public boolean isPortal() {
        return isPortal0(cppSharedPtr);
    }

    /**
     * Being synchronized, two threads on first use still build only one map.
     */
    public synchronized Map<String, Object> getExtraData() {
        if (extraData == null) {
            // The native result is copied, so later edits do not touch that native result.
            extraData = new HashMap<>(getExtraData0(cppSharedPtr));
        }
        return extraData;
    }

    public Level getLevel() {
        final CppSharedPtr level = getLevel0(cppSharedPtr);
        // A null level pointer gives null instead of a Level around null.
        return level == null ? null : new Level(level);
    }

    public Facility getFacility() {
        final Level level = getLevel();
        // Each call below builds a new Level, and the chain stops at the first null.
        return level == null ? null : level.getFacility();
    }

    public Venue getVenue() {
        final Facility facility = getFacility();
        return facility == null ? null : facility.getVenue();
    }

    @Override
    public float getX() {
        return getX0(cppSharedPtr);
    }

    @Override
    public float getY() {
        return getY0(cppSharedPtr);
    }

    public double getLatitude() {
        return getLatitude0(cppSharedPtr);
    }

    public double getLongitude() {
        return getLongitude0(cppSharedPtr);
    }

    public int getDefaultPoiImage() {
        // The same generic drawable is returned for every POI.
        return R.drawable.icon_generic;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id decides equality, and it is fetched from native each time, so two Poi
        // objects over different pointers with the same id are equal.
        return other instanceof Poi && ((Poi) other).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        // Kept in step with equals, this hashes the id alone.
        return getId().hashCode();
    }

    @Override
    public String toString() {
        // This calls native twice, once for the id and once for the name.
        return "Poi " + getId() + " " + getName();
    }

    private static native String getId0(CppSharedPtr poi);

    private static native String getName0(CppSharedPtr poi);

    private static native String getDescription0(CppSharedPtr poi);

    private static native String getType0(CppSharedPtr poi);

    private static native String[] getKeywords0(CppSharedPtr poi);

    private static native boolean isPortal0(CppSharedPtr poi);

    /**
     * The native side builds a Java Map; getExtraData copies it into a HashMap.
     */
    private static native Map<String, Object> getExtraData0(CppSharedPtr poi);

    private static native CppSharedPtr getLevel0(CppSharedPtr poi);

    private static native float getX0(CppSharedPtr poi);

    private static native float getY0(CppSharedPtr poi);

    private static native double getLatitude0(CppSharedPtr poi);

    private static native double getLongitude0(CppSharedPtr poi);
}
