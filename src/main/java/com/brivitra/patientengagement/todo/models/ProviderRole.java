/*
 * Carries a provider's role for the patient, filled by Gson from the JSON keys below and passed
 * between screens as a Parcelable. Parceling writes and reads the three parts in one fixed order,
 * and PcpInfo adds its code after NamedItem's own fields.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One role a provider has for the patient: the role, the primary-care relation and the specialty.
 */
public class ProviderRole implements Parcelable {
    public static final Creator<ProviderRole> CREATOR = new Creator<ProviderRole>() {
        @Override
        public ProviderRole createFromParcel(Parcel in) {
            return new ProviderRole(in);
        }

        @Override
        public ProviderRole[] newArray(int size) {
            return new ProviderRole[size];
        }
    };

    /**
     * Any of the three may be null when the JSON leaves it out; writeParcelable and readParcelable
     * carry a null through.
     */
    @SerializedName("RoleInfo")
    private NamedItem roleInfo;
    @SerializedName("PcpInfo")
    private PcpInfo pcpInfo;
    @SerializedName("Specialty")
    private Specialty specialty;

    /**
     * Reads in the order writeToParcel writes: role, then primary-care relation, then specialty.
     * Reordering either side misreads every later field.
     */
    public ProviderRole(Parcel in) {
        roleInfo = in.readParcelable(NamedItem.class.getClassLoader());
        pcpInfo = in.readParcelable(PcpInfo.class.getClassLoader());
        specialty = in.readParcelable(Specialty.class.getClassLoader());
    }

    public NamedItem getRoleInfo() {
        return roleInfo;
    }

    public PcpInfo getPcpInfo() {
        return pcpInfo;
    }

    public Specialty getSpecialty() {
        return specialty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(roleInfo, flags);
        dest.writeParcelable(pcpInfo, flags);
        dest.writeParcelable(specialty, flags);
    }

    /** The primary-care relation: its code ("1" for the primary care provider) and name. */
    public static class PcpInfo extends NamedItem {
        /**
         * PcpInfo needs its own creator so that its code field is read back too.
         */
        public static final Creator<PcpInfo> CREATOR = new Creator<PcpInfo>() {
            @Override
            public PcpInfo createFromParcel(Parcel in) {
                return new PcpInfo(in);
            }

            @Override
            public PcpInfo[] newArray(int size) {
                return new PcpInfo[size];
            }
        };

        @SerializedName("Code")
        private String code;

        /**
         * NamedItem's fields come first and the code after them, matching writeToParcel below.
         */
        public PcpInfo(Parcel in) {
            super(in);
            code = in.readString();
        }

        public String getCode() {
            return code;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(code);
        }
    }
}
