/*
 * Holds one visit, fixed at construction, for a view that shows that visit's arrival barcode.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The visit whose arrival barcode is shown.
 */
public class BarcodeAppointmentViewModel {
    public final Appointment appointment;

    public BarcodeAppointmentViewModel(Appointment appointment) {
        this.appointment = appointment;
    }
}
