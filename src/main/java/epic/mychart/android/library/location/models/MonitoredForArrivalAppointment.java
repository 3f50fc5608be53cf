package epic.mychart.android.library.location.models;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.AppointmentLocationManager;

/**
 * An appointment of the patient at the index whose arrival may be watched for: it is while
 * arrival tracking is on and the appointment can be checked in to on arrival.
 */
public class MonitoredForArrivalAppointment {
    private final Appointment appointment;
    private final int patientIndex;

    public MonitoredForArrivalAppointment(Appointment appointment, int patientIndex) {
        this.appointment = appointment;
        this.patientIndex = patientIndex;
    }

    public boolean isNotMonitored() {
        return !AppointmentLocationManager.isTracking() || appointment.isCancelled() || appointment.isCompleted();
    }

    public int getPatientIndex() {
        return patientIndex;
    }
}
