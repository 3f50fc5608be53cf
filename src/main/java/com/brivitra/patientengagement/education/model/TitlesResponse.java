package com.brivitra.patientengagement.education.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * TitlesResponse is a wrapper class for the JSON from the web service response
 * </p>
 */

public class TitlesResponse {

    /**
     * The key matches ChaptersResponse, but here the body is read as a TitleList.
     */
    @SerializedName("PatientEducationList")
    private TitleList patientEducationList;

    /**
     * <p>
     * Get the TitleList from the json wrapper.
     * </p>
     * @return the TitleList
     */
    public TitleList getPatientEducationList() {
        return patientEducationList;
    }
}
