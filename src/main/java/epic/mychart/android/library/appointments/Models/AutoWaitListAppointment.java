/*
 * Holds the id of an already scheduled visit that a wait list entry points to; the id is set once
 * and never changes.
 */
package epic.mychart.android.library.appointments.Models;

/**
 * The scheduled visit a wait list entry would move earlier.
 */
public class AutoWaitListAppointment {
    private final String appointmentId;

    public AutoWaitListAppointment(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    /** The CSN of the scheduled visit. */
    public String getAppointmentId() {
        return appointmentId;
    }
}
