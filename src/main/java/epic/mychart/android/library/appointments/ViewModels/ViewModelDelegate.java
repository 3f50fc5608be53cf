package epic.mychart.android.library.appointments.ViewModels;

/**
 * Marker interface for {@link AppointmentSectionViewModel} delegates.
 */
public interface ViewModelDelegate {
}
