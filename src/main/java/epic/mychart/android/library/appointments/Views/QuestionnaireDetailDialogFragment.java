package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentEvents;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireSelectionViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The dialog fragment used to show questionnaire details
 */
public class QuestionnaireDetailDialogFragment extends AppointmentSelectionDialog<QuestionnaireDetailViewModel, QuestionnaireSelectionViewModel> {

    /**
     * Used to get callbacks for user events from a dialog
     */
    public interface QuestionnaireListener extends AppointmentSelectionDialog.DismissListener {
        /**
         * Called when the user has invoked a specific questionnaire.
         * @param questionnaireId The ID of the questionnaire that the user has invoked.
         * @param orgInfo the organization info for the questionnaire.
         */
        void onQuestionnaire(String questionnaireId, OrganizationInfo orgInfo);
    }

    public QuestionnaireDetailDialogFragment() {
        super(new QuestionnaireSelectionViewModel());
    }

    /**
     * Creates a new instance of a QuestionnaireDetailDialogFragment
     * @param appointment The appointment the details will be showing details for
     * @param listener The listener to listen to user interaction events
     */
    public static QuestionnaireDetailDialogFragment newInstance(Appointment appointment, QuestionnaireListener listener) {
        QuestionnaireDetailDialogFragment retVal = new QuestionnaireDetailDialogFragment();
        retVal.setArguments(createArguments(appointment));
        // The listener is not kept in the arguments, so a fragment re-created by the system has
        // none until setListener is called.
        retVal.listener = listener;
        return retVal;
    }

    @Override
    protected void bindRows(QuestionnaireSelectionViewModel questionnaireSelectionViewModel) {
        super.bindRows(questionnaireSelectionViewModel);

        // This must run after super.bindRows, which clears every binding on this fragment, or this
        // one would be removed.
        questionnaireSelectionViewModel.questionnaireBus.bind(this, new IPEEventInfoListener<QuestionnaireDetailDialogFragment, AppointmentEvents.QuestionnaireEvent>() {
            @Override
            public void onEvent(QuestionnaireDetailDialogFragment sender, AppointmentEvents.QuestionnaireEvent val) {
                // Events with a null, empty or whitespace-only questionnaire ID are dropped, so
                // the listener always gets a usable ID. The organization info may still be null.
                if (listener != null && val != null && !StringUtils.isNullOrWhiteSpace(val.questionnaireId)) {
                    listener.onQuestionnaire(val.questionnaireId, val.organizationInfo);
                }
            }
        });
    }

    private QuestionnaireListener listener;

    /**
     * Sets the instance to be notified of user events
     */
    public void setListener(QuestionnaireListener listener) {
        this.listener = listener;
    }

    @Override
    protected DismissListener getListener() {
        // The questionnaire listener also receives the dismiss callback from the base class.
        return listener;
    }

    @Override
    protected View createRowView(QuestionnaireDetailViewModel noteViewModel) {
        QuestionnaireDetailView retVal = new QuestionnaireDetailView(getContext());
        retVal.setViewModel(noteViewModel);

        return retVal;
    }
}
