/*
 * Builds every observable field of a visit card once, in the constructor, from one Appointment,
 * and handles the card's two taps. Text that depends on the device is stored as DynamicText or
 * ResourceText, so the view formats it later with its own Context. When the source value is
 * missing, the field holds null, and the view reads null as nothing to show. The calendar tap
 * reads the same stored Appointment, so the event it creates matches the card.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.iconbutton.viewmodels.IconButtonViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtils2;

/**
 * The card of a visit: what it is, its day and time and how long it lasts, its provider and
 * department, why to come early (when asked to), and for a visit to come a button that puts it
 * in the calendar.
 */
public class ComponentVisitViewModel {
    public final PEChangeObservable<LocalizedText> visitTitle;
    public final PEChangeObservable<LocalizedText> primaryTime;
    public final PEChangeObservable<LocalizedText> primaryTimeAccessibilityLabel;
    public final PEChangeObservable<LocalizedText> secondaryTime;
    public final PEChangeObservable<LocalizedText> duration;
    public final PEChangeObservable<ProviderDepartmentViewModel> providerDepartment;
    public final PEChangeObservable<Boolean> showEarlyArrivalReason;
    /**
     * Starts true, and this class never changes it.
     */
    public final PEChangeObservable<Boolean> showDetails = new PEChangeObservable<>(true);
    public final PEChangeObservable<IconButtonViewModel> calendarButtonViewModel;
    /**
     * Kept so the tap handlers can read the visit after construction.
     */
    private final Appointment appointment;

    public ComponentVisitViewModel(final Appointment appointment) {
        this.appointment = appointment;
        visitTitle = new PEChangeObservable<>(new LocalizedText.PlainText(appointment.getVisitTypeName()));
        // With no date, primaryTime, secondaryTime and the accessibility label are all null. With
        // a date, each lambda formats that same date as DATE, TIME or DATETIME when the view asks.
        primaryTime = new PEChangeObservable<>(appointment.getDate() == null ? null
                : new LocalizedText.DynamicText(context -> DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.DATE)));
        secondaryTime = new PEChangeObservable<>(appointment.getDate() == null ? null
                : new LocalizedText.DynamicText(context -> DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.TIME)));
        primaryTimeAccessibilityLabel = new PEChangeObservable<>(appointment.getDate() == null ? null
                : new LocalizedText.DynamicText(context -> DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.DATETIME)));
        // Zero or negative minutes gives null, so no duration line shows. A value of 45 gives the
        // resource string filled with 45.
        duration = new PEChangeObservable<>(appointment.getDurationMinutes() <= 0 ? null
                : new LocalizedText.ResourceText(R.string.wp_appointment_duration_minutes, appointment.getDurationMinutes()));
        providerDepartment = new PEChangeObservable<>(new ProviderDepartmentViewModel(appointment));
        // True only when the early-arrival reason text is non-empty.
        showEarlyArrivalReason = new PEChangeObservable<>(!StringUtils2.isEmpty(appointment.getEarlyArrivalReason()));
        // A visit counts as upcoming only when it has a date and is neither cancelled nor
        // completed. Otherwise the calendar button is null.
        boolean upcoming = appointment.getDate() != null && !appointment.isCancelled() && !appointment.isCompleted();
        calendarButtonViewModel = new PEChangeObservable<>(upcoming ? new IconButtonViewModel(R.drawable.wp_calendar_icon, new LocalizedText.ResourceText(R.string.wp_appointment_add_to_calendar)) : null);
    }

    /**
     * The alert shows the same reason text whose presence set showEarlyArrivalReason.
     */
    public void onEarlyArrivalReasonClicked(Context context) {
        AlertDialogHelper.showAlert(context, appointment.getEarlyArrivalReason());
    }

    /** Opens the calendar app with the visit filled in. */
    public void onCalendarButtonClicked() {
        // This context may not be an Activity, and starting an activity from a non-Activity
        // context needs FLAG_ACTIVITY_NEW_TASK, which is added below.
        Context context = MyChartManager.getMyChartManager().getContext();
        long begin = appointment.getDate().getTime();
        // The end time is the begin time plus minutes times 60000, computed as a long. For
        // example, 30 minutes ends 1,800,000 ms after the start. Zero minutes gives an event that
        // ends when it begins.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + appointment.getDurationMinutes() * 60000L)
                .putExtra(CalendarContract.Events.TITLE, appointment.getVisitTypeName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, appointment.getDepartmentAddress())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles calendar inserts, startActivity throws ActivityNotFoundException. The
        // exception is only logged, and the tap has no other effect.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("ComponentVisit", "No calendar app");
        }
    }
}
