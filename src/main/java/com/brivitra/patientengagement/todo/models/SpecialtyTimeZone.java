/*
 * Pairs a specialty with a time zone string, filled by Gson from the Specialty and TimeZone keys
 * or rebuilt from a parcel; Provider's departments list holds these so it can find a specialty
 * name.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SpecialtyTimeZone implements Parcelable {

    public static final Creator<SpecialtyTimeZone> CREATOR = new Creator<SpecialtyTimeZone>() {

        @Override
        public SpecialtyTimeZone createFromParcel(Parcel source) {
            return new SpecialtyTimeZone(source);
        }

        @Override
        public SpecialtyTimeZone[] newArray(int size) {
            return new SpecialtyTimeZone[size];
        }
    };
    @SerializedName("TimeZone")
    private String timeZone;
    @SerializedName("Specialty")
    private Specialty specialty;

    public SpecialtyTimeZone(Parcel source) {
        // The specialty is read before the time zone, matching the write order in writeToParcel;
        // swapping either side breaks restoring.
        specialty = source.readParcelable(Specialty.class.getClassLoader());
        timeZone = source.readString();
    }

    public Specialty getSpecialty() {
        return this.specialty;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(specialty, flags);
        dest.writeString(timeZone);
    }
}
