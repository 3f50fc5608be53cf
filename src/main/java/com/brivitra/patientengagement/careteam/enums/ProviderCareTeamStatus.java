/*
 * Maps integer status codes to constants: Gson reads the codes as the strings "0" and "1", and
 * fromValue does the same lookup for plain ints.
 */
package com.brivitra.patientengagement.careteam.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Specifies the status of a provider relationship.
 */
public enum ProviderCareTeamStatus {
    @SerializedName("0")
    NoStatus(0),

    @SerializedName("1")
    Hidden(1);

    private int _value;

    ProviderCareTeamStatus(int value) {
        _value = value;
    }

    /**
     * Scans values() in turn; a code with no match, such as 7, yields null.
     */
    public static ProviderCareTeamStatus fromValue(int value) {
        for (ProviderCareTeamStatus status : ProviderCareTeamStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }

        return null;
    }

    public int getValue() {
        return  _value;
    }
}
