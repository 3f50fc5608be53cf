/*
 * Passed by FeedWebServiceProvider as the Request parameter of homepage/getfeedforuser. Its single
 * field is written under the JSON key ClientCapabilities.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Gson request body asking for a user's feed, with what this client can show.
 */
public class FeedForUserRequest {
    @SerializedName("ClientCapabilities")
    private ClientCapabilities clientCapabilities;

    public FeedForUserRequest(ClientCapabilities clientCapabilities) {
        this.clientCapabilities = clientCapabilities;
    }
}
