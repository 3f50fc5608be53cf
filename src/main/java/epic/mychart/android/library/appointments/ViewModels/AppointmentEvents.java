/*
 * Groups the immutable event objects that selection rows hand to their listeners; each carries the
 * values chosen and never changes after construction.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * What the selection dialogs' rows tell their listeners.
 */
public final class AppointmentEvents {
    private AppointmentEvents() {
    }

    /** The patient chose what to do about a visit's copay. */
    public static class CopayWorkflowEvent {
        /**
         * The visit the choice was made for.
         */
        public final Appointment appointment;
        /**
         * Which copay path was chosen, one of CopayDetailViewModel.CopayWorkflow.
         */
        public final CopayDetailViewModel.CopayWorkflow workflow;

        public CopayWorkflowEvent(Appointment appointment, CopayDetailViewModel.CopayWorkflow workflow) {
            this.appointment = appointment;
            this.workflow = workflow;
        }
    }

    /** The patient chose a questionnaire of a visit. */
    public static class QuestionnaireEvent {
        public final String questionnaireId;
        /**
         * Passed along unchanged with the questionnaire id.
         */
        public final OrganizationInfo organizationInfo;

        public QuestionnaireEvent(String questionnaireId, OrganizationInfo organizationInfo) {
            this.questionnaireId = questionnaireId;
            this.organizationInfo = organizationInfo;
        }
    }
}
