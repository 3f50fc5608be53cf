package com.brivitra.patientengagement.happeningsoon.format;

import android.content.Context;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.types.TimeDisplayType;
import com.brivitra.patientengagement.happeningsoon.types.TimeOfDay;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HappeningSoonTimeFormatter {

    /**
     * This counts only hour-of-day differences plus rounding on minutes, not full elapsed time.
     * For example, from 9:10 to 11:50 gives 2 + 1 = 3. HOUR is the 12-hour clock, so crossing noon
     * is corrected by adding 12, and spans of 12 hours or more collapse.
     */
    private static int hoursBetween(Date start, Date end) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        int missingMinutes = endCal.get(Calendar.HOUR) - startCal.get(Calendar.HOUR);

        // Rounds up only when the minute difference is over 30. From 9:00 to 10:30 stays 1, and
        // from 9:00 to 10:31 becomes 2.
        if(endCal.get(Calendar.MINUTE) - startCal.get(Calendar.MINUTE) > 30) {
            missingMinutes++;
        }

        if (endCal.get(Calendar.HOUR) < startCal.get(Calendar.HOUR)) {
            // Looped around a day, fix by adding 12 hours
            missingMinutes += 12;
            return missingMinutes;
        } else {
            return missingMinutes;
        }
    }

    /**
     * Formats a date to display the day of the event
     * @param date Event date
     * @param context Context including localization
     * @return Formatted day string
     */
    public static String formatDay(Date date, Context context) {
        // Yesterday is checked before today and tomorrow. If none of them match, the date falls
        // through to a medium month/date string.
        if(DateUtil.isDateYesterday(date)) {
            return context.getString(R.string.wp_happening_soon_time_yesterday);
        }

        if(DateUtil.isDateToday(date)) {
            return context.getString(R.string.wp_happening_soon_time_today);
        }

        if(DateUtil.isDateTomorrow(date)) {
            return context.getString(R.string.wp_happening_soon_time_tomorrow);
        }

        // Fall-back to a standard month/date string
        return DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE);
    }

    /**
     * Formats a time associated with an event
     * @param date Time of the event to display
     * @param displayType Type of detail to display in the time
     * @param context Context to format the time in
     * @return String representing the time/date associated with this event
     */
    public static String formatTime(Date date, TimeDisplayType displayType, Context context) {
        // A null displayType throws a NullPointerException from the enum switch.
        switch (displayType) {
            case EXACT:
                String timeString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                return context.getString(R.string.wp_happening_soon_time_exact, timeString);
            case NEARBY:
                String hourString = formatShortHour(date, context);
                return context.getString(R.string.wp_happening_soon_time_nearby, hourString);
            case TIME_OF_DAY:
                return TimeOfDay.getDisplayName(TimeOfDay.fromDate(date), context);
            case DAY_ONLY:
                return formatDay(date, context);
            default:
                return "";
        }
    }

    /**
     * Formats and returns the time span between two dates for display purposes
     * @param startTime Time of the event to start
     * @param endTime Time of the event to end
     * @param displayType Type of time to display
     * @param context Context to gather string resources
     * @return Detail string to be used when labeling an event
     */
    public static String formatTimeSpan(Date startTime, Date endTime, TimeDisplayType displayType, Context context)
    {
        Resources resources = context.getResources();

        // Gather number of minutes between dates
        int totalMinutes = minutesBetween(startTime, endTime);

        // The 90-minute threshold switches from minute wording to hour wording. For example, 80
        // minutes shows as minutes, and 120 minutes shows as hours from hoursBetween.
        switch (displayType)
        {
            case EXACT:
                String timeString = DateUtil.getDateString(startTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                String endTimeString = DateUtil.getDateString(endTime, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                return context.getString(R.string.wp_happening_soon_timespan_exact, timeString, endTimeString);
            case NEARBY:
                String hourString = formatShortHour(startTime, context);
                if(totalMinutes > 90) {
                    int totalHours = hoursBetween(startTime, endTime);
                    return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_hours, totalHours, hourString, totalHours);
                } else {
                    return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_minutes, totalMinutes, hourString, totalMinutes);
                }
            // Only the start time picks the time-of-day bucket, whatever the end time is.
            case TIME_OF_DAY:
                TimeOfDay timeOfDay = TimeOfDay.fromDate(startTime);
                if(totalMinutes > 90) {
                    int totalHours = hoursBetween(startTime, endTime);
                    switch (timeOfDay) {
                        case MORNING:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_morning_hours, totalHours, totalHours);
                        case AFTERNOON:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_afternoon_hours, totalHours, totalHours);
                        case EVENING:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_evening_hours, totalHours, totalHours);
                        case NIGHT:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_night_hours, totalHours, totalHours);
                    }
                } else {
                    switch (timeOfDay) {
                        case MORNING:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_morning_minutes, totalMinutes, totalMinutes);
                        case AFTERNOON:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_afternoon_minutes, totalMinutes, totalMinutes);
                        case EVENING:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_evening_minutes, totalMinutes, totalMinutes);
                        case NIGHT:
                            return context.getResources().getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_night_minutes, totalMinutes, totalMinutes);
                    }
                }
            // If the inner switch returned nothing, control falls through into DAY_ONLY and
            // returns a duration-only string.
            case DAY_ONLY:
                if(totalMinutes > 90) {
                    int totalHours = hoursBetween(startTime, endTime);
                    return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_durationonly_hours, totalHours, totalHours);
                } else {
                    return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_durationonly_minutes, totalMinutes, totalMinutes);
                }
            default:
                return "";
        }
    }

    /**
     * Rounds the a date to the nearest hour
     * This is used as part of the nearby display type
     * @param date Date to round
     * @return Date rounded to the nearest hour
     */
    private static Date roundToHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Minutes 31 to 59 round up, and exactly 30 rounds down. Milliseconds are not cleared.
        if(calendar.get(Calendar.MINUTE) > 30) {
            calendar.add(Calendar.HOUR, 1);
        }

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Returns the number of minutes between two dates
     * @param startTime Time of the event to begin
     * @param endTime Time of the event to end
     * @return Number of minutes between the two dates rounded down
     */
    private static int minutesBetween(Date startTime, Date endTime) {
        // A negative difference, where the end is before the start, gives a negative minute count.
        // Truncation drops partial minutes, so 89 minutes 59 seconds becomes 89.
        long diff = endTime.getTime() - startTime.getTime();

        return (int)TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Formats a short hour, rounding to the nearest hour and cropping any leading 0s
     * @param date Date to format
     * @param context Context to get the string
     * @return Formatted hour string
     */
    private static String formatShortHour(Date date, Context context) {
        String hourString = DateUtil.getDateStringShortHour(HappeningSoonTimeFormatter.roundToHour(date), context);
        // Strips one leading zero, turning "09" into "9". An empty result from DateUtil would
        // throw at charAt(0).
        if(hourString.charAt(0) == '0') {
            hourString = hourString.substring(1);
        }

        return hourString;
    }
}
