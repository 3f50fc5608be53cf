/*
 * Holds the organization attached to a test result, filled from the JSON keys named in its
 * SerializedName annotations or rebuilt from a Parcel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so both must change together. toPEOrganizationInfo
 * copies every field into the core organization model and supplies the fixed link status of 0.
 */
package com.brivitra.patientengagement.testresults.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TestResultOrganization implements Parcelable, IOrganizationInfo {

    @SerializedName("OrganizationName")
    private final String organizationName;

    @SerializedName("IsExternal")
    private final boolean external;

    @SerializedName("OrganizationID")
    private final String organizationId;

    @SerializedName("LogoUrl")
    private final String logoUrl;

    @SerializedName("OrganizationLinkType")
    private final int organizationLinkType;

    @SerializedName("LastRefreshDate")
    private final Date lastRefreshDate;

    /**
     * Public so the CREATOR below and other callers can rebuild an instance from a Parcel. The
     * boolean travels as the string TRUE or FALSE, and any other string reads back as false.
     */
    public TestResultOrganization(Parcel input) {
        organizationName = input.readString();
        external = "TRUE".equals(input.readString());
        organizationId = input.readString();
        logoUrl = input.readString();
        organizationLinkType = input.readInt();
        // -1 stands for a missing refresh date, matching the value writeToParcel writes when the
        // date is null.
        long dateLong = input.readLong();
        lastRefreshDate = dateLong != -1 ? new Date(dateLong): null;
    }

    public static final Creator<TestResultOrganization> CREATOR = new Creator<TestResultOrganization>() {
        @Override
        public TestResultOrganization createFromParcel(Parcel in) {
            return new TestResultOrganization(in);
        }

        @Override
        public TestResultOrganization[] newArray(int size) {
            return new TestResultOrganization[size];
        }
    };

    public PEOrganizationInfo toPEOrganizationInfo() {
        // Arguments follow the PEOrganizationInfo constructor order; getLinkStatus supplies 0
        // because this type keeps no link status of its own.
        return new PEOrganizationInfo(organizationId, organizationName, logoUrl, getLinkStatus(), external, organizationLinkType, lastRefreshDate);
    }

    @Override
    public String getOrganizationID() {
        return organizationId;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public boolean isExternal() {
        return external;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    /** This method always returns 0 for test results organizations */
    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public Date getLastRefreshDate() {
        return lastRefreshDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationName);
        // Written as a string rather than a primitive so the constructor can compare it with TRUE.
        dest.writeString(external ? "TRUE" : "FALSE");
        dest.writeString(organizationId);
        dest.writeString(logoUrl);
        dest.writeInt(organizationLinkType);
        // -1 is written when no refresh date is set so the reading constructor can restore null.
        dest.writeLong(lastRefreshDate == null ? -1: lastRefreshDate.getTime());
    }
}
