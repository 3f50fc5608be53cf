/*
 * Holds the current patient's index in a static field shared across the process. The value is -1
 * until setPatientIndex is first called.
 */
package epic.mychart.android.library.webapp;

import android.content.Context;

/**
 * The patient the MyChart web pages show: the index of the current patient.
 */
public final class WebAppContext {
    /**
     * Because the field is static, it goes back to -1 only when the process restarts.
     */
    private static int sPatientIndex = -1;

    private WebAppContext() {
    }

    public static void setPatientIndex(Context context, int patientIndex) {
        sPatientIndex = patientIndex;
    }

    public static int getPatientIndex() {
        return sPatientIndex;
    }
}
