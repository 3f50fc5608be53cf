/*
 * A category with a value, title and abbreviation that Gson fills from JSON and Android can pass
 * in a Parcel. The value is kept as a string and turned into an int only when read.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

public class Category implements Parcelable {

    @SerializedName("Value")
    private String value;

    @SerializedName("Title")
    private String title;

    @SerializedName("Abbreviation")
    private String abbr;

    public Category() {}

    /**
     * Reads in the same order writeToParcel writes: value, title, abbreviation. Changing one order
     * without the other mixes up the fields.
     */
    public Category(Parcel parcel) {
        value = parcel.readString();
        title = parcel.readString();
        abbr = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(value);
        parcel.writeString(title);
        parcel.writeString(abbr);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * Null or blank gives -1; otherwise the string is parsed, so "12" gives 12 and text that is
     * not a number throws NumberFormatException.
     */
    public int getValue() {
        if(StringUtils.isNullOrWhiteSpace(value)) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    public String getTitle() {
        return title;
    }

    public String getAbbr() {
        return abbr;
    }

    /**
     * Stored as its decimal string, so getValue returns the same int.
     */
    public void setValue(int value) { this.value = String.valueOf(value); }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }


    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel parcel) {
            return new Category(parcel);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
