/*
 * Holds one name read from the JSON key "Name" and carries it across Android components as a
 * Parcel holding just that string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused"})
public class NamedItem implements Parcelable{

    @SerializedName("Name")
    private String name;

    public NamedItem() {
        // Gives objects built by the no-arg constructor a non-null name until parsing or a parcel
        // replaces it.
        name = "";
    }

    /***************
     * PARCELLABLE IMPLEMENTATION
     **************/

    public NamedItem(Parcel parcel) {
        // Reads the single string that writeToParcel writes; any field added later must be read
        // here in the same order it is written.
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method writes all properties to the provided Parcel.
     * @param parcel Specifies the Parcel to which to write data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
    }

    public static final Parcelable.Creator<NamedItem> CREATOR = new Parcelable.Creator<NamedItem>() {
        @Override
        public NamedItem createFromParcel(Parcel in) {
            return new NamedItem(in);
        }

        @Override
        public NamedItem[] newArray(int size) {
            return new NamedItem[size];
        }
    };

    public String getName() {
        return name;
    }
}
