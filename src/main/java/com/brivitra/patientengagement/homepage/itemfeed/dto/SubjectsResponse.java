package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Web service response containing the feed subjects
 */
public class SubjectsResponse {

    /**
     * Subjects data
     */
    @SerializedName("Subjects")
    private List<FeedSection> subjects;

    /**
     * @return Subjects data
     */
    public List<FeedSection> getSubjects() {
        // May be null when the response has no "Subjects" field; callers must check before
        // iterating.
        return subjects;
    }
}
