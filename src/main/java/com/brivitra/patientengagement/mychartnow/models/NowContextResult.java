/*
 * Gson model of the Now context response. Its fields are filled from the JSON keys and never set
 * in code, so each getter returns null when its key is missing.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

/**
 * Web service response with the patient's current MyChart Now encounter, null when the patient is
 * not in the hospital, and the onboarding video for it.
 */
public class NowContextResult {
    @SerializedName("NowContext")
    private NowEncounter nowContext;

    @SerializedName("OnboardingVideoURL")
    private String onboardingVideoUrl;

    public NowEncounter getNowContext() {
        return nowContext;
    }

    public String getOnboardingVideoUrl() {
        return onboardingVideoUrl;
    }
}
