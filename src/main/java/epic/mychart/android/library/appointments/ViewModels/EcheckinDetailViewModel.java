/*
 * Chooses the row's subtitle and button from the visit's e-check-in state when the row is built,
 * and sends its two taps to two separate buses supplied by the selection view model. A row tap
 * posts the visit to detailsBus, and the button posts it to checkinBus. Listeners therefore tell
 * showing details from starting check-in by which bus fired, since both carry the same
 * Appointment.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEEventBus;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.helpers.AppointmentDisplayUtil;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * A visit's e-check-in row: a tap shows the visit's details, the button (while e-check-in is
 * open) starts it; a visit already checked in says so.
 */
public class EcheckinDetailViewModel extends FutureDetailItemViewModel {
    private final Appointment appointment;
    private final PEEventBus<Appointment> detailsBus;
    private final PEEventBus<Appointment> checkinBus;

    public EcheckinDetailViewModel(Appointment appointment, PEEventBus<Appointment> detailsBus, PEEventBus<Appointment> checkinBus) {
        this.appointment = appointment;
        this.detailsBus = detailsBus;
        this.checkinBus = checkinBus;
        icon.setValue(R.drawable.wp_echeckin_icon);
        title.setValue(new LocalizedText.PlainText(appointment.getVisitTypeName()));
        // Completed is tested first, so a checked-in visit never reaches the canECheckIn test.
        if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
            subtitle.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_echeckin_completed));
        } else if (AppointmentDisplayUtil.canECheckIn(appointment)) {
            // Only this branch sets buttonTitle. The other two leave it null, so the button shows
            // only when canECheckIn holds.
            subtitle.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_echeckin_available));
            buttonTitle.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_echeckin_button));
        } else {
            subtitle.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_echeckin_not_available));
        }
    }

    @Override
    public void onItemClicked() {
        detailsBus.post(appointment);
    }

    @Override
    public void onButtonClicked() {
        checkinBus.post(appointment);
    }
}
