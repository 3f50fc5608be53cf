/*
 * Holds a header and the list of instruction view models shown under it, both set once at
 * construction. The observer callbacks are empty, so later appointment changes never alter what it
 * shows.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.customobjects.LocalizedText;

import java.util.List;

/**
 * The instructions of a visit (of each visit of a group visit) under one header.
 */
public class CompositePatientInstructionsViewModel implements UpcomingAppointmentsObserver {
    public final PEChangeObservable<LocalizedText> headerText;
    public final PEChangeObservable<List<PatientInstructionViewModel>> instructions;

    public CompositePatientInstructionsViewModel(LocalizedText header, List<PatientInstructionViewModel> instructionViewModels) {
        headerText = new PEChangeObservable<>(header);
        // Stores the caller's list reference itself, so the view reads whatever list the caller
        // passed in.
        instructions = new PEChangeObservable<>(instructionViewModels);
    }

    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateAppointment(AppointmentRowViewModel appointmentViewModel) {
    }
}
