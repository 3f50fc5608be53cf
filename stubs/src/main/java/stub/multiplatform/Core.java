/*
 * Part of the stand-in for the positioning SDK's native library: the native Pointr object. It
 * reads the venue content, checks the licence key (refusing every key, as no licence server can
 * be reached here), works out positions from beacon readings and GPS fixes, tells the listeners,
 * and keeps the path sessions up to date. Venue content and positions are served only while the
 * SDK runs: a test puts it there through the SDK's own state callback.
 */
package stub.multiplatform;

import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent;
import com.brabevel.core.management.DataManager;
import com.brabevel.core.management.GeofenceManager;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.PointrEnvironment;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.positioning.model.CalculatedLocation;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Core {
    private static final int STATE_OFF = 0, STATE_CONFIGURING = 1, STATE_VALIDATING = 2, STATE_FAILED_VALIDATION = -1;

    private final Pointr pointr;
    private final Content content;
    final Map<String, Map<String, Object>> globalConfiguration = new ConcurrentHashMap<>();
    final Map<String, Object> keyValues = new ConcurrentHashMap<>();
    final List<DataManager.Listener> dataListeners = new CopyOnWriteArrayList<>();
    final List<PositionManager.Listener> positionListeners = new CopyOnWriteArrayList<>();
    final List<GeofenceManager.Listener> geofenceListeners = new CopyOnWriteArrayList<>();
    final List<Object> venueListeners = new CopyOnWriteArrayList<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Set<Content.GeofenceData> insideGeofences = new HashSet<>();
    private Content.FacilityData insideFacility;
    volatile LocationData location;
    private volatile long lastBeaconTime;
    volatile boolean networkAvailable;
    volatile String proxyUrl;
    private final String licenseKey;

    Core(Pointr pointr, Object params) {
        this.pointr = pointr;
        final String baseDir = field(params, "baseDir");
        final PointrEnvironment environment = field(params, "environment");
        final Map<PointrEnvironment, String> keys = field(params, "licenseKeyMap");
        licenseKey = keys == null ? null : keys.get(environment);
        File zip = new File(baseDir, "PointrContent-" + environment.name().toLowerCase() + ".zip");
        if (environment == PointrEnvironment.PROD || !zip.exists()) {
            zip = new File(baseDir, "PointrContent.zip");
        }
        content = Content.read(zip);
        for (Map.Entry<String, Map<String, Object>> section : content.configuration.entrySet()) {
            globalConfiguration.put(section.getKey(), new ConcurrentHashMap<>(section.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object object, String name) {
        try {
            final Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Configures, then validates the licence key, which no key passes here. */
    void start() {
        setState(STATE_CONFIGURING);
        setState(STATE_VALIDATING);
        if (!isLicenseValid(licenseKey)) {
            android.util.Log.w("multiplatform", "Licence key refused");
            setState(STATE_FAILED_VALIDATION);
        }
    }

    void stop() {
        setState(STATE_OFF);
    }

    /** The licence server can't be reached from here, so the stand-in refuses every key. */
    private static boolean isLicenseValid(String key) {
        return false;
    }

    /** Calls Pointr's setState(int), as the native library does. */
    private void setState(int state) {
        try {
            final Method setState = Pointr.class.getDeclaredMethod("setState", int.class);
            setState.setAccessible(true);
            setState.invoke(pointr, state);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean running() {
        return pointr.getState() == Pointr.State.RUNNING;
    }

    /** The venue content while the SDK runs; nothing otherwise. */
    Content content() {
        return running() ? content : Content.empty();
    }

    // --- data

    void addDataListener(DataManager.Listener listener) {
        dataListeners.add(listener);
        for (Content.VenueData venue : content().venues) {
            listener.onDataManagerReadyForVenue(new Venue(NativeHeap.wrap(venue)));
        }
    }

    void loadDataForVenue(int venueId) {
        final Content.VenueData data = content().venue(venueId);
        if (data == null) {
            return;
        }
        final Venue venue = new Venue(NativeHeap.wrap(data));
        final List<com.brabevel.core.management.models.ErrorMessage> noErrors = Collections.emptyList();
        for (DataManager.Listener listener : dataListeners) {
            listener.onDataManagerStartDataManagementForVenue(venue, networkAvailable);
            for (DataType type : DataType.values()) {
                listener.onDataManagerBeginProcessingDataForVenue(venue, type, networkAvailable);
                listener.onDataManagerEndProcessingDataForVenue(venue, type, true, networkAvailable, noErrors);
            }
            listener.onDataManagerCompleteAllForVenue(venue, true, networkAvailable, noErrors);
            listener.onDataManagerReadyForVenue(venue);
        }
    }

    // --- positioning

    /**
     * A GPS fix: outdoors, on the default floor of the facility it falls in, if any. Beacons are
     * trusted over GPS until none has been heard for the beacon silence time.
     */
    void processLocation(double latitude, double longitude, float accuracy) {
        final Object silence = globalConfiguration.get("positionManagerConfiguration").get("beaconSilenceTimeInSeconds");
        if (System.currentTimeMillis() - lastBeaconTime < (silence instanceof Number ? ((Number) silence).doubleValue() : 0) * 1000) {
            return;
        }
        if (!running()) {
            return;
        }
        LocationData location = new LocationData();
        for (Content.VenueData venue : content.venues) {
            for (Content.FacilityData facility : venue.facilities) {
                if (location.level == null && facility.contains(latitude, longitude) && !facility.levels.isEmpty()) {
                    Content.LevelData level = facility.levels.get(0);
                    for (Content.LevelData candidate : facility.levels) {
                        level = candidate.index == 1 ? candidate : level;
                    }
                    location = LocationData.on(level, (float) ((longitude - facility.longitudeTopLeft) / (facility.longitudeTopRight - facility.longitudeTopLeft)),
                            (float) ((facility.latitudeTopLeft - latitude) / (facility.latitudeTopLeft - facility.latitudeBottomLeft)));
                }
            }
        }
        location.latitude = latitude;
        location.longitude = longitude;
        location.type = LocationData.OUTDOOR;
        location.accuracy = accuracy;
        update(location);
    }

    /** A beacon reading: indoors, at the beacon, the nearer the stronger its signal. */
    void processBeacon(String uuid, int major, int minor, int rssi) {
        for (Content.BeaconData beacon : content().beacons) {
            if (beacon.uuid.equalsIgnoreCase(uuid) && beacon.major == major && beacon.minor == minor) {
                final LocationData location = LocationData.on(beacon.level, beacon.x, beacon.y);
                location.type = LocationData.INDOOR;
                location.accuracy = (float) Math.max(1, Math.pow(10, (-59 - rssi) / 20.0));
                lastBeaconTime = System.currentTimeMillis();
                update(location);
                return;
            }
        }
    }

    private synchronized void update(LocationData location) {
        final LocationData previous = this.location;
        this.location = location;
        final CalculatedLocation calculated = new CalculatedLocation(NativeHeap.wrap(location));
        for (PositionManager.Listener listener : positionListeners) {
            listener.onPositionManagerCalculatedLocation(calculated);
            if (location.level != null && (previous == null || previous.level != location.level)) {
                listener.onPositionManagerDetectedPositionLevelChange(new Level(NativeHeap.wrap(location.level)));
            }
        }
        checkGeofences(location);
        for (Session session : sessions) {
            session.update(location);
        }
    }

    private void checkGeofences(LocationData location) {
        final Content.FacilityData facility = location.level == null ? null : location.level.facility;
        if (facility != insideFacility) {
            for (GeofenceManager.Listener listener : geofenceListeners) {
                if (insideFacility != null) {
                    listener.onGeofenceManagerExitFacility(new Facility(NativeHeap.wrap(insideFacility)));
                }
                if (facility != null) {
                    listener.onGeofenceManagerEnterFacility(new Facility(NativeHeap.wrap(facility)));
                }
            }
            insideFacility = facility;
        }
        for (Content.GeofenceData geofence : content().geofences) {
            final boolean inside = geofence.level == location.level && geofence.distanceTo(location) <= geofence.radius;
            if (inside ? insideGeofences.add(geofence) : insideGeofences.remove(geofence)) {
                final GeofenceEvent event = new GeofenceEvent(geofence.title, geofence.message, inside ? 0 : 1);
                for (GeofenceManager.Listener listener : geofenceListeners) {
                    listener.onGeofenceManagerGeofenceTriggered(event);
                }
            }
        }
    }

    // --- paths

    /** A session to the nearest of the points, or null without a position on a floor or a known point. */
    Session startSession(String[] poiIds) {
        final LocationData from = location;
        final Map<String, Content.PoiData> destinations = new HashMap<>();
        for (String id : poiIds) {
            final Content.PoiData poi = content().poi(id);
            if (poi != null) {
                destinations.put(id, poi);
            }
        }
        if (from == null || from.level == null || destinations.isEmpty()) {
            return null;
        }
        final Session session = new Session(this, from, destinations.values());
        sessions.add(session);
        return session;
    }
}
