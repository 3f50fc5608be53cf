/*
 * Pairs a visit to come with the section's listener. The listener declares cancel, check-in,
 * reschedule and details callbacks, but this row calls only onAppointmentTapped, from onTapped,
 * passing its own visit. Both references are fixed at construction.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;

/**
 * The row of a visit to come; its taps and actions go to the section.
 */
public class UpcomingAppointmentItemViewModel implements AppointmentItemViewModel {
    public interface Listener {
        void onAppointmentCancelled(Appointment appointment, AppointmentService.AppointmentCancellationType cancellationType);

        void onAppointmentTapped(Appointment appointment);

        void onAppointmentCheckIn(Appointment appointment);

        void onAppointmentReschedule(Appointment appointment);

        void onAppointmentDetails(Appointment appointment);
    }

    private final Appointment appointment;
    /**
     * Every tap on this row goes to this listener with the row's own appointment.
     */
    private final Listener listener;

    public UpcomingAppointmentItemViewModel(Appointment appointment, Listener listener) {
        this.appointment = appointment;
        this.listener = listener;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public void onTapped() {
        listener.onAppointmentTapped(appointment);
    }
}
