/*
 * Wraps one appointment and derives the strings and date model an offer card shows, reading the
 * appointment on every call rather than caching. A missing date gives a null date model and an
 * empty time, not an exception.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dates.viewmodels.DateViewModel;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * What an offered visit is: its day, time, kind, provider and department.
 */
public class WaitListAppointmentInfoViewModel {
    private final Appointment appointment;

    public WaitListAppointmentInfoViewModel(Appointment appointment) {
        this.appointment = appointment;
    }

    public String getHeaderText(Context context) {
        return context.getString(R.string.wp_appointment_wait_list_offer_header);
    }

    public DateViewModel getDateViewModel() {
        // Null when the appointment has no date, so the view must handle a missing date model;
        // getTimeText returns "" in the same case.
        return appointment.getDate() == null ? null : new DateViewModel(appointment.getDate());
    }

    public String getTimeText(Context context) {
        return appointment.getDate() == null ? "" : DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.TIME);
    }

    public String getVisitTypeText(Context context) {
        return appointment.getVisitTypeName();
    }

    public String getProviderText(Context context) {
        // The provider must be non-null here, unlike the date, which is checked.
        return appointment.getProvider().getName();
    }

    public String getDepartmentText(Context context) {
        return appointment.getDepartmentName();
    }
}
