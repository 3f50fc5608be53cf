/*
 * Static checks that decide what an appointment card shows, all read from the appointment and its
 * wait list offer. Nothing is stored, and the private constructor blocks instances.
 */
package epic.mychart.android.library.appointments.helpers;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtils2;

/**
 * What of a visit is shown: its barcode, whether it can be e-checked in to, where it is, and
 * the line of a wait list entry whose offer is closed.
 */
public final class AppointmentDisplayUtil {
    private AppointmentDisplayUtil() {
    }

    public static boolean hasBarcode(Appointment appointment) {
        // Both parts are needed: a non-empty subtitle and a non-null image. Either one alone gives
        // false.
        return !StringUtils2.isEmpty(appointment.getBarcodeSubtitle()) && appointment.getBarcodeImage() != null;
    }

    /** A visit still to come shows its barcode, or a group visit the barcode of one of its visits. */
    public static boolean shouldShowBarcode(Appointment appointment) {
        // A cancelled or completed visit never shows a barcode, even when it has one.
        if (appointment.isCancelled() || appointment.isCompleted()) {
            return false;
        }
        // For a group, only the grouped visits count, never the group's own barcode. With three
        // grouped visits where only the second has a barcode, the result is true; an empty group
        // gives false.
        if (appointment.isGroupAppointment()) {
            for (Appointment grouped : appointment.getGroupedAppointments()) {
                if (hasBarcode(grouped)) {
                    return true;
                }
            }
            return false;
        }
        return hasBarcode(appointment);
    }

    public static boolean canECheckIn(Appointment appointment) {
        // A cancelled visit gives false even while its e-check-in status is still Available.
        return appointment.getECheckInStatus() == Appointment.ECheckInStatus.Available && !appointment.isCancelled();
    }

    public static String getLocationName(Context context, Appointment appointment) {
        return appointment.getDepartmentName();
    }

    /** "You took / turned down / missed the offer of the visit on (date)". */
    public static String getWaitListEntryText(Context context, WaitListEntry entry) {
        // The entry's offer must be non-null; the offered appointment may be missing.
        Offer offer = entry.getOffer();
        Appointment offered = offer.getAppointment();
        // The date is "" when there is no offered appointment or it has no date, and the chosen
        // string then shows with an empty date.
        String date = offered == null || offered.getDate() == null ? "" : DateUtil.formatDate(context, offered.getDate(), DateUtil.DateFormatType.DATETIME);
        switch (offer.getStatus()) {
            case Accepted:
                return context.getString(R.string.wp_appointment_wait_list_offer_accepted, date);
            case Declined:
                return context.getString(R.string.wp_appointment_wait_list_offer_declined, date);
            // Every status other than Accepted and Declined gets the expired text.
            default:
                return context.getString(R.string.wp_appointment_wait_list_offer_expired, date);
        }
    }
}
