/*
 * Fills the inherited icon, title and subtitle of a detail row in the constructor: a fixed
 * confirmed title over the visit's type name.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * The row saying a visit is confirmed, with its kind.
 */
public class ConfirmationViewModel extends FutureDetailItemViewModel {
    public ConfirmationViewModel(Appointment appointment) {
        icon.setValue(R.drawable.wp_messagetask_complete);
        title.setValue(new LocalizedText.ResourceText(R.string.wp_appointment_confirmed));
        // The subtitle is plain text, so the visit type name shows exactly as the appointment
        // gives it.
        subtitle.setValue(new LocalizedText.PlainText(appointment.getVisitTypeName()));
    }
}
