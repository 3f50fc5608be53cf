/*
 * Holds a provider's name, ID and department object parsed from JSON, and carries them across
 * Android components as a Parcel. The department is a nested Parcelable, so it is written and read
 * inside this object's parcel. The two getters expose the name and department.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Provider data object. Currently in a partial state.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Provider2 implements Parcelable{

    @SerializedName("Name")
    private String name;
    @SerializedName("Department")
    private SpecialtyTimeZone department;
    @SerializedName("ID")
    private String identifier;

    /**
     * No-arg constructor for use when de-serializing.
     */
    public Provider2() {
    }

    public SpecialtyTimeZone getDepartment() { return department; }

    public String getName() { return name; }

    /***************
     * PARCELLABLE IMPLEMENTATION
     **************/

    public Provider2(Parcel parcel) {
        // The read order here (identifier, name, department) must match the write order in
        // writeToParcel, or values land in the wrong fields.
        identifier = parcel.readString();
        name = parcel.readString();
        // The SpecialtyTimeZone class loader lets the parcel rebuild the nested department; a null
        // department written by writeParcelable reads back as null.
        department = parcel.readParcelable( SpecialtyTimeZone.class.getClassLoader() );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeParcelable(department, flags);
    }

    public static final Creator<Provider2> CREATOR = new Creator<Provider2>() {
        @Override
        public Provider2 createFromParcel(Parcel in) {
            return new Provider2(in);
        }

        @Override
        public Provider2[] newArray(int size) {
            return new Provider2[size];
        }
    };
}
