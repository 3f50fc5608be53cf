package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinSelectionViewModel;

/**
 * The dialog fragment used to let a user start an e-checkin experience
 */
public class EcheckinDetailDialogFragment extends AppointmentSelectionDialog<EcheckinDetailViewModel, EcheckinSelectionViewModel>{
    /**
     * Interface which provides callback for user interactions with this dialog fragment
     */
    public interface EcheckinListener extends AppointmentSelectionDialog.DismissListener {
        /**
         * Called when the user has clicked details for an appointment.
         * @param appointment The appointment that was used to get the details
         */
        void onDetailsClicked(Appointment appointment);

        /**
         * Called when the user has clicked checkin for an appointment.
         * @param appointment The appointment that was used to get the details
         */
        void onCheckinClicked(Appointment appointment);
    }

    public EcheckinDetailDialogFragment() {
        super(new EcheckinSelectionViewModel());
    }

    /**
     * Creates a new instance of an EcheckinDetailDialogFragment
     * @param appointment The appointment the details will be showing details for
     * @param listener The listener to listen to user interaction events
     */
    public static EcheckinDetailDialogFragment newInstance(Appointment appointment, EcheckinListener listener) {
        EcheckinDetailDialogFragment retVal = new EcheckinDetailDialogFragment();
        retVal.setArguments(createArguments(appointment));
        // The listener is held only on this instance; after re-creation it must be set again
        // through setListener.
        retVal.listener = listener;
        return retVal;
    }

    @Override
    protected void bindRows(EcheckinSelectionViewModel viewModel) {
        super.bindRows(viewModel);

        // Both buses are bound after super.bindRows, because that call removes every binding on
        // this fragment.
        viewModel.detailsBus.bind(this, new IPEEventInfoListener<EcheckinDetailDialogFragment, Appointment>() {
            @Override
            public void onEvent(EcheckinDetailDialogFragment sender, Appointment val) {
                // Only events with a listener and an appointment are passed on.
                if (listener != null && val != null) {
                    listener.onDetailsClicked(val);
                }
            }
        });

        viewModel.checkinBus.bind(this, new IPEEventInfoListener<EcheckinDetailDialogFragment, Appointment>() {
            @Override
            public void onEvent(EcheckinDetailDialogFragment sender, Appointment val) {
                if (listener != null && val != null) {
                    listener.onCheckinClicked(val);
                }
            }
        });
    }

    private EcheckinListener listener;

    /**
     * Sets the instance to be notified of user events
     */
    public void setListener(EcheckinListener listener) {
        this.listener = listener;
    }

    @Override
    protected DismissListener getListener() {
        // The same listener also receives the dismiss callback from the base class.
        return listener;
    }

    @Override
    protected View createRowView(EcheckinDetailViewModel noteViewModel) {
        EcheckinDetailView retVal = new EcheckinDetailView(getContext());
        retVal.setViewModel(noteViewModel);

        return retVal;
    }
}
