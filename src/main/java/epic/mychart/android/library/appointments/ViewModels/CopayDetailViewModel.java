/*
 * A detail row whose content depends on its workflow: PAY shows the amount due and a pay button,
 * while VIEW_RECEIPT shows the amount paid and no button. A row tap and a button tap both post a
 * CopayWorkflowEvent carrying the visit and the workflow on the shared bus. The bus's subscriber,
 * not this row, decides what to open.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventBus;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * The copay row of a visit: what is due, with a button to pay it, or what was paid, whose
 * receipt a tap shows. Either choice is posted as the visit's copay workflow.
 */
public class CopayDetailViewModel extends FutureDetailItemViewModel {
    public enum CopayWorkflow {
        PAY, VIEW_RECEIPT
    }

    private final CopayWorkflow workflow;
    private final Appointment appointment;
    /**
     * Shared with the selection view model that built this row; this row only posts to it.
     */
    private final PEEventBus<AppointmentEvents.CopayWorkflowEvent> workflowBus;

    public CopayDetailViewModel(CopayWorkflow workflow, Appointment appointment, PEEventBus<AppointmentEvents.CopayWorkflowEvent> workflowBus) {
        this.workflow = workflow;
        this.appointment = appointment;
        this.workflowBus = workflowBus;
        icon.setValue(R.drawable.wp_copay_icon);
        // Only PAY sets buttonTitle. For VIEW_RECEIPT it keeps the base default of null, so the
        // row has no button.
        if (workflow == CopayWorkflow.PAY) {
            title.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_copay_due, appointment.getCopayDue()));
            buttonTitle.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_copay_pay));
        } else {
            title.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_copay_paid, appointment.getCopayPaid()));
        }
        subtitle.setValue(new LocalizedText.PlainText(appointment.getVisitTypeName()));
    }

    public CopayWorkflow getWorkflow() {
        return workflow;
    }

    @Override
    public void onItemClicked() {
        workflowBus.post(new AppointmentEvents.CopayWorkflowEvent(appointment, workflow));
    }

    /**
     * The button does exactly what a row tap does, so both post the same event.
     */
    @Override
    public void onButtonClicked() {
        onItemClicked();
    }
}
