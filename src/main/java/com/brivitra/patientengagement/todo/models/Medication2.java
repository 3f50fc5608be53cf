/*
 * Gson-mapped medication record that also travels as a Parcelable. Equality and hashing depend
 * only on id, so two objects with the same id but different names or instructions count as equal
 * in sets and maps. writeToParcel and the Parcel constructor must keep the same field order: eight
 * strings, the anticoagOrder flag as a one-element boolean array, then the friendly-name list.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A model for a medication
 */
public class Medication2 implements Parcelable {

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("CommonBrandName")
    private String commonBrandName;

    @SerializedName("ShortName")
    private String shortName;

    @SerializedName("MdlName")
    private String mdlName;

    @SerializedName("DosageInfo")
    private String dosageInfo;

    @SerializedName("Instructions")
    private String instructions;

    /**
     * Starts as an empty list so the Parcel constructor has a list to read into; Gson overwrites
     * it when the key is present.
     */
    @SerializedName("PatientFriendlyName")
    private ArrayList<PatientFriendlyName> patientFriendlyNames = new ArrayList<>();

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("IsAnticoagOrder")
    private boolean anticoagOrder;

    public Medication2() { }

    /**
     * Reads back in writeToParcel's exact order; reordering either side shifts every later field
     * onto the wrong one.
     */
    public Medication2(Parcel in) {
        productName = in.readString();
        commonBrandName = in.readString();
        shortName = in.readString();
        mdlName = in.readString();
        dosageInfo = in.readString();
        instructions = in.readString();
        id = in.readString();
        name = in.readString();
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        anticoagOrder = boolArray[0];
        // readList appends into the existing list and uses PatientFriendlyName's class loader to
        // rebuild the elements.
        in.readList(patientFriendlyNames, PatientFriendlyName.class.getClassLoader());
    }

    public static final Creator<Medication2> CREATOR = new Creator<Medication2>() {
        @Override
        public Medication2 createFromParcel(Parcel in) {
            return new Medication2(in);
        }

        @Override
        public Medication2[] newArray(int size) {
            return new Medication2[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getMdlName() {
        return mdlName;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<PatientFriendlyName> getPatientFriendlyNames() {
        return patientFriendlyNames;
    }

    /**
     * Compares only id, with two null ids counting as equal; the exact-class check means a
     * subclass instance never equals a Medication2.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (Medication2.class != obj.getClass()) {
            return false;
        }
        Medication2 other = (Medication2) obj;
        if (id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!id.equals(other.getId())) {
            return false;
        }
        return true;
    }

    public String getProductName() {
        return productName;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isAnticoagOrder() {
        return anticoagOrder;
    }

    /**
     * Matches equals by hashing only id: the result is 31 + id.hashCode(), or 31 when id is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Returns name unchanged, so a null name yields null rather than the text "null".
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * The flag is wrapped in a one-element array to match readBooleanArray on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(commonBrandName);
        dest.writeString(shortName);
        dest.writeString(mdlName);
        dest.writeString(dosageInfo);
        dest.writeString(instructions);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeBooleanArray(new boolean[] { anticoagOrder });
        dest.writeList(patientFriendlyNames);
    }
}
