/*
 * Static helpers that format Dates for a style, parse the server's ISO timestamps, and compare
 * dates by calendar day in the device's default time zone. Day checks all go through
 * getBeginningOfDay, which truncates to local midnight, so two times on the same local date
 * compare equal. Today, tomorrow and yesterday come from daysFromToday, which keeps the current
 * time of day until truncation.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and comparison for the SDK's modules.
 */
public class DateUtil {
    /**
     * A style either carries a skeleton for the locale's best pattern or, where the skeleton is
     * null, is handled by its own branch in getDateString.
     */
    public enum DateFormatStyle {
        SHORT_HOURS_MINUTES(null),
        MEDIUM_MONTH_DATE("MMMd"),
        LONG_MONTH_DATE("MMMMd"),
        LONG_MONTH_DATE_YEAR("MMMMdyyyy"),
        SERVER_DATE(null);

        private final String _skeleton;

        DateFormatStyle(String skeleton) {
            _skeleton = skeleton;
        }
    }

    private DateUtil() {
    }

    public static String getDateString(Date date, DateFormatStyle style) {
        // A null date formats to an empty string instead of throwing.
        if (date == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        String pattern;
        // Server dates always use a four-digit year, two-digit month and two-digit day in the US
        // locale, so digits and order never depend on the device.
        if (style == DateFormatStyle.SERVER_DATE) {
            pattern = "yyyy-MM-dd";
            locale = Locale.US;
        } else if (style == DateFormatStyle.SHORT_HOURS_MINUTES) {
            // Uses the locale's short time format, so 12- or 24-hour form follows the locale, not
            // the device's clock setting.
            return java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale).format(date);
        } else {
            // getBestDateTimePattern arranges the skeleton's fields for the locale, so MMMd may
            // give month-then-day or day-then-month.
            pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, style._skeleton);
        }
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /** The hour alone, e.g. "3 PM", or "15" on a 24-hour device. */
    public static String getDateStringShortHour(Date date, Context context) {
        // Skeleton H is used on 24-hour devices and ha otherwise, so here the device setting, not
        // only the locale, decides the form.
        String skeleton = android.text.format.DateFormat.is24HourFormat(context) ? "H" : "ha";
        return new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton), Locale.getDefault()).format(date);
    }

    /** Parses the server's ISO date and time, with its offset where it has one; null if it can't. */
    public static Date getDateTimeWithTimeZoneFromServerDateFormat(String isoDateTime) {
        if (StringUtils.isNullOrWhiteSpace(isoDateTime)) {
            return null;
        }
        try {
            // A timestamp with an offset keeps its exact instant.
            return Date.from(OffsetDateTime.parse(isoDateTime).toInstant());
        } catch (DateTimeParseException e) {
            try {
                // Without an offset the value is read as local time in the device's zone, so one
                // string gives different instants on devices in different zones.
                return Date.from(LocalDateTime.parse(isoDateTime).atZone(ZoneId.systemDefault()).toInstant());
            } catch (DateTimeParseException e2) {
                // Anything else, including a date with no time part, yields null.
                return null;
            }
        }
    }

    public static Date getBeginningOfDay(Date date) {
        // The Calendar uses the default zone; the caller's Date object is left unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // A null on either side means not the same day.
        return date1 != null && date2 != null && getBeginningOfDay(date1).equals(getBeginningOfDay(date2));
    }

    /** Whether the date is on a day before today (its callers ask it of the start of a due day). */
    public static boolean isDateInPast(Date date) {
        // Only times before today's local midnight count, so an earlier hour today is not in the
        // past.
        return date != null && date.before(getBeginningOfDay(new Date()));
    }

    public static boolean isDateToday(Date date) {
        return isSameDay(date, daysFromToday(0));
    }

    public static boolean isDateTomorrow(Date date) {
        return isSameDay(date, daysFromToday(1));
    }

    public static boolean isDateYesterday(Date date) {
        return isSameDay(date, daysFromToday(-1));
    }

    public static boolean isDateBeforeTomorrow(Date date) {
        // True for any time before tomorrow's midnight: all of today and every past day.
        return date != null && date.before(getBeginningOfDay(daysFromToday(1)));
    }

    private static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls into the next or previous year when needed.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }
}
