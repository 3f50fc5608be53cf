/*
 * One instruction block: a header, plus an InstructionsContent that pairs the text with a flag
 * saying how the view should render it. Both are set once at construction, and the observer
 * callbacks do nothing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * A visit's instructions to the patient, under their header, as HTML or as plain text.
 */
public class PatientInstructionViewModel implements UpcomingAppointmentsObserver {
    /**
     * Keeps the text and its format in one value, so an update to the observable replaces both
     * together.
     */
    public static class InstructionsContent {
        public final LocalizedText text;
        public final boolean isHtml;

        public InstructionsContent(LocalizedText text, boolean isHtml) {
            this.text = text;
            this.isHtml = isHtml;
        }
    }

    public final PEChangeObservable<LocalizedText> headerText;
    public final PEChangeObservable<InstructionsContent> instructions;

    public PatientInstructionViewModel(LocalizedText header, InstructionsContent content) {
        headerText = new PEChangeObservable<>(header);
        instructions = new PEChangeObservable<>(content);
    }

    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateAppointment(AppointmentRowViewModel appointmentViewModel) {
    }
}
