/*
 * Part of the stand-in for the positioning SDK's native library: Pointr's native methods, as
 * Robolectric shadows (robolectric.properties lists them). Every manager's native object is the
 * one native core.
 */
package stub.multiplatform;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.models.PointrParams;
import com.brabevel.core.util.CppSharedPtr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * A Robolectric shadow that keeps one Core per Pointr in NativeHeap; every manager getter hands
 * back that same pointer, so the other shadows resolve it to the Core.
 */
@Implements(Pointr.class)
public class ShadowPointr {
    @RealObject
    private Pointr pointr;

    @Implementation
    protected CppSharedPtr createCppPointrObject0(PointrParams params) {
        return NativeHeap.wrap(new Core(pointr, params));
    }

    @Implementation
    protected CppSharedPtr getFeatureAvailabilityCoordinator0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppConfigurationManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getAppStateCppManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppGeofenceManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppUserManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppDataManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppPathManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppPositionManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppVenueFacilityManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppInteractionManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppWallManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppLocationSharingManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppPoiManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppMapManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppGraphManager0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppARController0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppSensorDataSupplier0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppLocationDataSupplier0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppNetworkCoordinator0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected CppSharedPtr getCppInternalDataStorage0(CppSharedPtr core) {
        return core;
    }

    @Implementation
    protected void startCppPointr0(CppSharedPtr core) {
        NativeHeap.<Core>get(core).start();
    }

    @Implementation
    protected void stopCppPointr0(CppSharedPtr core) {
        NativeHeap.<Core>get(core).stop();
    }

    @Implementation
    protected void setNetworkProxy0(CppSharedPtr core, String proxyUrl) {
        NativeHeap.<Core>get(core).proxyUrl = proxyUrl;
    }

    /** Whether the content holds every floor asked for; the data types are all in the content. */
    @Implementation
    protected boolean waitUntil0(CppSharedPtr core, int[] floors, int[] dataTypes, double durationInSeconds) {
        // Returns at once without waiting, and never reads durationInSeconds or dataTypes; an
        // empty floors array gives true.
        final Content content = NativeHeap.<Core>get(core).content();
        for (int floor : floors) {
            boolean found = false;
            for (Content.VenueData venue : content.venues) {
                for (Content.FacilityData facility : venue.facilities) {
                    found |= content.level(facility.id, floor) != null;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
