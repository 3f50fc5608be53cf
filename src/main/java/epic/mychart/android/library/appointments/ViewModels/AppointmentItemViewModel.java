package epic.mychart.android.library.appointments.ViewModels;

/**
 * A row of an appointments list section.
 */
public interface AppointmentItemViewModel {
}
