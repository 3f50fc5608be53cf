/*
 * Keeps one process-wide configuration in a static field. It starts with beacons off until apply
 * replaces it, and every later getCurrent returns the configuration applied last.
 */
package epic.mychart.android.library.tracking;

/**
 * Whether the organization tracks where the user is (with Bluetooth beacons) in its buildings.
 */
public class TrackingConfig {
    private static TrackingConfig sCurrent = new TrackingConfig(false);
    private final boolean usingBluetoothBeacons;

    public TrackingConfig(boolean usingBluetoothBeacons) {
        this.usingBluetoothBeacons = usingBluetoothBeacons;
    }

    /** Makes the signed-in organization's configuration the current one. */
    public static void apply(TrackingConfig config) {
        // Replaces the shared instance for all callers. Nothing here resets it, so it stays until
        // the next apply.
        sCurrent = config;
    }

    public static TrackingConfig getCurrent() {
        return sCurrent;
    }

    public boolean isUsingBluetoothBeacons() {
        return usingBluetoothBeacons;
    }
}
