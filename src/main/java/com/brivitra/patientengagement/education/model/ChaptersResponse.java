package com.brivitra.patientengagement.education.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * ChaptersResponse is a wrapper class for the JSON from the web service response
 * </p>
 */

public class ChaptersResponse {

    /**
     * The same JSON key maps to a different shape than in TitlesResponse, so each response needs
     * its own wrapper.
     */
    @SerializedName("PatientEducationList")
    private EducationChapter patientEducationList;

    /**
     * <p>
     * Get the EducationChapter from the json wrapper.
     * </p>
     * @return the chapter
     */
    public EducationChapter getPatientEducationList() {
        return patientEducationList;
    }
}
