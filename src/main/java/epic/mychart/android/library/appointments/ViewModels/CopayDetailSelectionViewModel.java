/*
 * Builds the copay rows of a visit for the selection base class: no rows when no copay is due,
 * otherwise exactly one. Every row gets workflowBus, so one subscriber hears every pay or receipt
 * tap.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventBus;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The copay of a visit: paying what is due, or the receipt of what was paid.
 */
public class CopayDetailSelectionViewModel extends AppointmentSelectionViewModel<CopayDetailViewModel> {
    public final PEEventBus<AppointmentEvents.CopayWorkflowEvent> workflowBus = new PEEventBus<>();

    @Override
    protected int getTitleResId() {
        return R.string.wp_appointment_copay_title;
    }

    @Override
    protected List<CopayDetailViewModel> buildRows(Appointment appointment) {
        List<CopayDetailViewModel> rows = new ArrayList<>();
        // An empty or missing due amount means no copay row, and the section gets an empty list.
        if (StringUtils2.isEmpty(appointment.getCopayDue())) {
            return rows;
        }
        // The visit counts as paid only when the paid text equals the due text exactly. Due
        // "20.00" with paid "20.00" gives VIEW_RECEIPT. Due "20.00" with paid null or "" gives
        // PAY.
        boolean paid = appointment.getCopayDue().equals(appointment.getCopayPaid());
        rows.add(new CopayDetailViewModel(paid ? CopayDetailViewModel.CopayWorkflow.VIEW_RECEIPT : CopayDetailViewModel.CopayWorkflow.PAY, appointment, workflowBus));
        return rows;
    }
}
