package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Organization data object. Currently in a partial state.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Organization implements Parcelable {

    // The name, the external flag and the organization ID travel through a parcel.
    @SerializedName("IsExternal")
    private boolean external;
    @SerializedName("OrganizationName")
    private String organizationName;
    @SerializedName("OrganizationID")
    private String organizationId;
    /**
     * No-arg constructor for use when de-serializing.
     */
    public Organization() {}

    public Organization(IOrganizationInfo organizationInfo) {
        this.external = organizationInfo.isExternal();
        this.organizationName = organizationInfo.getOrganizationName();
        this.organizationId = organizationInfo.getOrganizationID();
    }

    public String getOrganizationId(){
        return organizationId;
    }

    // Boxes the primitive, so this never returns null.
    public Boolean isExternal(){
        return external;
    }

    /***************
     * PARCELLABLE IMPLEMENTATION
     **************/

    public Organization(Parcel parcel) {
        // The external flag goes through a one-element boolean array; the length written and read
        // must stay 1 on both sides.
        boolean[] boolEnum = new boolean[1];
        // Read order must match writeToParcel: name first, then the flag array, then the ID.
        organizationName = parcel.readString();
        parcel.readBooleanArray(boolEnum);
        external = boolEnum[0];
        organizationId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationName);
        dest.writeBooleanArray(new boolean[]{external});
        dest.writeString(organizationId);
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

}
