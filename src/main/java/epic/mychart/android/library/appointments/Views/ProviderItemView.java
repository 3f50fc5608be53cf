/*
 * Views implementing this take a PastAppointmentsObserver as their view model.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsObserver;

public interface ProviderItemView {
    void setViewModel(PastAppointmentsObserver observer);
}
