/*
 * Read when a card's ItemType is "UpcomingVisit"; it takes the same "AppointmentCSN" key that
 * FastPassFeedItem reads and exposes it through getCsn.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A card for an appointment to come.
 */
public class UpcomingVisitFeedItem extends FeedItem {
    @SerializedName("AppointmentCSN")
    private String csn;

    public UpcomingVisitFeedItem() {
    }

    public String getCsn() {
        return csn;
    }
}
