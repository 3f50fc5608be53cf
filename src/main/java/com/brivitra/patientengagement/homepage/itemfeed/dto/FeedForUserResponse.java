/*
 * Filled by Gson from the getfeedforuser reply, with the Subjects array mapped onto the subjects
 * list.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Web service response with a user's feed, one section per person.
 */
public class FeedForUserResponse {
    @SerializedName("Subjects")
    private List<FeedSection> subjects;
}
