/*
 * Stores the watched appointments as one JSON array under a single preference key. Each change
 * reads the full list, edits it in memory and writes the whole array back, keyed by CSN, so a CSN
 * appears at most once after monitor. Reads always parse afresh, so callers get a new list they
 * may change without touching storage.
 */
package epic.mychart.android.library.location;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The appointments watched for the patient's arrival, kept on the device.
 */
public final class AppointmentArrivalMonitoringManager {
    private static final String KEY = "epic.mychart.android.library.location.AppointmentArrivalMonitoringManager#monitored";

    private AppointmentArrivalMonitoringManager() {
    }

    public static List<MonitoredForArrivalAppointment> getMonitoredAppointments(Context context) {
        // With nothing stored, the default "[]" parses to an empty list, never null.
        List<MonitoredForArrivalAppointment> appointments = new Gson().fromJson(PreferenceStore.getString(KEY, "[]"),
                new TypeToken<ArrayList<MonitoredForArrivalAppointment>>() { }.getType());
        return appointments;
    }

    public static MonitoredForArrivalAppointment find(String csn) {
        for (MonitoredForArrivalAppointment appointment : getMonitoredAppointments(null)) {
            // Returns the first entry with this CSN, or null when none is watched.
            if (appointment.getCsn().equals(csn)) {
                return appointment;
            }
        }
        return null;
    }

    /** Watches the appointment, in place of what was known of it before. */
    public static void monitor(MonitoredForArrivalAppointment appointment) {
        List<MonitoredForArrivalAppointment> appointments = getMonitoredAppointments(null);
        // Removing any entry with the same CSN first means a second monitor call for CSN "42"
        // replaces the old entry, now at the end of the list, instead of adding a duplicate.
        appointments.removeIf(known -> known.getCsn().equals(appointment.getCsn()));
        appointments.add(appointment);
        PreferenceStore.putString(KEY, new Gson().toJson(appointments));
    }

    public static void stopMonitoring(String csn) {
        List<MonitoredForArrivalAppointment> appointments = getMonitoredAppointments(null);
        // An unknown CSN leaves the list unchanged, though it is still written back.
        appointments.removeIf(known -> known.getCsn().equals(csn));
        PreferenceStore.putString(KEY, new Gson().toJson(appointments));
    }
}
