/*
 * Adds a typed ConfirmationViewModel reference to FutureDetailItemView. The reference is kept when
 * setViewModel receives that type, and it is released after the base class releases its own model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.ConfirmationViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;

/**
 * ConfirmationDetailView displays a detail item backed by a ConfirmationViewModel.
 */
public class ConfirmationDetailView extends FutureDetailItemView {
    private ConfirmationViewModel confirmationViewModel;

    public ConfirmationDetailView(Context context) {
        super(context);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void releaseViewModel() {
        // The base release runs first, and then the confirmation model is released if one was
        // stored.
        super.releaseViewModel();

        if (confirmationViewModel != null) {
            confirmationViewModel.release();
        }
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver viewModel) {
        super.setViewModel(viewModel);
        // Only a ConfirmationViewModel replaces the stored reference. Any other type leaves the
        // earlier one in place, and a later release will still release it.
        if (viewModel instanceof ConfirmationViewModel) {
            this.confirmationViewModel = (ConfirmationViewModel) viewModel;
        }
    }
}
