/*
 * Holds one outpatient care team provider, filled by Gson through the SerializedName fields and
 * passed between screens as a Parcelable. Its flags are fixed once it is built; only the care team
 * status changes, through setCareTeamStatus. getSections supplies the sort options the list
 * offers, and the getters feed the popup's messaging, scheduling and hiding choices.
 */
package com.brivitra.patientengagement.careteam.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A provider on the patient's outpatient care team, with what the patient may do with them:
 * message, schedule, hide.
 */
public class CareTeamProvider extends BaseCareTeamMember implements CareTeamListItem {
    @SerializedName("Roles")
    private final String[] roles;
    @SerializedName("RoleDescription")
    private final String roleDescription;
    @SerializedName("CareTeamStatus")
    private ProviderCareTeamStatus careTeamStatus;
    @SerializedName("IsRecommended")
    private final boolean recommended;
    @SerializedName("CanHide")
    private final boolean canHide;
    @SerializedName("CanMessage")
    private final boolean canMessage;
    @SerializedName("CanMessageNatively")
    private final boolean canMessageNatively;
    @SerializedName("UseWebMessaging")
    private final boolean useWebMessaging;
    @SerializedName("CanDirectSchedule")
    private final boolean canSchedule;
    @SerializedName("CanRequestAppointment")
    private final boolean canRequestAppointment;
    @SerializedName("IsSchedulingAvailable")
    private final boolean schedulingAvailable;

    /**
     * Reads the base fields, then these in the order writeToParcel writes them.
     */
    private CareTeamProvider(Parcel in) {
        super(in);
        roles = in.createStringArray();
        roleDescription = in.readString();
        careTeamStatus = ProviderCareTeamStatus.fromValue(in.readInt());
        // Eight flags, one for each boolean field. The length and order must match the array that
        // writeToParcel writes, or the fields come back in the wrong places or reading fails.
        boolean[] flags = new boolean[8];
        in.readBooleanArray(flags);
        recommended = flags[0];
        canHide = flags[1];
        canMessage = flags[2];
        canMessageNatively = flags[3];
        useWebMessaging = flags[4];
        canSchedule = flags[5];
        canRequestAppointment = flags[6];
        schedulingAvailable = flags[7];
    }

    @Override
    public String getRolesText(Context context) {
        // Roles Physician and PCP give "Physician, PCP". Null roles give an empty string, so the
        // role comparator never receives null from here.
        return roles == null ? "" : TextUtils.join(", ", roles);
    }

    public String getRoleDescription() {
        return roleDescription;
    }

    /**
     * The outpatient list sorts by name or by role, the name breaking ties.
     */
    @Override
    public ArrayList<CareTeamList.CareTeamSection> getSections(Context context) {
        // Uses String.compareTo, so the comparison is case-sensitive and uppercase letters sort
        // before lowercase.
        Comparator<CareTeamListItem> byName = (o1, o2) -> o1.getName().compareTo(o2.getName());
        ArrayList<CareTeamList.CareTeamSection> sections = new ArrayList<>();
        sections.add(new CareTeamList.CareTeamSection(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getString(R.string.wp_care_team_sorting_name_option), byName));
        sections.add(new CareTeamList.CareTeamSection(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getString(R.string.wp_care_team_sorting_role_option),
                Comparator.comparing((CareTeamListItem item) -> item.getRolesText(context)).thenComparing(byName)));
        return sections;
    }

    public boolean isExternal() {
        return getOrganization().isExternal();
    }

    public ProviderCareTeamStatus getCareTeamStatus() {
        return careTeamStatus == null ? ProviderCareTeamStatus.NoStatus : careTeamStatus;
    }

    public void setCareTeamStatus(ProviderCareTeamStatus careTeamStatus) {
        this.careTeamStatus = careTeamStatus;
    }

    public boolean isHidden() {
        return getCareTeamStatus() == ProviderCareTeamStatus.Hidden;
    }

    /**
     * Where the server recommends some providers, the others and those the patient hid are left
     * out until the patient asks to see all.
     */
    public boolean isHiddenByDefault() {
        // A recommended provider whom the patient hid is hidden by default, and so is any provider
        // that is not recommended, even one with NoStatus. Only recommended, unhidden providers
        // show.
        return isHidden() || !recommended;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean canHide() {
        return canHide;
    }

    public boolean canMessage() {
        return canMessage;
    }

    public boolean canMessageNatively() {
        return canMessageNatively;
    }

    public boolean useWebMessaging() {
        return useWebMessaging;
    }

    public boolean canSchedule() {
        return canSchedule;
    }

    public boolean canRequestAppointment() {
        return canRequestAppointment;
    }

    public boolean isSchedulingAvailable() {
        return schedulingAvailable;
    }

    public CareTeamProvider getSchedulingInfo() {
        // The provider itself carries the scheduling flags, so no separate object is built.
        return this;
    }

    /**
     * Who a message goes to, as the medical advice link carries a provider (ObjectID and Name, as
     * To Do's providers).
     */
    public Map<String, String> getMessagingInfo() {
        // A new map is built on each call, so callers may change it without affecting the
        // provider.
        Map<String, String> info = new HashMap<>();
        info.put("ObjectID", getProviderID());
        info.put("Name", getName());
        info.put("OrganizationID", getOrganization().getOrganizationID());
        return info;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(roles);
        dest.writeString(roleDescription);
        // The status is written through getCareTeamStatus, so a null status goes out as NoStatus's
        // value.
        dest.writeInt(getCareTeamStatus().getValue());
        dest.writeBooleanArray(new boolean[]{recommended, canHide, canMessage, canMessageNatively, useWebMessaging,
                canSchedule, canRequestAppointment, schedulingAvailable});
    }

    /**
     * Required by Parcelable. The Parcel constructor is private, so parcels come back only through
     * createFromParcel here.
     */
    public static final Parcelable.Creator<CareTeamProvider> CREATOR = new Parcelable.Creator<CareTeamProvider>() {
        @Override
        public CareTeamProvider createFromParcel(Parcel in) {
            return new CareTeamProvider(in);
        }

        @Override
        public CareTeamProvider[] newArray(int size) {
            return new CareTeamProvider[size];
        }
    };
}
