/*
 * Part of the stand-in for the positioning SDK's native library: the native methods of the
 * models (venue, facility, level, beacon, point, location), as Robolectric shadows.
 */
package stub.multiplatform;

import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

public final class ShadowModels {
    private ShadowModels() {
    }

    @Implements(com.brabevel.core.management.models.Venue.class)
    public static class ShadowVenue {
        @Implementation
        protected static int getInternalIdentifier0(CppSharedPtr venue) {
            return NativeHeap.<Content.VenueData>get(venue).id;
        }

        @Implementation
        protected static String getExternalIdentifier0(CppSharedPtr venue) {
            return NativeHeap.<Content.VenueData>get(venue).externalId;
        }

        @Implementation
        protected static String getTitle0(CppSharedPtr venue) {
            return NativeHeap.<Content.VenueData>get(venue).title;
        }

        @Implementation
        protected static CppSharedPtr[] getFacilities0(CppSharedPtr venue) {
            return NativeHeap.wrapAll(NativeHeap.<Content.VenueData>get(venue).facilities);
        }
    }

    @Implements(com.brabevel.core.management.models.Facility.class)
    public static class ShadowFacility {
        @Implementation
        protected static int getInternalIdentifier0(CppSharedPtr facility) {
            return NativeHeap.<Content.FacilityData>get(facility).id;
        }

        @Implementation
        protected static String getTitle0(CppSharedPtr facility) {
            return NativeHeap.<Content.FacilityData>get(facility).title;
        }

        @Implementation
        protected static CppSharedPtr[] getLevels0(CppSharedPtr facility) {
            return NativeHeap.wrapAll(NativeHeap.<Content.FacilityData>get(facility).levels);
        }

        @Implementation
        protected static CppSharedPtr getVenue0(CppSharedPtr facility) {
            return NativeHeap.wrap(NativeHeap.<Content.FacilityData>get(facility).venue);
        }
    }

    @Implements(com.brabevel.core.management.models.Level.class)
    public static class ShadowLevel {
        @Implementation
        protected static int getIndex0(CppSharedPtr level) {
            return NativeHeap.<Content.LevelData>get(level).index;
        }

        @Implementation
        protected static String getTitle0(CppSharedPtr level) {
            return NativeHeap.<Content.LevelData>get(level).title;
        }

        @Implementation
        protected static CppSharedPtr getFacility0(CppSharedPtr level) {
            return NativeHeap.wrap(NativeHeap.<Content.LevelData>get(level).facility);
        }
    }

    @Implements(com.brabevel.core.management.models.MappedBeacon.class)
    public static class ShadowMappedBeacon {
        @Implementation
        protected static String getUuid0(CppSharedPtr beacon) {
            return NativeHeap.<Content.BeaconData>get(beacon).uuid;
        }

        @Implementation
        protected static int getMajor0(CppSharedPtr beacon) {
            return NativeHeap.<Content.BeaconData>get(beacon).major;
        }

        @Implementation
        protected static int getMinor0(CppSharedPtr beacon) {
            return NativeHeap.<Content.BeaconData>get(beacon).minor;
        }
    }

    @Implements(com.brabevel.core.dataaccess.models.poi.Poi.class)
    public static class ShadowPoi {
        private static Content.PoiData poi(CppSharedPtr ptr) {
            return NativeHeap.get(ptr);
        }

        @Implementation
        protected static String getId0(CppSharedPtr poi) {
            return poi(poi).id;
        }

        @Implementation
        protected static String getName0(CppSharedPtr poi) {
            return poi(poi).name;
        }

        @Implementation
        protected static String getDescription0(CppSharedPtr poi) {
            return poi(poi).description;
        }

        @Implementation
        protected static String getType0(CppSharedPtr poi) {
            return poi(poi).type;
        }

        @Implementation
        protected static String[] getKeywords0(CppSharedPtr poi) {
            return poi(poi).keywords.clone();
        }

        @Implementation
        protected static boolean isPortal0(CppSharedPtr poi) {
            return poi(poi).portal;
        }

        @Implementation
        protected static Map<String, Object> getExtraData0(CppSharedPtr poi) {
            return new HashMap<>(poi(poi).extraData);
        }

        @Implementation
        protected static CppSharedPtr getLevel0(CppSharedPtr poi) {
            return NativeHeap.wrap(poi(poi).level);
        }

        @Implementation
        protected static float getX0(CppSharedPtr poi) {
            return poi(poi).x;
        }

        @Implementation
        protected static float getY0(CppSharedPtr poi) {
            return poi(poi).y;
        }

        @Implementation
        protected static double getLatitude0(CppSharedPtr poi) {
            return poi(poi).level.facility.latitudeAt(poi(poi).y);
        }

        @Implementation
        protected static double getLongitude0(CppSharedPtr poi) {
            return poi(poi).level.facility.longitudeAt(poi(poi).x);
        }
    }

    @Implements(com.brabevel.core.positioning.model.Location.class)
    public static class ShadowLocation {
        private static LocationData at(CppSharedPtr ptr) {
            return NativeHeap.get(ptr);
        }

        @Implementation
        protected float getX0(CppSharedPtr location) {
            return at(location).x;
        }

        @Implementation
        protected float getY0(CppSharedPtr location) {
            return at(location).y;
        }

        @Implementation
        protected double getLatitude0(CppSharedPtr location) {
            return at(location).latitude;
        }

        @Implementation
        protected double getLongitude0(CppSharedPtr location) {
            return at(location).longitude;
        }

        /** On a floor of a facility of a venue. */
        @Implementation
        protected boolean isValid0(CppSharedPtr location) {
            return at(location).level != null;
        }

        @Implementation
        protected boolean isGpsValid0(CppSharedPtr location) {
            return at(location).hasCoordinates();
        }

        @Implementation
        protected boolean isValidExceptVenueFacility0(CppSharedPtr location) {
            return at(location).level != null || at(location).hasCoordinates();
        }

        @Implementation
        protected boolean isValidExceptVenue0(CppSharedPtr location) {
            return at(location).level != null;
        }

        @Implementation
        protected CppSharedPtr getVenue0(CppSharedPtr location) {
            return at(location).level == null ? null : NativeHeap.wrap(at(location).level.facility.venue);
        }

        @Implementation
        protected CppSharedPtr getFacility0(CppSharedPtr location) {
            return at(location).level == null ? null : NativeHeap.wrap(at(location).level.facility);
        }

        @Implementation
        protected CppSharedPtr getLevel0(CppSharedPtr location) {
            return NativeHeap.wrap(at(location).level);
        }

        @Implementation
        protected static CppSharedPtr createLocation0(float x, float y, double latitude, double longitude,
                                                      CppSharedPtr venue, CppSharedPtr facility, CppSharedPtr level) {
            final LocationData location = new LocationData();
            location.x = x;
            location.y = y;
            location.latitude = latitude;
            location.longitude = longitude;
            location.level = NativeHeap.get(level);
            return NativeHeap.wrap(location);
        }
    }

    @Implements(com.brabevel.core.positioning.model.CalculatedLocation.class)
    public static class ShadowCalculatedLocation extends ShadowLocation {
        @Implementation
        protected static int getType0(CppSharedPtr location) {
            return NativeHeap.<LocationData>get(location).type;
        }

        @Implementation
        protected static float getAccuracy0(CppSharedPtr location) {
            return NativeHeap.<LocationData>get(location).accuracy;
        }

        @Implementation
        protected static int getState0(CppSharedPtr location) {
            return NativeHeap.<LocationData>get(location).state;
        }
    }
}
