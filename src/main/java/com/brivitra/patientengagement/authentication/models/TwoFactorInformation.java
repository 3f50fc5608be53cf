/*
 * Gson-mapped two-factor settings for a user: the delivery methods for the user and for the
 * system, the trust and opt-in flags, and the contact email and phone, exposed through the
 * ITwoFactorInformation interface.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * POJO that represents 2 Factor info
 */
public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation {

    /**
     * Gson leaves a list null when its key is missing from the JSON, and the getters return the
     * stored lists themselves rather than copies.
     */
    @SerializedName("UserDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> userDeliveryMethods;

    @SerializedName("SystemDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> systemDeliveryMethods;

    @SerializedName("CanTrustDevice")
    private boolean canTrustDevice;

    @SerializedName("IsOptedIn")
    private boolean optedIn;

    @SerializedName("AllowOptIn")
    private boolean allowOptIn;

    @SerializedName("Email")
    private String email;

    @SerializedName("Phone")
    private String phone;

    /**
     * Defaults to false when the key is absent, like the other boolean flags.
     */
    public boolean getCanTrustDevice() {
        return canTrustDevice;
    }

    @Override
    public boolean allowOptIn() {
        return allowOptIn;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<TwoFactorDeliveryMethod> getSystemDeliveryMethods() {
        return systemDeliveryMethods;
    }

    public ArrayList<TwoFactorDeliveryMethod> getUserDeliveryMethods() {
        return userDeliveryMethods;
    }

    @Override
    public boolean isOptedIn() {
        return optedIn;
    }
}
