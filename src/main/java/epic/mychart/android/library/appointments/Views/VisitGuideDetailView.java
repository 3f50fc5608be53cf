package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideViewModel;

/**
 * A class which represents the visit guide for a particular appointment.
 */
public class VisitGuideDetailView extends FutureDetailItemView implements SectionView {
    /**
     * Detail item for a visit guide. It keeps a typed reference to a VisitGuideViewModel so
     * releaseViewModel can release it. The base class receives every observer first; only this
     * class keeps the visit guide reference.
     */
    public VisitGuideDetailView(Context context) {
        super(context);
    }

    @Override
    protected void releaseViewModel() {
        // Releases only the stored visit guide view model; nothing happens if none was set.
        if (viewModel != null) {
            viewModel.release();
        }
    }

    private VisitGuideViewModel viewModel;

    /**
     * Sets this View's rendering logic to the given ViewModel.
     */
    @Override
    public void setViewModel(UpcomingAppointmentsObserver viewModel) {
        // The base class gets the observer whatever its type. If the new observer is not a
        // VisitGuideViewModel, the reference from an earlier call is kept.
        super.setViewModel(viewModel);
        if (viewModel instanceof VisitGuideViewModel) {
            this.viewModel = (VisitGuideViewModel) viewModel;
        }
    }

    public VisitGuideDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitGuideDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
