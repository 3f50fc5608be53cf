/*
 * Captures the device's default time zone and 24-hour clock preference once, at construction, as
 * Gson-named fields.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Container for the client's time zone information.
 */
class ClientTimeZone {

    @SerializedName("TimeZoneMarker")
    private String timeZoneMarker;

    @SerializedName("TimeZoneIdentifier")
    private String timeZoneIdentifier;

    @SerializedName("OffsetFromUTC")
    private int offsetFromUtc;

    @SerializedName("Use24HourFormat")
    private boolean use24HourFormat;

    /**
     * Constructor.
     * @param context Context used to read the 24-hour format setting.
     */
    ClientTimeZone(Context context) {
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();
        TimeZone tz = TimeZone.getDefault();

        // The short display name differs between standard and daylight time, so the daylight flag
        // for the current instant picks which one becomes the marker.
        boolean isDaylightTime = tz.inDaylightTime(currentDate);
        // getOffset includes any daylight saving in effect now and is in milliseconds; converting
        // to seconds turns, for example, -14400000 ms into -14400.
        offsetFromUtc = (int) TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(currentTime));
        timeZoneMarker = tz.getDisplayName(isDaylightTime, TimeZone.SHORT);
        use24HourFormat = DateFormat.is24HourFormat(context);
        timeZoneIdentifier = tz.getID();
    }
}
