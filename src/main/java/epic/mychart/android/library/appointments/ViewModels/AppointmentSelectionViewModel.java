/*
 * Drives a visit-choice dialog through a single observable state. loadDefault fetches the visit
 * lists and picks the first upcoming visit for which the subclass builds rows. loadAppointment
 * then fetches that visit's details and rebuilds the rows from them. Each step publishes a whole
 * new SelectionState, so observers only ever read the latest snapshot, and a failure in either
 * request ends in the same cannot-be-loaded message.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog's choice of what to do for a visit: the visit's details are loaded, and its rows built
 * from them. Without a visit, the first visit to come that has rows is taken. The state goes out
 * on stateBus: loading, then the title, the visit's line and the rows.
 */
public abstract class AppointmentSelectionViewModel<RowViewModelType> {
    public static class SelectionState<RowViewModelType> {
        private final LocalizedText title;
        private final LocalizedText subtitle;
        private final List<RowViewModelType> rows;
        /**
         * True while a request is outstanding; the rows are then empty.
         */
        private final boolean loading;

        SelectionState(LocalizedText title, LocalizedText subtitle, List<RowViewModelType> rows, boolean loading) {
            this.title = title;
            this.subtitle = subtitle;
            this.rows = rows;
            this.loading = loading;
        }

        /**
         * Resolved only when asked, using the caller's Context; a null title gives null.
         */
        public String getTitle(Context context) {
            return title == null ? null : title.getText(context);
        }

        public String getSubtitle(Context context) {
            return subtitle == null ? null : subtitle.getText(context);
        }

        public List<RowViewModelType> getRows() {
            return rows;
        }

        public boolean isLoading() {
            return loading;
        }
    }

    /**
     * Null until the first load call publishes a state.
     */
    public final PEChangeObservable<SelectionState<RowViewModelType>> stateBus = new PEChangeObservable<>(null);

    protected abstract int getTitleResId();

    /** The rows of the visit, none when there is nothing to do. */
    protected abstract List<RowViewModelType> buildRows(Appointment appointment);

    private LocalizedText title() {
        return new LocalizedText.ResourceText(getTitleResId());
    }

    private void show(LocalizedText subtitle, List<RowViewModelType> rows, boolean loading) {
        stateBus.setValue(new SelectionState<>(title(), subtitle, rows, loading));
    }

    public void loadDefault() {
        show(null, new ArrayList<>(), true);
        AppointmentService.getAppointments(new AppointmentService.AppointmentsListener() {
            @Override
            public void onAppointmentsLoaded(AppointmentService.AppointmentLists lists) {
                for (Appointment appointment : lists.upcoming) {
                    // Rows are built here from the visit as the list reply gives it, only to test
                    // whether any exist; loadAppointment builds them again from the details reply.
                    // Past visits are never checked.
                    if (!buildRows(appointment).isEmpty()) {
                        loadAppointment(appointment);
                        return;
                    }
                }
                // No upcoming visit had rows, so loading stops and the none message takes the
                // place of a visit line.
                show(new LocalizedText.ResourceText(R.string.wp_appointment_selection_none), new ArrayList<>(), false);
            }

            @Override
            public void onAppointmentsFailed(LoadError error) {
                failed();
            }
        });
    }

    public void loadAppointment(Appointment appointment) {
        // The visit line shows at once from the data in hand while the details load.
        show(visitLine(appointment), new ArrayList<>(), true);
        AppointmentService.getAppointmentDetails(appointment.getId(), new AppointmentService.AppointmentListener() {
            @Override
            public void onAppointmentLoaded(Appointment details) {
                // Rows come from the details reply and may be empty even though the list-level
                // check passed.
                show(visitLine(details), buildRows(details), false);
            }

            @Override
            public void onAppointmentFailed(LoadError error) {
                failed();
            }
        });
    }

    /**
     * Used by both requests: ends loading with empty rows and shows the generic message as the
     * subtitle.
     */
    private void failed() {
        show(new LocalizedText.ResourceText(R.string.wp_generic_data_cannot_be_loaded_message), new ArrayList<>(), false);
    }

    /**
     * Resolved at display time. With no date, only the visit type name shows; otherwise
     * wp_appointment_selection_visit combines the name and the formatted date-time into one line.
     */
    private static LocalizedText visitLine(final Appointment appointment) {
        return new LocalizedText.DynamicText(context -> appointment.getDate() == null ? appointment.getVisitTypeName()
                : context.getString(R.string.wp_appointment_selection_visit, appointment.getVisitTypeName(), DateUtil.formatDate(context, appointment.getDate(), DateUtil.DateFormatType.DATETIME)));
    }
}
