package epic.mychart.android.library.location;

import epic.mychart.android.library.utilities.PreferenceStore;

/**
 * Whether the patient's arrival at their appointments is being watched for (the On My Way page
 * turns it off when it closes).
 */
public final class AppointmentLocationManager {
    private static final String KEY_TRACKING = "epic.mychart.android.library.location.AppointmentLocationManager#KEY_TRACKING";

    private AppointmentLocationManager() {
    }

    public static void setTracking(boolean tracking) {
        PreferenceStore.putBoolean(KEY_TRACKING, tracking);
    }

    public static boolean isTracking() {
        return PreferenceStore.getBoolean(KEY_TRACKING, false);
    }
}
