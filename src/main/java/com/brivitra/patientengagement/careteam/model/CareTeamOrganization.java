/*
 * Holds an organization's id, name, logo URL and external flag as read from JSON or a Parcel, and
 * exposes them through IOrganizationInfo. The three string getters return "" in place of null,
 * while the refresh date, link type and link status are fixed values. The Parcel constructor reads
 * fields in the same order writeToParcel writes them.
 */
package com.brivitra.patientengagement.careteam.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CareTeamOrganization implements IOrganizationInfo, Parcelable {
    @SerializedName("OrganizationID")
    private final String organizationId;
    @SerializedName("IsExternal")
    private final boolean isExternal;
    @SerializedName("OrganizationName")
    private final String organizationName;
    @SerializedName("LogoUrl")
    private final String logoUrl;

    /**
     * Gives every field a non-null value; Gson uses a no-argument constructor when one exists and
     * then sets the fields it finds in the JSON.
     */
    public CareTeamOrganization() {
        organizationId = "";
        isExternal = false;
        organizationName = "";
        logoUrl = "";
    }

    /**
     * Strings read here are null if they were written as null, which is why the getters fall back
     * to "".
     */
    private CareTeamOrganization(Parcel in) {
        organizationId = in.readString();
        isExternal = in.readByte() != 0;
        organizationName = in.readString();
        logoUrl = in.readString();
    }

    @Override
    public String getLogoUrl() {
        return logoUrl != null ? logoUrl : "";
    }

    @Override
    public boolean isExternal() {
        return isExternal;
    }

    @Override
    public String getOrganizationID() {
        return organizationId != null ? organizationId : "";
    }

    @Override
    public Date getLastRefreshDate() {
        // No refresh date is kept, so this is always null.
        return null;
    }

    @Override
    public int getOrganizationLinkType() {
        // Constant 0 for both link type and link status; this class stores neither.
        return 0;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public String getOrganizationName() {
        return organizationName != null ? organizationName : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeByte((byte) (isExternal ? 1 : 0));
        dest.writeString(organizationName);
        dest.writeString(logoUrl);
    }

    public static final Parcelable.Creator<CareTeamOrganization> CREATOR = new Parcelable.Creator<CareTeamOrganization>() {
        @Override
        public CareTeamOrganization createFromParcel(Parcel in) {
            return new CareTeamOrganization(in);
        }

        @Override
        public CareTeamOrganization[] newArray(int size) {
            return new CareTeamOrganization[size];
        }
    };
}
