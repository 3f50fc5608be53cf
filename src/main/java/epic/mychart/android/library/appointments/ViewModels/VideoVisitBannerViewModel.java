/*
 * Builds a fixed banner text from the appointment's provider name and exposes it as an observable
 * that views can bind to. Both observer callbacks are empty, so the text never changes after
 * construction.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * The banner telling that a visit is a video visit, and with whom.
 */
public class VideoVisitBannerViewModel implements PastAppointmentsObserver {
    public final PEChangeObservable<LocalizedText> textBus;

    public VideoVisitBannerViewModel(Appointment appointment) {
        // The appointment and its provider must be non-null, since the provider's name is read
        // here at once.
        textBus = new PEChangeObservable<>(new LocalizedText.ResourceText(R.string.wp_appointment_video_visit_banner, appointment.getProvider().getName()));
    }

    @Override
    public void onChanged(Object changeSummary) {
    }

    @Override
    public void updateBarcode(BarcodeAppointmentViewModel barcodeAppointmentViewModel) {
    }
}
