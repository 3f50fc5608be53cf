/*
 * Views implementing this take an UpcomingAppointmentsObserver as their view model.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;

public interface SectionView {
    void setViewModel(UpcomingAppointmentsObserver viewModel);
}
