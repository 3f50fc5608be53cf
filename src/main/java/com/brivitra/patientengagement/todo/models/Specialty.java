/*
 * A NamedItem under its own Parcelable type, with no fields of its own.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * A named item: a provider's or a department's specialty.
 */
public class Specialty extends NamedItem {
    /**
     * Its own creator makes a parcel rebuild a Specialty rather than a NamedItem.
     */
    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in);
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };

    public Specialty(Parcel parcel) {
        super(parcel);
    }
}
