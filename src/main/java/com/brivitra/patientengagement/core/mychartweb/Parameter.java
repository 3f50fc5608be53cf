/*
 * Name and value pair that Gson serializes under the keys "Name" and "Value", and that can be
 * passed between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A name and value passed to a MyChart web page.
 */
public class Parameter implements Parcelable {
    @SerializedName("Name")
    private final String _name;
    @SerializedName("Value")
    private final String _value;

    public Parameter(String name, String value) {
        _name = name;
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, name first and then value; changing
     * either order alone breaks unparceling.
     */
    private Parameter(Parcel in) {
        _name = in.readString();
        _value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_value);
    }

    /**
     * Required by Parcelable so the platform can rebuild single Parameters and arrays of them from
     * a Parcel.
     */
    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
