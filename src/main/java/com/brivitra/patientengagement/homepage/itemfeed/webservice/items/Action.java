/*
 * A feed-card button read by Gson; the three fields take the server's key names, and FeedItem
 * holds up to three of these as its actions.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A button of a feed card: its text and the deep link it opens.
 */
public class Action {
    public enum ActionUriType {
        /**
         * A "UriType" of "1" reads as REDIRECT; Gson leaves the field null for any other value.
         */
        @SerializedName("1")
        REDIRECT
    }

    @SerializedName("Uri")
    private String uri;

    @SerializedName("DisplayText")
    private String displayText;

    @SerializedName("UriType")
    private ActionUriType uriType;

    public Action(String uri, String displayText, ActionUriType uriType) {
        this.uri = uri;
        this.displayText = displayText;
        this.uriType = uriType;
    }

    public String getUri() {
        return uri;
    }

    public String getDisplayText() {
        return displayText;
    }
}
