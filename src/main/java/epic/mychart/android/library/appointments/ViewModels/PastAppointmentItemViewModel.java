/*
 * Pairs a past visit with the section's listener. Of the listener's four callbacks, this row calls
 * only onAppointmentTapped, from onTapped, passing its own visit.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The row of a past visit; its taps go to the section.
 */
public class PastAppointmentItemViewModel implements AppointmentItemViewModel {
    public interface Listener {
        void onAppointmentSelected(Appointment appointment);

        void onPastSectionTapped();

        void onAppointmentDetails(Appointment appointment);

        void onAppointmentTapped(Appointment appointment);
    }

    private final Appointment appointment;
    /**
     * Fixed at construction; every tap on this row goes to it.
     */
    private final Listener listener;

    public PastAppointmentItemViewModel(Appointment appointment, Listener listener) {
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
