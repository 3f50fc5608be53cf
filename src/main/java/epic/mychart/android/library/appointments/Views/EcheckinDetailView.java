/*
 * An eCheckin detail item that keeps a typed EcheckinDetailViewModel next to the base
 * FutureDetailItemView model so the two are released together. The typed setter passes its model
 * to the general one, so the reference is stored in one place only.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;

/**
 * A view designed to show details related to the eCheckin process.
 */
public class EcheckinDetailView extends FutureDetailItemView {

    public EcheckinDetailView(Context context) {
        super(context);
    }

    public EcheckinDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcheckinDetailView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private EcheckinDetailViewModel echeckinViewModel;

    @Override
    protected void releaseViewModel() {
        // The base release runs first, and then the eCheckin model is released if one was stored.
        super.releaseViewModel();

        if (echeckinViewModel != null) {
            echeckinViewModel.release();
        }
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver observer) {
        super.setViewModel(observer);
        // Only an EcheckinDetailViewModel replaces the stored reference, and other types keep the
        // earlier one.
        if (observer instanceof EcheckinDetailViewModel) {
            echeckinViewModel = (EcheckinDetailViewModel) observer;
        }
    }

    public void setViewModel(EcheckinDetailViewModel viewModel) {
        // The cast selects the general overload. Without it, this call would resolve to itself and
        // recurse.
        setViewModel((UpcomingAppointmentsObserver) viewModel);
    }
}
