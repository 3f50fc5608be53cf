/*
 * Decides at construction whether the start-video button is styled as available; the button text
 * is a fixed resource. The style is taken from the clock once and is not recomputed here. Both
 * observables are private and reached through their getters.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

/**
 * The button that takes the patient to a video visit's waiting room: it can be used on the day
 * of a visit that is neither cancelled nor over.
 */
public class StartVideoButtonViewModel {
    public enum ButtonStyle {
        AVAILABLE, UNAVAILABLE
    }

    private final PEChangeObservable<LocalizedText> buttonText = new PEChangeObservable<>(new LocalizedText.ResourceText(R.string.wp_appointment_start_video_visit));
    private final PEChangeObservable<ButtonStyle> buttonStyle;

    public StartVideoButtonViewModel(Appointment appointment) {
        // AVAILABLE needs a date that DateUtil.isSameDay puts on the current day, and a visit
        // neither cancelled nor completed. A visit later today is AVAILABLE, while tomorrow's
        // visit or a cancelled one today is UNAVAILABLE.
        boolean today = appointment.getDate() != null && DateUtil.isSameDay(appointment.getDate(), new Date());
        buttonStyle = new PEChangeObservable<>(today && !appointment.isCancelled() && !appointment.isCompleted() ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE);
    }

    public PEChangeObservable<LocalizedText> getButtonText() {
        return buttonText;
    }

    public PEChangeObservable<ButtonStyle> getButtonStyle() {
        return buttonStyle;
    }
}
