/*
 * Part of the stand-in for the positioning SDK's native library: the native methods of the
 * managers and feeds, as Robolectric shadows. Each one's native object is the native core.
 */
package stub.multiplatform;

import com.brabevel.core.management.DataManager;
import com.brabevel.core.management.GeofenceManager;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.venue.VenueFacilityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public final class ShadowManagers {
    private ShadowManagers() {
    }

    private static Core core(CppSharedPtr ptr) {
        return NativeHeap.get(ptr);
    }

    @Implements(className = "com.brabevel.core.util.CppSharedPtrReference$Cleaner")
    public static class ShadowCleaner {
        @Implementation
        protected static void deleteCppPtr0(long nativePtr) {
            NativeHeap.delete(nativePtr);
        }
    }

    @Implements(com.brabevel.core.venue.VenueFacilityManagerImpl.class)
    public static class ShadowVenueFacilityManagerImpl {
        @Implementation
        protected CppSharedPtr getFacilityFromInternalIdentifier0(CppSharedPtr core, int id) {
            return NativeHeap.wrap(core(core).content().facility(id));
        }

        @Implementation
        protected CppSharedPtr getFacilityFromExternalIdentifier0(CppSharedPtr core, String id) {
            for (Content.VenueData venue : core(core).content().venues) {
                for (Content.FacilityData facility : venue.facilities) {
                    if (String.valueOf(facility.id).equals(id)) {
                        return NativeHeap.wrap(facility);
                    }
                }
            }
            return null;
        }

        @Implementation
        protected CppSharedPtr getVenueFromInternalIdentifier0(CppSharedPtr core, int id) {
            return NativeHeap.wrap(core(core).content().venue(id));
        }

        @Implementation
        protected CppSharedPtr getVenueFromExternalIdentifier0(CppSharedPtr core, String id) {
            for (Content.VenueData venue : core(core).content().venues) {
                if (venue.externalId.equals(id)) {
                    return NativeHeap.wrap(venue);
                }
            }
            return null;
        }

        @Implementation
        protected CppSharedPtr[] getMappedBeacons0(CppSharedPtr core, int venueId, int facilityId, int levelIndex) {
            final List<Content.BeaconData> beacons = new ArrayList<>();
            for (Content.BeaconData beacon : core(core).content().beacons) {
                if (beacon.level.facility.venue.id == venueId && beacon.level.facility.id == facilityId && beacon.level.index == levelIndex) {
                    beacons.add(beacon);
                }
            }
            return NativeHeap.wrapAll(beacons);
        }

        @Implementation
        protected CppSharedPtr[] getVenues0(CppSharedPtr core) {
            return NativeHeap.wrapAll(core(core).content().venues);
        }

        @Implementation
        protected CppSharedPtr addListener0(CppSharedPtr core, VenueFacilityManager.Listener listener) {
            core(core).venueListeners.add(listener);
            return NativeHeap.wrap(listener);
        }

        @Implementation
        protected void removeListener0(CppSharedPtr core, CppSharedPtr wrapper) {
            core(core).venueListeners.remove(NativeHeap.get(wrapper));
        }
    }

    @Implements(com.brabevel.core.wall.impl.WallManagerImpl.class)
    public static class ShadowWallManagerImpl {
        @Implementation
        protected boolean hasContentForVenue0(CppSharedPtr core, int venueId) {
            final Content.VenueData venue = core(core).content().venue(venueId);
            return venue != null && venue.hasWallContent;
        }
    }

    @Implements(com.brabevel.core.management.PoiManagerImpl.class)
    public static class ShadowPoiManagerImpl {
        @Implementation
        protected CppSharedPtr[] getPois0(CppSharedPtr core, int venueId) {
            final List<Content.PoiData> pois = new ArrayList<>();
            for (Content.PoiData poi : core(core).content().pois) {
                if (poi.level.facility.venue.id == venueId) {
                    pois.add(poi);
                }
            }
            return NativeHeap.wrapAll(pois);
        }
    }

    @Implements(com.brabevel.core.management.DataManagerImpl.class)
    public static class ShadowDataManagerImpl {
        @Implementation
        protected void loadDataForVenue0(CppSharedPtr core, int venueId) {
            core(core).loadDataForVenue(venueId);
        }

        @Implementation
        protected boolean isVenueContentReady0(CppSharedPtr core, int venueId) {
            return core(core).content().venue(venueId) != null;
        }

        @Implementation
        protected CppSharedPtr addListener0(CppSharedPtr core, DataManager.Listener listener) {
            core(core).addDataListener(listener);
            return NativeHeap.wrap(listener);
        }

        @Implementation
        protected void removeListener0(CppSharedPtr core, CppSharedPtr wrapper) {
            core(core).dataListeners.remove(NativeHeap.<DataManager.Listener>get(wrapper));
        }
    }

    @Implements(com.brabevel.core.management.internal.PositionManagerImpl.class)
    public static class ShadowPositionManagerImpl {
        @Implementation
        protected CppSharedPtr getCurrentCalculatedLocation0(CppSharedPtr core) {
            return NativeHeap.wrap(core(core).location);
        }

        @Implementation
        protected CppSharedPtr addListener0(CppSharedPtr core, PositionManager.Listener listener) {
            core(core).positionListeners.add(listener);
            return NativeHeap.wrap(listener);
        }

        @Implementation
        protected void removeListener0(CppSharedPtr core, CppSharedPtr wrapper) {
            core(core).positionListeners.remove(NativeHeap.<PositionManager.Listener>get(wrapper));
        }
    }

    @Implements(com.brabevel.core.management.internal.GeofenceManagerImpl.class)
    public static class ShadowGeofenceManagerImpl {
        @Implementation
        protected CppSharedPtr addListener0(CppSharedPtr core, GeofenceManager.Listener listener) {
            core(core).geofenceListeners.add(listener);
            return NativeHeap.wrap(listener);
        }

        @Implementation
        protected void removeListener0(CppSharedPtr core, CppSharedPtr wrapper) {
            core(core).geofenceListeners.remove(NativeHeap.<GeofenceManager.Listener>get(wrapper));
        }
    }

    @Implements(com.brabevel.core.db.InternalKeyValueStore.class)
    public static class ShadowInternalKeyValueStore {
        @Implementation
        protected void putInt0(CppSharedPtr core, String key, int value) {
            core(core).keyValues.put(key, value);
        }

        @Implementation
        protected void putBoolean0(CppSharedPtr core, String key, boolean value) {
            core(core).keyValues.put(key, value);
        }
    }

    @Implements(com.brabevel.core.positioning.internal.LocationDataSupplierImpl.class)
    public static class ShadowLocationDataSupplierImpl {
        @Implementation
        protected void processBeaconData0(CppSharedPtr core, String uuid, int major, int minor, int rssi, long timestamp) {
            core(core).processBeacon(uuid, major, minor, rssi);
        }

        @Implementation
        protected void processLocation0(CppSharedPtr core, double latitude, double longitude, float accuracy, long timestamp) {
            core(core).processLocation(latitude, longitude, accuracy);
        }
    }

    /** Motion readings would steady the position between beacon readings; this stand-in uses none. */
    @Implements(com.brabevel.core.sensor.SensorDataSupplierImpl.class)
    public static class ShadowSensorDataSupplierImpl {
        @Implementation
        protected void processSensorData0(CppSharedPtr core, float[] acceleration, float[] rotationRate, float[] magnetic, float[] rotationVector) {
        }
    }

    @Implements(com.brabevel.core.connectivity.PTRConnectivityCoordinator.class)
    public static class ShadowPTRConnectivityCoordinator {
        @Implementation
        protected void setNetworkAvailable0(CppSharedPtr core, boolean isAvailable) {
            core(core).networkAvailable = isAvailable;
        }
    }
}
