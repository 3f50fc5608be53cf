/*
 * Part of the stand-in for the positioning SDK's native library: a location, as its Location and
 * CalculatedLocation objects read it.
 */
package stub.multiplatform;

final class LocationData extends Content.Placed {
    static final int UNKNOWN = 0, INDOOR = 1, OUTDOOR = 2;

    double latitude, longitude;
    int type = UNKNOWN;
    float accuracy;
    int state;

    /** The location at x, y of the level, with its coordinates on earth. */
    static LocationData on(Content.LevelData level, float x, float y) {
        final LocationData location = new LocationData();
        location.level = level;
        location.x = x;
        location.y = y;
        location.latitude = level.facility.latitudeAt(y);
        location.longitude = level.facility.longitudeAt(x);
        return location;
    }

    boolean hasCoordinates() {
        return latitude != 0 || longitude != 0;
    }
}
