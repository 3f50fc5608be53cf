/*
 * Makes one e-check-in row per visit, expanding a group visit into its member visits. Every row
 * gets the same two buses, so a subscriber to detailsBus or checkinBus hears taps from all rows.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventBus;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * E-check-in to a visit (to each visit of a group visit): a row per visit that has it.
 */
public class EcheckinSelectionViewModel extends AppointmentSelectionViewModel<EcheckinDetailViewModel> {
    public final PEEventBus<Appointment> detailsBus = new PEEventBus<>();
    public final PEEventBus<Appointment> checkinBus = new PEEventBus<>();

    @Override
    protected int getTitleResId() {
        return R.string.wp_appointment_echeckin_title;
    }

    @Override
    protected List<EcheckinDetailViewModel> buildRows(Appointment appointment) {
        List<EcheckinDetailViewModel> rows = new ArrayList<>();
        List<Appointment> visits = new ArrayList<>();
        // A group visit contributes its grouped visits and never itself; a single visit
        // contributes itself.
        if (appointment.isGroupAppointment()) {
            visits.addAll(appointment.getGroupedAppointments());
        } else {
            visits.add(appointment);
        }
        for (Appointment visit : visits) {
            // Visits whose status is NotAvailable get no row. A group of three with one
            // NotAvailable yields two rows, and a group with none available yields an empty list.
            if (visit.getECheckInStatus() != Appointment.ECheckInStatus.NotAvailable) {
                rows.add(new EcheckinDetailViewModel(visit, detailsBus, checkinBus));
            }
        }
        return rows;
    }
}
