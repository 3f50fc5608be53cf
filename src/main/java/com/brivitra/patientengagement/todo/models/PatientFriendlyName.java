/*
 * A NamedItem under its own Parcelable type, adding no fields, so parceling is entirely
 * NamedItem's.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * A named item: a medication's name in words a patient knows.
 */
public class PatientFriendlyName extends NamedItem {
    /**
     * Each subclass needs its own creator, so a parcel rebuilds a PatientFriendlyName rather than
     * a plain NamedItem.
     */
    public static final Creator<PatientFriendlyName> CREATOR = new Creator<PatientFriendlyName>() {
        @Override
        public PatientFriendlyName createFromParcel(Parcel in) {
            return new PatientFriendlyName(in);
        }

        @Override
        public PatientFriendlyName[] newArray(int size) {
            return new PatientFriendlyName[size];
        }
    };

    public PatientFriendlyName(Parcel parcel) {
        super(parcel);
    }
}
