/*
 * Holds the server's paging position for one organization. Gson fills it from the reply's JSON
 * keys, and it can be written to and read back from a Parcel.
 */
package com.brivitra.patientengagement.testresults.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Where the next page of one organization's results begins. The server hands these out with a
 * page and reads them back in the request for the next one; the app does not look inside.
 */
public class LabMapFilter implements Parcelable {
    @SerializedName("OrganizationID")
    private final String organizationId;

    @SerializedName("Start")
    private final int start;

    /**
     * There is no public constructor, so instances come from JSON deserialization or from a
     * Parcel. Fields are read in the same order writeToParcel writes them, string before int;
     * changing one side alone would corrupt the other.
     */
    private LabMapFilter(Parcel in) {
        organizationId = in.readString();
        start = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeInt(start);
    }

    public static final Creator<LabMapFilter> CREATOR = new Creator<LabMapFilter>() {
        @Override
        public LabMapFilter createFromParcel(Parcel in) {
            return new LabMapFilter(in);
        }

        @Override
        public LabMapFilter[] newArray(int size) {
            return new LabMapFilter[size];
        }
    };
}
