/*
 * A detail row for one questionnaire: the title is its name, and the subtitle says complete or
 * due. onClicked posts a QuestionnaireEvent carrying the questionnaire's id and the visit's
 * organization on the shared bus. The row opens nothing itself; the bus's subscriber does.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventBus;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A questionnaire of a visit: its name and whether it is answered; a tap posts it to be opened.
 */
public class QuestionnaireDetailViewModel extends FutureDetailItemViewModel {
    private final Appointment.Questionnaire questionnaire;
    /**
     * Passed along with the id in every event this row posts.
     */
    private final OrganizationInfo organization;
    private final PEEventBus<AppointmentEvents.QuestionnaireEvent> questionnaireBus;

    public QuestionnaireDetailViewModel(Appointment.Questionnaire questionnaire, OrganizationInfo organization, PEEventBus<AppointmentEvents.QuestionnaireEvent> questionnaireBus) {
        this.questionnaire = questionnaire;
        this.organization = organization;
        this.questionnaireBus = questionnaireBus;
        icon.setValue(R.drawable.wp_messagetask_questionnaire);
        title.setValue(new LocalizedText.PlainText(questionnaire.getName()));
        subtitle.setValue(new LocalizedText.ResourceText(questionnaire.isComplete() ? R.string.wp_appointment_questionnaire_complete : R.string.wp_appointment_questionnaire_due));
    }

    /**
     * This is a separate method, not an override of onItemClicked, so the base onItemClicked stays
     * empty for this row.
     */
    public void onClicked() {
        questionnaireBus.post(new AppointmentEvents.QuestionnaireEvent(questionnaire.getId(), organization));
    }
}
