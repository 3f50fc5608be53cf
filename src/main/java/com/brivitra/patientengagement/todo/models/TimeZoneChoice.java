/*
 * Describes one time zone, picked by the ID string in title, for display and sorting. Construction
 * calls initialize, which resolves the TimeZone, fixes the reference date and derives the city and
 * display names; each name getter reruns initialize if its field is empty. compareTo puts pinned
 * choices first, then favorites, then sorts by city, while equals and hashCode use only title.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneChoice implements Comparable {

    private TimeZone timeZone;
    private String city;
    private String shortName;
    private String longName;
    private String gmtOffset;
    private boolean favorite = false;
    private boolean pinned = false;

    @SerializedName("Title")
    private String title;

    private Date date;

    public TimeZoneChoice(String title) {
        this.title = title;
        initialize();
    }

    public TimeZoneChoice(String title, Date date) {
        this.title = title;
        this.date = date;
        initialize();
    }

    /**
     * Formats a millisecond offset as hours:minutes and recurses once for negative values:
     * -19800000 becomes "-" + "05:30", since 5 hours leave 330 - 300 = 30 minutes.
     */
    private String formatOffset(int offset) {
        if (offset < 0) {
            return "-" + formatOffset(-offset);
        }

        Object[] args = new Object[] {
            TimeUnit.MILLISECONDS.toHours(offset),
            TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS
                    .toMinutes(TimeUnit.MILLISECONDS.toHours(offset))
        };
        return String.format("%02d:%02d", args);
    }

    //Given the title and an optional date we can initialize all the fields
    private void initialize() {
        // java.util.TimeZone falls back to GMT for an unrecognized ID. When no date was given, the
        // current instant is used, and it stays fixed for every later daylight check.
        timeZone = TimeZone.getTimeZone(title);
        if (date == null) {
            date = Calendar.getInstance(timeZone).getTime();
        }
        // The ID is of the structure 'CONTINENT/CITY'
        String[] split = timeZone.getID().split("/");
        // Takes the last path segment and turns underscores into spaces, so America/New_York gives
        // New York; an ID without a slash is used whole.
        city = split[split.length - 1];
        city = city.replace('_', ' ');

        boolean isDaylight = timeZone.inDaylightTime(date);

        // shortName takes the TimeZone.LONG display name and longName the TimeZone.SHORT one, each
        // in its daylight form when date falls in daylight time.
        shortName = timeZone.getDisplayName(isDaylight, TimeZone.LONG);
        longName = timeZone.getDisplayName(isDaylight, TimeZone.SHORT);
        // gmtOffset is set before the cleanup below: a name already starting with GMT is used as
        // is, otherwise the offset is built from getUtcOffset, e.g. GMT-04:00.
        gmtOffset = longName.startsWith("GMT") ? longName :
                "GMT" + formatOffset(getUtcOffset());
        // GMT+05:00 becomes GMT+5 and GMT+05:30 becomes GMT+5:30, while minus signs are left
        // alone, so GMT-05:00 becomes GMT-05.
        longName = longName.replace("+0", "+");
        longName = longName.replace(":00", "");
    }

    public String getCity() {
        if (city == null || city.isEmpty()) {
            initialize();
        }
        return city;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Adds exactly one hour when date is in daylight time, e.g. a raw -18000000 becomes -14400000;
     * the ID GMT returns 0 directly.
     */
    public int getUtcOffset() {
        if (timeZone.getID().equals("GMT")) {
            return 0;
        }
        boolean isDaylight = timeZone.inDaylightTime(date);
        int rawOffset = timeZone.getRawOffset();
        if (isDaylight) {
            rawOffset += TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        }
        return rawOffset;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getGmtOffset() {
        if (gmtOffset == null || gmtOffset.isEmpty()) {
            initialize();
        }
        return gmtOffset;
    }

    @Override
    public int compareTo(Object another) {
        TimeZoneChoice other = (TimeZoneChoice) another;

        // Pinned should be first
        if (isPinned()) {
            return -1;
        } else if (other.isPinned()) {
            return 1;
        }

        // Favorites should be second
        if (isFavorite()) {
            return -1;
        } else if (other.isFavorite()) {
            return 1;
        }

        // The rest should be ordered alphabetically
        return getCity().compareTo(other.getCity());
    }

    public String getLongName() {
        if (longName == null || longName.isEmpty()) {
            initialize();
        }
        return longName;
    }

    public String getShortName() {
        if (shortName == null || shortName.isEmpty()) {
            initialize();
        }
        return shortName;
    }

    /**
     * Only title counts, so choices that differ in pinned, favorite or date are still equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || obj.getClass() != TimeZoneChoice.class) {
            return false;
        }
        TimeZoneChoice rhs = (TimeZoneChoice) obj;
        return Objects.equals(title, rhs.title);
    }

    public TimeZone getTimeZone() {
        if (timeZone == null) {
            initialize();
        }
        return timeZone;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title);
    }

    public boolean isFavorite() {
        return favorite;
    }

}
