/*
 * Puts a Date into one of four parts of the day by its 24-hour clock hour, using the default time
 * zone, and maps each part to a localized string resource.
 */
package com.brivitra.patientengagement.happeningsoon.types;

import android.content.Context;

import com.brivitra.patientengagement.happeningsoon.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a general time of day in which to fit a component
 * See:
 * <plurals name="wp_happening_soon_timespan_timeofday_night_hours">
 */
public enum TimeOfDay
{
    MORNING,
    AFTERNOON,
    EVENING,
    NIGHT;

    public static TimeOfDay fromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY runs 0 to 23; for example 15:45 gives 15, which is not below 12 but is below
        // 16, so AFTERNOON.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            // 12am to 12PM
            return MORNING;
        } else if (hour < 16) {
            // 12PM to 4PM
            return AFTERNOON;
        } else if (hour < 20) {
            // 4PM to 8PM
            return EVENING;
        } else {
            // Hours 20 through 23.
            return NIGHT;
        }
    }

    public static String getDisplayName(TimeOfDay timeOfDay, Context context) {
        int resource;
        switch(timeOfDay)
        {
            case MORNING:
                resource = R.string.wp_happening_soon_time_morning;
                break;
            case AFTERNOON:
                resource = R.string.wp_happening_soon_time_afternoon;
                break;
            case EVENING:
                resource = R.string.wp_happening_soon_time_evening;
                break;
            case NIGHT:
                resource = R.string.wp_happening_soon_time_night;
                break;
            default:
                // Not reached by the four current constants; a constant added later without a case
                // here would display as an empty string.
                return "";
        }

        return context.getString(resource);
    }
}
