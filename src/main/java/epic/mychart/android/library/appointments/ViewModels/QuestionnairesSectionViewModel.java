/*
 * Holds a ready list of questionnaire rows in one observable for the view, set once in the
 * constructor. Its observer callbacks do nothing, so appointment changes never rebuild the list.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.ArrayList;

/**
 * The questionnaires of a visit.
 */
public class QuestionnairesSectionViewModel implements UpcomingAppointmentsObserver {
    public final PEChangeObservable<ArrayList<QuestionnaireDetailViewModel>> questionnaires;

    public QuestionnairesSectionViewModel(ArrayList<QuestionnaireDetailViewModel> questionnaireViewModels) {
        questionnaires = new PEChangeObservable<>(questionnaireViewModels);
    }

    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateAppointment(AppointmentRowViewModel appointmentViewModel) {
    }
}
