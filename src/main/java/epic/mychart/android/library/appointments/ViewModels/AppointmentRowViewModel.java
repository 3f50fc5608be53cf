/*
 * Carries one visit, fixed at construction, to identify which row changed.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A visit's row whose content changed.
 */
public class AppointmentRowViewModel {
    public final Appointment appointment;

    public AppointmentRowViewModel(Appointment appointment) {
        this.appointment = appointment;
    }
}
