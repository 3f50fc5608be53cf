/*
 * Holds one reason for an encounter, its display name and whether it is the principal reason, read
 * from JSON by Gson and passed between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncounterReason implements Parcelable {

    @SerializedName("Name")
    private String name;

    @SerializedName("IsPrincipal")
    private boolean principal;

    EncounterReason() {
    }

    public String getName() {
        return name;
    }

    public boolean isPrincipal() {
        return principal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the bare name, which may be null, so a reason can be shown directly wherever
     * toString is used.
     */
    @Override
    public String toString() {
        return name;
    }

    private EncounterReason(Parcel in) {
        this.name = in.readString();
        // The boolean travels as a single byte, 1 for true and 0 for false, matching
        // writeToParcel.
        this.principal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte(this.principal ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<EncounterReason> CREATOR = new Parcelable.Creator<EncounterReason>() {
        @Override
        public EncounterReason createFromParcel(Parcel source) {
            return new EncounterReason(source);
        }

        @Override
        public EncounterReason[] newArray(int size) {
            return new EncounterReason[size];
        }
    };
}
