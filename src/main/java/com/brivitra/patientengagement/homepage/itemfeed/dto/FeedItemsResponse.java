/*
 * Returned by fetchFeedItemsForUser for one account ID. Gson maps the FeedItems array onto the
 * feedItems list.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Web service response with the cards of one account.
 */
public class FeedItemsResponse {
    @SerializedName("FeedItems")
    private List<FeedItem> feedItems;
}
