package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A class to store the information of the enabled/disabled features in a patient access object associated with a user's account.
 */
public class FeatureInformation {

    @SerializedName("AllowRxRefill")
    private boolean allowRxRefill;

    /**
     * Null when the key is absent from the JSON; callers must check before iterating.
     */
    @SerializedName("EnabledFeatures")
    private List<String> enabledFeatures;

    @SerializedName("DisabledFeatures")
    private List<String> disabledFeatures;

    /**
     * Returns a list of enabled features for the patient.
     *
     * @return List of enabled features for patient
     */
    public List<String> getEnabledFeatures() {
        return enabledFeatures;
    }

    public boolean isAllowRxRefill() {
        return allowRxRefill;
    }

}
