/*
 * Formats one Date as two strings for a calendar leaf, in the locale that LocaleUtil returns.
 */
package epic.mychart.android.library.dates.viewmodels;

import android.content.Context;

import epic.mychart.android.library.utilities.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A day shown as a calendar leaf: the short month over the day of the month.
 */
public class DateViewModel {
    private final Date date;

    public DateViewModel(Date date) {
        this.date = date;
    }

    public String getMonthText(Context context) {
        // A new format is built on each call. "MMM" gives the short month name, such as Mar in
        // English; the Context is not used.
        return new SimpleDateFormat("MMM", LocaleUtil.getLocale()).format(date);
    }

    public String getDayText(Context context) {
        // "d" gives the day without a leading zero, such as 5.
        return new SimpleDateFormat("d", LocaleUtil.getLocale()).format(date);
    }
}
