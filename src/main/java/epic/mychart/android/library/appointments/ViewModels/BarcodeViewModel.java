/*
 * Exposes an appointment's barcode section as four observables a view can bind to: a title, a
 * subtitle, a barcode bitmap and a flag for whether the appointment is monitored for arrival. Data
 * enters only through updateBarcode, the PastAppointmentsObserver callback. It checks
 * shouldShowBarcode before writing anything, then sets the title, then the subtitle and image,
 * then the monitored flag. onChanged is empty, so only barcode updates reach this class.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.helpers.AppointmentDisplayUtil;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

public class BarcodeViewModel implements PastAppointmentsObserver {
    public final PEChangeObservable<LocalizedText> titleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<LocalizedText> subtitleObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<Bitmap> barcodeImageObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> isMonitoredObservable = new PEChangeObservable<>(true);

    public static boolean isBarcodeAvailable(BarcodeAppointmentViewModel barcodeViewModel) {
        return AppointmentDisplayUtil.shouldShowBarcode(barcodeViewModel.appointment);
    }

    @Override
    public void updateBarcode(final BarcodeAppointmentViewModel barcodeClass) {
        // When no barcode should be shown, nothing is written, so all four observables keep
        // whatever values an earlier call set.
        if (!isBarcodeAvailable(barcodeClass)) {
            return;
        }

        final Appointment appointment = barcodeClass.appointment;
        // The title is a DynamicText, so the string is built only when a Context is supplied, and
        // the e-check-in status is read at that moment rather than now.
        titleObservable.setValue((new LocalizedText.DynamicText(new LocalizedText.DynamicText.Provider() {
            @Override
            public String provide(Context context) {
                String baseText = context.getString(R.string.wp_appointment_barcode_section_title_help_text);
                String locationName = AppointmentDisplayUtil.getLocationName(context, appointment);

                // If e-check-in is incomplete but still possible, the help text comes first and
                // the location prompt follows on a second line. If it is completed, the location
                // line comes first and the help text second. Any other status yields the help text
                // alone.
                if (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed && AppointmentDisplayUtil.canECheckIn(appointment)) {
                    return baseText + "\n" + context.getString(R.string.wp_appointment_barcode_section_title_echeckin_uncompleted, locationName);
                } else if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed) {
                    return context.getString(R.string.wp_appointment_barcode_section_title_echeckin_completed, locationName) + "\n" +
                            baseText;
                }

                return baseText;
            }
        })));

        // A Barcode is available
        if (appointment.isGroupAppointment()) {
            boolean hasValidSubAppointment = false;

            // Use the first grouped appointment that has a barcode; clear the barcode if none has one.
            for (Appointment subAppointment : appointment.getGroupedAppointments()) {
                if (!AppointmentDisplayUtil.hasBarcode(subAppointment)) {
                    continue;
                }

                subtitleObservable.setValue(new LocalizedText.PlainText(subAppointment.getBarcodeSubtitle()));
                barcodeImageObservable.setValue(subAppointment.getBarcodeImage());
                hasValidSubAppointment = true;
                break;
            }

            // Without this, a group with no barcoded member would keep the subtitle and image from
            // the previous appointment.
            if (!hasValidSubAppointment) {
                subtitleObservable.setValue(null);
                barcodeImageObservable.setValue(null);
            }
        } else {
            subtitleObservable.setValue(new LocalizedText.PlainText(appointment.getBarcodeSubtitle()));
            barcodeImageObservable.setValue(appointment.getBarcodeImage());
        }

        MonitoredForArrivalAppointment monitoredAppointment = new MonitoredForArrivalAppointment(appointment, 0);
        // The flag is the inverse of isNotMonitored on a wrapper built around this appointment.
        isMonitoredObservable.setValue(!monitoredAppointment.isNotMonitored());
    }

    @Override
    public void onChanged(Object changeSummary) {
        // Not needed by barcode view model
    }
}
