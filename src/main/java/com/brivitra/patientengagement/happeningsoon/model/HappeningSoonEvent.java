/*
 * One event entry, filled by Gson from JSON and passed between Android components as a Parcelable.
 * The label methods take the start and end from the ISO strings through DateUtil and fall back to
 * the Date instants when parsing gives null. They then hand those dates, with the precision, to
 * HappeningSoonTimeFormatter. getIcon and getTitle choose their result by event type.
 * writeToParcel and the private Parcel constructor form a pair that must write and read the same
 * eight values in the same order.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.types.TimeDisplayType;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;
import com.brivitra.patientengagement.happeningsoon.format.HappeningSoonTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class HappeningSoonEvent implements HappeningSoonEventInfo, Parcelable {

    @SerializedName("DisplayName")
    private String displayName;

    /**
     * ISO text of the end time, which getTimeLabel prefers over endInstant.
     */
    @SerializedName("EndISOTime")
    private String endIsoTime;

    @SerializedName("EventId")
    private String eventId;

    @SerializedName("Type")
    private EventType type;

    @SerializedName("EndInstant")
    private Date endInstant;

    @SerializedName("StartInstant")
    private Date startInstant;

    /**
     * ISO text of the start time, which every label method prefers over startInstant.
     */
    @SerializedName("StartISOTime")
    private String startIsoTime;

    /**
     * Passed through to each HappeningSoonTimeFormatter time call.
     */
    @SerializedName("Precision")
    private TimeDisplayType precision;

    /**
     * Field order must match writeToParcel exactly; a zero start or end time stands for a null
     * startInstant or endInstant.
     */
    private HappeningSoonEvent(Parcel incoming) {
        eventId = incoming.readString();
        displayName = incoming.readString();
        startInstant = new Date(incoming.readLong());
        if (startInstant.getTime() == 0) {
            startInstant = null;
        }
        endInstant = new Date(incoming.readLong());
        if (endInstant.getTime() == 0) {
            endInstant = null;
        }
        // Enums travel as their string form, and a null string restores a null field.
        String precision_str = incoming.readString();
        precision = precision_str != null ? TimeDisplayType.valueOf(precision_str) : null;
        // EventType keeps the default toString, which is the constant name, so valueOf reads back
        // what writeToParcel wrote.
        String type_str = incoming.readString();
        type = type_str != null ? EventType.valueOf(type_str) : null;
        startIsoTime = incoming.readString();
        endIsoTime = incoming.readString();
    }

    @Override
    public String getTimeLabel(Context context) {
        // The ISO text wins, and the instant is used only when parsing gives null.
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(startIsoTime);
        if (start == null) {
            start = startInstant;
        }
        Date end = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(endIsoTime);
        if (end == null) {
            end = endInstant;
        }
        // A span needs an end strictly after the start. For example, 9:00 to 10:00 gives a span.
        // An end equal to or before the start, or no end at all, shows the start time only.
        if (end != null && end.after(start)) {
            return HappeningSoonTimeFormatter.formatTimeSpan(start, end, precision, context);
        }

        return HappeningSoonTimeFormatter.formatTime(start, precision, context);
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDetailLabel(Context context) {
        Date date = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(startIsoTime);
        if(date == null)
            date = startInstant;
        return HappeningSoonTimeFormatter.formatTime(date, precision, context);
    }

    @Override
    public Drawable getIcon(Context context) {
        // Stays 0 when no case sets it. Only a positive resource ID is looked up; otherwise null
        // is returned.
        int icon = 0;
        if (type == null) {
            return null;
        }
        switch (type) {
            case USER_EVENT:
                icon = R.drawable.event_user;
                break;
            case NURSING_TASK:
                icon = R.drawable.event_nursing;
                break;
            case MEDICATION_ADMINISTRATION:
                icon = R.drawable.event_medication;
                break;
            // Both appointment kinds share one icon.
            case APPOINTMENT:
            case HOV_APPOINTMENT:
                icon = R.drawable.event_schedule;
                break;
            case SURGERY:
                icon = R.drawable.event_surgery;
                break;
        }
        if (icon > 0) {
            return ContextCompat.getDrawable(context, icon);
        } else {
            return null;
        }
    }

    public Date getEndInstant() {
        return endInstant;
    }

    public String getEndIsoTime() {
        return endIsoTime;
    }

    @Override
    public String getDayLabel(Context context) {
        Date day = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(startIsoTime);
        if (day == null) {
            day = startInstant;
        }
        return HappeningSoonTimeFormatter.formatDay(day, context);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public String getTitle(Context context) {
        // Medication events show a fixed localized title rather than their display name.
        if (type == EventType.MEDICATION_ADMINISTRATION) {
            return context.getString(R.string.wp_happening_soon_medications);
        }
        return getDisplayName();
    }

    public Date getStartInstant() {
        return startInstant;
    }

    public String getStartIsoTime() {
        return startIsoTime;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(displayName);
        // Null instants are written as 0L and enums as their names, so the constructor can restore
        // both.
        dest.writeLong(startInstant != null ? startInstant.getTime() : 0L);
        dest.writeLong(endInstant != null ? endInstant.getTime() : 0L);
        dest.writeString(precision != null ? precision.toString() : null);
        dest.writeString(type != null ? type.toString() : null);
        dest.writeString(startIsoTime);
        dest.writeString(endIsoTime);
    }

    /**
     * Android rebuilds instances from a Parcel through this CREATOR field.
     */
    public static final Parcelable.Creator<HappeningSoonEvent> CREATOR
            = new Parcelable.Creator<HappeningSoonEvent>() {
        @Override
        public HappeningSoonEvent createFromParcel(Parcel in) {
            return new HappeningSoonEvent(in);

        }

        @Override
        public HappeningSoonEvent[] newArray(int size) {
            return new HappeningSoonEvent[size];
        }
    };
}
