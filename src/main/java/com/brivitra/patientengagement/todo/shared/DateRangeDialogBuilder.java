/*
 * Dialog builder for a DatePicker confined to an inclusive range of days. setMinDate and
 * setMaxDate store the bounds stretched to the first and last millisecond of their days. create
 * inflates the picker, starts it at the initial date and hands it the bounds. It also adds a
 * change listener that moves out-of-range picks back to the nearest bound and passes in-range
 * picks to the caller's listener. setInitialDate must be called before create, which reads it
 * without a null check. The bounds should also be set before create, since the picker's own limits
 * are applied only there.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

public class DateRangeDialogBuilder extends AlertDialog.Builder {
    private Calendar initialDate;
    private Calendar minDate;
    private Calendar maxDate;
    private DatePicker.OnDateChangedListener dateChangedListener;

    public DateRangeDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Receives only picks inside the range; a pick outside it is moved to the nearest bound
     * instead of being passed on.
     */
    public void setOnDateChangedListener(DatePicker.OnDateChangedListener onDateChangedListener) {
        dateChangedListener = onDateChangedListener;
    }

    /**
     * True when there is no minimum or the date is on or after it; minDate sits at midnight, so
     * the minimum day itself passes.
     */
    protected boolean isAfterMinDate(Calendar dateToCheck) {
        return minDate != null ? !minDate.after(dateToCheck) : true;
    }

    /**
     * True when there is no maximum or the date is on or before it; maxDate is the last
     * millisecond of its day, so midnight of the maximum day passes.
     */
    protected boolean isBeforeMaxDate(Calendar dateToCheck) {
        return maxDate != null ? !maxDate.before(dateToCheck) : true;
    }

    public void setInitialDate(Calendar initialDate) {
        this.initialDate = initialDate;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The throwaway FrameLayout only lets inflation resolve the layout's root params; the view
        // is attached to the dialog, not to it.
        FrameLayout container = new FrameLayout(getContext());
        View dialogView = inflater.inflate(R.layout.wp_date_picker_dialog, container, false);

        dialog.setView(dialogView);

        final DatePicker datePicker =
                dialogView.findViewById(R.id.wp_datepickerdialog_datepicker);

        datePicker.init(initialDate.get(Calendar.YEAR),
                initialDate.get(Calendar.MONTH),
                initialDate.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        // A calendar used for comparison to make sure the datePicker doesn't go
                        // beyond the min date or max date.
                        Calendar dateToCheck = Calendar.getInstance(initialDate.getTimeZone(), LocaleUtil.getFormatterLocale());
                        // clear() drops the time fields, so the check compares midnight of the
                        // picked day, matching how the bounds are stored.
                        dateToCheck.clear();
                        dateToCheck.set(year, month, day);
                        int newYear, newMonth, newDay;
                        // A pick below the minimum is handled before one above the maximum. Each
                        // bound is non-null inside its branch, because the checks return true when
                        // that bound is missing.
                        if(!isAfterMinDate(dateToCheck)){
                            newYear = minDate.get(Calendar.YEAR);
                            newMonth = minDate.get(Calendar.MONTH);
                            newDay = minDate.get(Calendar.DAY_OF_MONTH);
                        } else if(!isBeforeMaxDate(dateToCheck)){
                            newYear = maxDate.get(Calendar.YEAR);
                            newMonth = maxDate.get(Calendar.MONTH);
                            newDay = maxDate.get(Calendar.DAY_OF_MONTH);
                        } else {
                            // They selected a date within the min/max range.
                            if (dateChangedListener != null) {
                                dateChangedListener.onDateChanged(view, year, month, day);
                            }
                            return;
                        }
                        // They selected a date outside of the min/max range.
                        datePicker.updateDate(newYear, newMonth, newDay);
                    }
                });

        // On API levels below LOLLIPOP_MR1, the picker's calendar view is turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1){
            datePicker.setCalendarViewShown(false);
        }

        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());

        }

        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        return dialog;
    }

    /**
     * Stores the end of the given day in that calendar's time zone. A day D at 14:30 becomes D
     * 00:00, then D+1 00:00, then D 23:59:59.999. Null removes the limit.
     */
    public void setMaxDate(Calendar maxDateInclusive) {
        if (maxDateInclusive != null) {
            maxDate = Calendar.getInstance(maxDateInclusive.getTimeZone(), LocaleUtil.getFormatterLocale());
            maxDate.clear();
            maxDate.set(maxDateInclusive.get(Calendar.YEAR),
                    maxDateInclusive.get(Calendar.MONTH),
                    maxDateInclusive.get(Calendar.DAY_OF_MONTH));
            maxDate.add(Calendar.DATE, 1);
            maxDate.add(Calendar.MILLISECOND, -1);
        } else {
            maxDate = null;
        }
    }

    /**
     * Stores midnight at the start of the given day in that calendar's time zone; null removes the
     * limit.
     */
    public void setMinDate(Calendar minDateInclusive) {
        if (minDateInclusive != null) {
            minDate = Calendar.getInstance(minDateInclusive.getTimeZone(), LocaleUtil.getFormatterLocale());
            minDate.clear();
            minDate.set(minDateInclusive.get(Calendar.YEAR),
                    minDateInclusive.get(Calendar.MONTH),
                    minDateInclusive.get(Calendar.DAY_OF_MONTH));
        } else {
            minDate = null;
        }
    }
}
