/*
 * Lets an appointments list hand any row model to a row view through a single setter.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;

/**
 * A view of a row of an appointments list section; a row of a kind it does not show is ignored.
 */
public interface OfferView {
    void setViewModel(AppointmentItemViewModel viewModel);
}
