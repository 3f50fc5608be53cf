package com.brivitra.patientengagement.education.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * TitleList is an object holding a list of EducationTitle objects
 * </p>
 */

public class TitleList {

    @SerializedName("ChildEducationElements")
    private List<EducationTitle> titles;

    /**
     * <p>
     * Get the EducationTitle object in the list matching
     * </p>
     * @param elementId a title Id to match against EducationTitle's elementId
     * @return EducationTitle from the list with the elementId, null if none found
     */
    public EducationTitle findTitle(String elementId) {

        // Returns null when the server list is missing, as well as when nothing matches.
        if (titles == null) {
            return null;
        }

        for (EducationTitle title : getTitles()) {
            // Matching ignores case. elementId must not be null, because the call is made on it.
            if (elementId.equalsIgnoreCase(title.getElementId())) {
                return title;
            }
        }

        return null;
    }

    /**
     * <p>
     * Get the EducationTitles in the TitleList object
     * </p>
     * @return the titles
     */
    public List<EducationTitle> getTitles() {
        return titles;
    }
}
