/*
 * Part of the stand-in for the positioning SDK's native library: the venue content, read from
 * the content.json of the PointrContent zip that Pointr.with copies into the app's files.
 */
package stub.multiplatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

final class Content {
    final List<VenueData> venues = new ArrayList<>();
    final List<PoiData> pois = new ArrayList<>();
    final List<NodeData> nodes = new ArrayList<>();
    final List<BeaconData> beacons = new ArrayList<>();
    final List<GeofenceData> geofences = new ArrayList<>();
    final Map<String, Map<String, Object>> configuration = new HashMap<>();

    static final class VenueData {
        int id;
        String externalId;
        String title;
        boolean hasWallContent;
        final List<FacilityData> facilities = new ArrayList<>();
    }

    static final class FacilityData {
        int id;
        String title;
        VenueData venue;
        final Map<String, Map<String, Object>> configuration = new HashMap<>();
        final List<LevelData> levels = new ArrayList<>();
        double latitudeTopLeft, longitudeTopLeft, longitudeTopRight, latitudeBottomLeft;

        /** Width and height in metres. */
        double width() {
            return (longitudeTopRight - longitudeTopLeft) * 111320 * Math.cos(Math.toRadians(latitudeTopLeft));
        }

        double height() {
            return (latitudeTopLeft - latitudeBottomLeft) * 110574;
        }

        double latitudeAt(double y) {
            return latitudeTopLeft - y * (latitudeTopLeft - latitudeBottomLeft);
        }

        double longitudeAt(double x) {
            return longitudeTopLeft + x * (longitudeTopRight - longitudeTopLeft);
        }

        boolean contains(double latitude, double longitude) {
            return latitude <= latitudeTopLeft && latitude >= latitudeBottomLeft
                    && longitude >= longitudeTopLeft && longitude <= longitudeTopRight;
        }
    }

    static final class LevelData {
        int index;
        String title;
        FacilityData facility;
    }

    /** Something placed on a level at x, y (fractions of the facility's width and height). */
    static class Placed {
        LevelData level;
        float x, y;

        double distanceTo(Placed other) {
            final FacilityData facility = level.facility;
            return Math.hypot((other.x - x) * facility.width(), (other.y - y) * facility.height());
        }
    }

    static final class PoiData extends Placed {
        String id, name, description, type;
        String[] keywords;
        boolean portal;
        final Map<String, Object> extraData = new LinkedHashMap<>();
    }

    static final class NodeData extends Placed {
        String id;
        String type;
        final List<NodeData> neighbours = new ArrayList<>();
    }

    static final class BeaconData extends Placed {
        String uuid;
        int major, minor;
    }

    static final class GeofenceData extends Placed {
        String title, message;
        double radius;
    }

    static Content empty() {
        return new Content();
    }

    /** The content of the zip; an empty content when the file is missing or unreadable. */
    static Content read(File zip) {
        try (ZipFile file = new ZipFile(zip); InputStream input = file.getInputStream(file.getEntry("content.json"))) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return parse(new JSONObject(bytes.toString("UTF-8")));
        } catch (IOException | JSONException | NullPointerException e) {
            android.util.Log.w("multiplatform", "No venue content in " + zip + ": " + e);
            return empty();
        }
    }

    private static Content parse(JSONObject json) throws JSONException {
        final Content content = new Content();
        readSections(json.getJSONObject("configuration"), content.configuration);
        final JSONArray venues = json.getJSONArray("venues");
        for (int i = 0; i < venues.length(); i++) {
            final JSONObject v = venues.getJSONObject(i);
            final VenueData venue = new VenueData();
            venue.id = v.getInt("id");
            venue.externalId = v.getString("externalId");
            venue.title = v.getString("title");
            venue.hasWallContent = v.optJSONArray("wallContent") != null && v.getJSONArray("wallContent").length() > 0;
            final JSONArray facilities = v.getJSONArray("facilities");
            for (int j = 0; j < facilities.length(); j++) {
                final JSONObject f = facilities.getJSONObject(j);
                final FacilityData facility = new FacilityData();
                facility.id = f.getInt("id");
                facility.title = f.getString("title");
                facility.venue = venue;
                readSections(f.getJSONObject("configuration"), facility.configuration);
                final Map<String, Object> corners = facility.configuration.get("facilityConfiguration");
                facility.latitudeTopLeft = ((Number) corners.get("latitudeTopLeft")).doubleValue();
                facility.longitudeTopLeft = ((Number) corners.get("longitudeTopLeft")).doubleValue();
                facility.longitudeTopRight = ((Number) corners.get("longitudeTopRight")).doubleValue();
                facility.latitudeBottomLeft = ((Number) corners.get("latitudeBottomLeft")).doubleValue();
                final JSONArray levels = f.getJSONArray("levels");
                for (int k = 0; k < levels.length(); k++) {
                    final LevelData level = new LevelData();
                    level.index = levels.getJSONObject(k).getInt("index");
                    level.title = levels.getJSONObject(k).getString("title");
                    level.facility = facility;
                    facility.levels.add(level);
                }
                venue.facilities.add(facility);
            }
            content.venues.add(venue);
        }
        final JSONArray pois = json.getJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            final JSONObject p = pois.getJSONObject(i);
            final PoiData poi = content.place(new PoiData(), p);
            poi.id = p.getString("id");
            poi.name = p.getString("name");
            poi.description = p.optString("description", "");
            poi.type = p.getString("type");
            poi.portal = p.optBoolean("portal");
            final JSONArray keywords = p.optJSONArray("keywords");
            poi.keywords = new String[keywords == null ? 0 : keywords.length()];
            for (int k = 0; k < poi.keywords.length; k++) {
                poi.keywords[k] = keywords.getString(k);
            }
            final JSONObject extra = p.optJSONObject("extraData");
            for (Iterator<String> keys = extra == null ? null : extra.keys(); keys != null && keys.hasNext(); ) {
                final String key = keys.next();
                poi.extraData.put(key, extra.get(key));
            }
            content.pois.add(poi);
        }
        final Map<String, NodeData> nodesById = new HashMap<>();
        final JSONArray nodes = json.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            final JSONObject n = nodes.getJSONObject(i);
            final NodeData node = content.place(new NodeData(), n);
            node.id = n.getString("id");
            node.type = n.optString("type", "Regular");
            nodesById.put(node.id, node);
            content.nodes.add(node);
        }
        final JSONArray edges = json.getJSONArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            final NodeData a = nodesById.get(edges.getJSONArray(i).getString(0));
            final NodeData b = nodesById.get(edges.getJSONArray(i).getString(1));
            a.neighbours.add(b);
            b.neighbours.add(a);
        }
        final JSONArray beacons = json.getJSONArray("beacons");
        for (int i = 0; i < beacons.length(); i++) {
            final JSONObject b = beacons.getJSONObject(i);
            final BeaconData beacon = content.place(new BeaconData(), b);
            beacon.uuid = b.getString("uuid");
            beacon.major = b.getInt("major");
            beacon.minor = b.getInt("minor");
            content.beacons.add(beacon);
        }
        final JSONArray geofences = json.getJSONArray("geofences");
        for (int i = 0; i < geofences.length(); i++) {
            final JSONObject g = geofences.getJSONObject(i);
            final GeofenceData geofence = content.place(new GeofenceData(), g);
            geofence.title = g.getString("title");
            geofence.message = g.getString("message");
            geofence.radius = g.getDouble("radius");
            content.geofences.add(geofence);
        }
        return content;
    }

    private <T extends Placed> T place(T placed, JSONObject json) throws JSONException {
        placed.level = level(json.getInt("facility"), json.getInt("level"));
        placed.x = (float) json.getDouble("x");
        placed.y = (float) json.getDouble("y");
        return placed;
    }

    private static void readSections(JSONObject json, Map<String, Map<String, Object>> sections) throws JSONException {
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            final String name = names.next();
            final Map<String, Object> section = new HashMap<>();
            final JSONObject values = json.getJSONObject(name);
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                section.put(key, values.get(key));
            }
            sections.put(name, section);
        }
    }

    VenueData venue(int id) {
        for (VenueData venue : venues) {
            if (venue.id == id) {
                return venue;
            }
        }
        return null;
    }

    FacilityData facility(int id) {
        for (VenueData venue : venues) {
            for (FacilityData facility : venue.facilities) {
                if (facility.id == id) {
                    return facility;
                }
            }
        }
        return null;
    }

    LevelData level(int facilityId, int index) {
        final FacilityData facility = facility(facilityId);
        if (facility != null) {
            for (LevelData level : facility.levels) {
                if (level.index == index) {
                    return level;
                }
            }
        }
        return null;
    }

    PoiData poi(String id) {
        for (PoiData poi : pois) {
            if (poi.id.equals(id)) {
                return poi;
            }
        }
        return null;
    }
}
