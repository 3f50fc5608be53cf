package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentEvents;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;

/**
 * The dialog fragment which lets a user start a copay workflow for an appointment
 */
public class CopayDetailDialogFragment extends AppointmentSelectionDialog<CopayDetailViewModel, CopayDetailSelectionViewModel> {
    /**
     * Provides callbacks for user events
     */
    public interface CopayWorkflowListener extends AppointmentSelectionDialog.DismissListener {
        /**
         * Called when a user selects a copay workflow from this view fragment.
         * @param appointment The appointment
         * @param workflow The workflow the user selected
         */
        void onCopayWorkflow(Appointment appointment, CopayDetailViewModel.CopayWorkflow workflow);
    }

    public CopayDetailDialogFragment() {
        super(new CopayDetailSelectionViewModel());
    }

    /**
     * Creates a new instance of this fragment
     * @param appointment The appointment to get copay details for
     * @param listener the instance to be notified of changes
     */
    public static CopayDetailDialogFragment newInstance(Appointment appointment, CopayWorkflowListener listener) {
        CopayDetailDialogFragment retVal = new CopayDetailDialogFragment();
        retVal.setArguments(createArguments(appointment));
        // The listener is stored only on this instance and not in the arguments, so a re-created
        // fragment has none until setListener is called.
        retVal.listener = listener;
        return retVal;
    }

    @Override
    protected void bindRows(CopayDetailSelectionViewModel viewModel) {
        super.bindRows(viewModel);

        // This is bind, not bindAndFire: only workflow events after binding reach the listener. It
        // must come after super.bindRows, which clears bindings.
        viewModel.workflowBus.bind(this, new IPEEventInfoListener<CopayDetailDialogFragment, AppointmentEvents.CopayWorkflowEvent>() {
            @Override
            public void onEvent(CopayDetailDialogFragment sender, AppointmentEvents.CopayWorkflowEvent val) {
                // Events with no listener or a null payload are dropped.
                if (listener != null && val != null) {
                    listener.onCopayWorkflow(val.appointment, val.workflow);
                }
            }
        });
    }

    private CopayWorkflowListener listener;

    /**
     * Sets the instance to be notified of user events
     */
    public void setListener(CopayWorkflowListener listener) {
        this.listener = listener;
    }

    @Override
    protected DismissListener getListener() {
        // The same listener also gets the dismiss callback, since CopayWorkflowListener extends
        // DismissListener.
        return listener;
    }

    @Override
    protected View createRowView(CopayDetailViewModel copayDetailViewModel) {
        CopayDetailView retVal = new CopayDetailView(getContext());
        retVal.setCopayDetailViewModel(copayDetailViewModel);

        return retVal;
    }
}
