package epic.mychart.android.library.appointments.ViewModels;

/**
 * The last row of the past visits, once all pages are shown.
 */
public class PastAppointmentsFooterViewModel implements AppointmentItemViewModel {
}
