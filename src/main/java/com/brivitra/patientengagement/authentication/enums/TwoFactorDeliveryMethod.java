/*
 * Each constant holds the same value string as its @SerializedName, so Gson and fromString agree
 * on the mapping.
 */
package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Where a two-factor code is sent. The server names a method by its value.
 */
public enum TwoFactorDeliveryMethod {
    @SerializedName("0") None("0"),
    @SerializedName("1") Email("1"),
    @SerializedName("2") SMS("2");

    private final String _value;

    TwoFactorDeliveryMethod(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /** The method with the given value or name (ignoring case), or None. */
    public static TwoFactorDeliveryMethod fromString(String value) {
        for (TwoFactorDeliveryMethod method : values()) {
            // Example: "2", "sms" and "SMS" all give SMS. A null or unmatched value falls through
            // to None.
            if (method._value.equals(value) || method.name().equalsIgnoreCase(value)) {
                return method;
            }
        }
        return None;
    }
}
