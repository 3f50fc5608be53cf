package epic.mychart.android.library.appointments.ViewModels;

/**
 * Observer for section changes and appointment row updates.
 */
public interface UpcomingAppointmentsObserver {
    /**
     * @param changeSummary the change that was applied
     */
    void onChanged(Object changeSummary);

    /**
     * @param appointmentViewModel the appointment row view model to update
     */
    void updateAppointment(AppointmentRowViewModel appointmentViewModel);
}
