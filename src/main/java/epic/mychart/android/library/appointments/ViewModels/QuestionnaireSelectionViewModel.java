/*
 * Builds one row per questionnaire on the visit, in the order getQuestionnaires returns them. All
 * rows post to the one questionnaireBus, so a single subscriber hears every row.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventBus;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * The questionnaires to answer for a visit, a row each.
 */
public class QuestionnaireSelectionViewModel extends AppointmentSelectionViewModel<QuestionnaireDetailViewModel> {
    public final PEEventBus<AppointmentEvents.QuestionnaireEvent> questionnaireBus = new PEEventBus<>();

    @Override
    protected int getTitleResId() {
        return R.string.wp_appointment_questionnaires_title;
    }

    @Override
    protected List<QuestionnaireDetailViewModel> buildRows(Appointment appointment) {
        List<QuestionnaireDetailViewModel> rows = new ArrayList<>();
        // Every questionnaire gets a row whether answered or not, and each row carries the visit's
        // organization. An empty list yields no rows.
        for (Appointment.Questionnaire questionnaire : appointment.getQuestionnaires()) {
            rows.add(new QuestionnaireDetailViewModel(questionnaire, appointment.getOrganization(), questionnaireBus));
        }
        return rows;
    }
}
