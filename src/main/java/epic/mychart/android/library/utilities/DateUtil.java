/*
 * Converts between Date and the two server text forms, formats dates for display in LocaleUtil's
 * locale, and compares dates by packing calendar fields into decimal keys. All of this uses the
 * default time zone, and each call makes new formatter objects.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the legacy services send them ("yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd"), as the user
 * reads them, and as keys of a day or a minute of the user's calendar.
 */
public final class DateUtil {
    public enum DateFormatType {
        DATE, TIME, DATETIME
    }

    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private DateUtil() {
    }

    /** The date of the text, or null when it is blank or in no known form. */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // The date-time form is tried first; a plain date fails it for lack of the 'T' part and
        // matches the second form. parse reads from the start and may leave trailing text, such as
        // a zone, unread.
        for (String format : SERVER_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** The date as the server takes it. */
    public static String toServerString(Date date) {
        // This always uses the full date-time form, never the date-only one.
        return new SimpleDateFormat(SERVER_FORMATS[0], Locale.US).format(date);
    }

    public static String formatDate(Context context, Date date, DateFormatType type) {
        Locale locale = LocaleUtil.getLocale();
        DateFormat format;
        switch (type) {
            case TIME:
                format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                break;
            case DATETIME:
                format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
                break;
            // DATE lands here, giving the medium date form.
            default:
                format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                break;
        }
        return format.format(date);
    }

    /** One number per calendar day; month counts from 0 as in Calendar. */
    public static int getDayKey(int year, int month, int day) {
        // Each field gets its own decimal digits: for example, month 11 and day 31 add 1131 to the
        // year times 10000, so keys sort in calendar order.
        return year * 10000 + month * 100 + day;
    }

    public static long getMinuteKey(int year, int month, int day, int hour, int minute) {
        // Multiplying the day key by 10000 leaves four digits for hour and minute, so 23:59 adds
        // 2359; the long avoids the overflow an int would hit.
        return getDayKey(year, month, day) * 10000L + hour * 100 + minute;
    }

    public static boolean isSameDay(Date first, Date second) {
        return key(first, false) == key(second, false);
    }

    public static boolean isSameMinute(Date first, Date second) {
        return key(first, true) == key(second, true);
    }

    private static long key(Date date, boolean minutes) {
        // The fields come from the default time zone, so two dates match when they share a local
        // day or a local minute.
        Calendar calendar = Calendar.getInstance(LocaleUtil.getLocale());
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return minutes ? getMinuteKey(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) : getDayKey(year, month, day);
    }
}
