/*
 * Extends FutureDetailItemView with a typed CopayDetailViewModel reference, which releaseViewModel
 * releases after the base model. Both setters pass the model to the base setViewModel and record
 * the copay model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;

public class CopayDetailView extends FutureDetailItemView {

    private CopayDetailViewModel copayViewModel;

    public CopayDetailView(Context context) {
        super(context);
    }

    public CopayDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopayDetailView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void releaseViewModel() {
        // The base release runs first, and then the copay model is released if one is held.
        super.releaseViewModel();

        if (copayViewModel != null) {
            copayViewModel.release();
        }
    }

    public void setCopayDetailViewModel(CopayDetailViewModel vm) {
        // Calls the base setter directly and skips the override below. The next line then stores
        // vm without any check, even when it is null.
        super.setViewModel((UpcomingAppointmentsObserver) vm);
        copayViewModel = vm;
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver viewModel) {
        super.setViewModel(viewModel);
        // Through the general setter, the copay reference changes only for a CopayDetailViewModel,
        // and other types keep the previous one.
        if (viewModel instanceof CopayDetailViewModel) {
            copayViewModel = (CopayDetailViewModel) viewModel;
        }
    }
}
