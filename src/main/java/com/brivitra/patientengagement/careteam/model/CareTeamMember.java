/*
 * Models one care team member read from JSON by Gson field names or from a Parcel, and turns its
 * dates and flags into display text and a color. isCurrent, derived from timeFrame, drives most
 * outputs: non-current members get past wording, and a grey accent unless they were in the room.
 * Text methods choose a proxy variant of each string when the patient context is a proxy with a
 * non-blank nickname. writeToParcel and the Parcel constructor must keep the same field order, and
 * subclasses append their own fields after these.
 */
package com.brivitra.patientengagement.careteam.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class CareTeamMember extends BaseCareTeamMember {
    @SerializedName("StartInstant")
    private final Date startInstant;
    @SerializedName("LastInRoom")
    private final Date lastInRoom;
    @SerializedName("IsAdmitting")
    private final boolean isAdmitting;
    @SerializedName("IsAttending")
    private final boolean isAttending;
    @SerializedName("Roles")
    private final String[] roles;
    /**
     * A null value counts as current in isCurrent and is parcelled as -1.
     */
    @SerializedName("TimeFrame")
    private TimeFrame timeFrame;
    @SerializedName("BackgroundColor")
    private final String backgroundColor;

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class's; -1 and
     * Long.MIN_VALUE are the markers writeToParcel uses for null.
     */
    CareTeamMember(Parcel in) {
        super(in);
        backgroundColor = in.readString();
        roles = in.createStringArray();
        isAdmitting = in.readByte() != 0;
        isAttending = in.readByte() != 0;
        int tmpTimeFrame = in.readInt();
        // The ordinal is looked up in TimeFrame.values(), so reordering the enum constants changes
        // what parcelled data means.
        this.timeFrame = tmpTimeFrame == -1 ? null : TimeFrame.values()[tmpTimeFrame];
        long tmpStartInstant = in.readLong();
        startInstant = tmpStartInstant == Long.MIN_VALUE ? null : new Date(tmpStartInstant);
        long tmpLastInRoom = in.readLong();
        lastInRoom = tmpLastInRoom == Long.MIN_VALUE ? null : new Date(tmpLastInRoom);
    }

    /**
     * Shallow copy: the roles array and both Date objects are shared with other, not cloned.
     */
    CareTeamMember(CareTeamMember other) {
        super(other);
        backgroundColor = other.backgroundColor;
        roles = other.roles;
        isAdmitting = other.isAdmitting;
        isAttending = other.isAttending;
        timeFrame = other.timeFrame;
        startInstant = other.startInstant;
        lastInRoom = other.lastInRoom;
    }

    public boolean isCurrent() {
        // A missing timeFrame counts as current, so only explicit Past or Future values make a
        // member not current.
        return timeFrame == null || timeFrame == TimeFrame.Current;
    }

    public String getLastInRoomText(Context context, PatientContext patientContext) {
        if (lastInRoom == null) {
            return null;
        }
        // Proxy wording is used only when the viewer is a proxy and the patient has a non-blank
        // nickname; otherwise the plain strings are used.
        String proxyNickname = null;
        boolean isForProxy = false;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            proxyNickname = patientContext.getPatient().getNickname();
            isForProxy = !StringUtils.isNullOrWhiteSpace(proxyNickname);
        }
        // The time is formatted once and reused by all three branches; older dates also get a date
        // string, which shows the year only outside the current year.
        String timeString = DateUtil.getDateString(lastInRoom, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        if (DateUtils.isToday(lastInRoom.getTime())) {
            if (isForProxy) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_today_proxy, proxyNickname, timeString);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_today, timeString);
            }
        } else if (DateUtil.isDateYesterday(lastInRoom)) {
            if (isForProxy) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_yesterday_proxy, proxyNickname, timeString);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_yesterday, timeString);
            }
        } else {
            String dateString = formatDate(lastInRoom);
            if (isForProxy) {
                return context.getString(R.string.wp_care_team_bio_last_in_room_date_proxy, proxyNickname, dateString, timeString);
            } else {
                return context.getString(R.string.wp_care_team_bio_last_in_room_date, dateString, timeString);
            }
        }
    }

    /**
     * Starts with the attending label, appends the roles joined by the organization's list
     * separator, and falls back to the admitting label only when the result is still blank.
     * Example: attending with roles Nurse and Surgeon and no custom separator gives the attending
     * label followed by ", Nurse, Surgeon".
     */
    public String getRolesText(Context context) {
        String retVal = "";
        if (isAttending) {
            retVal = context.getResources().getString(R.string.wp_care_team_roles_attending);
        }
        if (roles != null && roles.length > 0) {
            String separator = null;
            // The session context and its organization may be absent, so both are checked before
            // asking for the separator; a missing or blank separator becomes ", ".
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                separator = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.LIST_SEPARATOR_PRIMARY);
            }
            if (StringUtils.isNullOrWhiteSpace(separator)) {
                separator = ", ";
            }

            if (!StringUtils.isNullOrWhiteSpace(retVal)) {
                retVal += separator;
            }
            retVal += TextUtils.join(separator, roles);
        }

        if (StringUtils.isNullOrWhiteSpace(retVal) && isAdmitting) {
            retVal = context.getResources().getString(R.string.wp_care_team_roles_admitting);
        }

        return retVal;
    }

    public String getMemberSinceText(Context context, PatientContext patientContext) {
        String proxyNickname = null;
        boolean isForProxy = false;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            proxyNickname = patientContext.getPatient().getNickname();
            isForProxy = !StringUtils.isNullOrWhiteSpace(proxyNickname);
        }

        // Non-current members get the past string whatever their startInstant.
        if (!isCurrent()) {
            Resources res = context.getResources();
            return isForProxy ? res.getString(R.string.wp_care_team_bio_member_past_proxy, proxyNickname) : res.getString(R.string.wp_care_team_bio_member_past);
        }
        if (startInstant == null) {
            return null;
        } else if (DateUtils.isToday(startInstant.getTime())) {
            Resources res = context.getResources();
            return isForProxy ? res.getString(R.string.wp_care_team_bio_member_today_proxy, proxyNickname) : res.getString(R.string.wp_care_team_bio_member_today);
        } else {
            String dateString = formatDate(startInstant);
            Resources res = context.getResources();
            // The proxy string receives the date before the nickname, unlike the last-in-room
            // proxy strings.
            return isForProxy ? res.getString(R.string.wp_care_team_bio_member_since_proxy, dateString, proxyNickname) : res.getString(R.string.wp_care_team_bio_member_since, dateString);
        }
    }

    /**
     * Grey marks a member who is not current and was never in the room; otherwise the stored
     * color, kept without its leading #, is used, or black when none is set. Color.parseColor
     * throws IllegalArgumentException for a value it does not recognise.
     */
    public int getAccentColor(Context context) {
        if (!isCurrent() && getLastInRoom() == null) {
            return context.getResources().getColor(R.color.wp_Grey);
        }
        if (!StringUtils.isNullOrWhiteSpace(backgroundColor)) {
            return Color.parseColor("#" + backgroundColor);
        }
        return context.getResources().getColor(R.color.wp_Black);
    }

    private String formatDate(Date date) {
        // Example: a date in the current year uses LONG_MONTH_DATE; one from any other year uses
        // LONG_MONTH_DATE_YEAR.
        return DateUtil.getDateString(date, isSameYear(date) ? DateUtil.DateFormatStyle.LONG_MONTH_DATE : DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
    }

    /**
     * Compares calendar years using the default time zone and locale against the current time.
     */
    private boolean isSameYear(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar tested = Calendar.getInstance();
        tested.setTime(date);
        return tested.get(Calendar.YEAR) == today.get(Calendar.YEAR);
    }

    public Date getLastInRoom() {
        return lastInRoom;
    }

    Date getStartInstant() {
        return startInstant;
    }

    /**
     * @return True if retrieving the CareTeamMember's ProviderID requires decryption.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the Parcel format; any change must be mirrored in the Parcel constructor and
     * in subclasses that read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(backgroundColor);
        dest.writeStringArray(roles);
        dest.writeByte((byte) (isAdmitting ? 1 : 0));
        dest.writeByte((byte) (isAttending ? 1 : 0));
        dest.writeInt(timeFrame == null ? -1 : timeFrame.ordinal());
        dest.writeLong(startInstant == null ? Long.MIN_VALUE : startInstant.getTime());
        dest.writeLong(lastInRoom == null ? Long.MIN_VALUE : lastInRoom.getTime());
    }

    public static final Parcelable.Creator<CareTeamMember> CREATOR = new Parcelable.Creator<CareTeamMember>() {
        @Override
        public CareTeamMember createFromParcel(Parcel in) {
            return new CareTeamMember(in);
        }

        @Override
        public CareTeamMember[] newArray(int size) {
            return new CareTeamMember[size];
        }
    };

    /**
     * Gson matches the JSON values through SerializedName, independent of declaration order, but
     * parcels use ordinal(), which depends on it.
     */
    private enum TimeFrame {
        @SerializedName("0")
        Past,
        @SerializedName("1")
        Current,
        @SerializedName("2")
        Future
    }
}
