/*
 * Deserialized feed section that ties a list of feed items, a zero-state icon key and an optional
 * explore-more group to one account, and maps that account back to a person in the session.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore.ExploreMoreGroup;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedSection {
    @SerializedName("AccountID")
    private String accountId;

    @SerializedName(value = "FeedItems")
    private List<FeedItem> feedItems;

    @SerializedName("ZeroStateIconKey")
    private String zeroStateIconKey;

    @SerializedName("ExploreMoreGroupItem")
    private ExploreMoreGroup exploreMoreGroupItem;

    /**
     * Leaves every field null until it is populated.
     */
    public FeedSection() {
    }

    public FeedSection(String accountId, List<FeedItem> feedItems) {
        this.accountId = accountId;
        this.feedItems = feedItems;
    }

    /**
     * Returns the matching person, or null when the context or its person list is null or no
     * identifier matches; a null accountId means the section belongs to the user.
     */
    public IPEPerson resolvePerson(UserContext userContext) {
        if(userContext == null) {
            return null;
        }

        if(accountId == null) {
            return userContext.getUser();
        }

        if(userContext.getPersonList() == null){
            return null;
        }

        for (IPEPerson person : userContext.getPersonList()) {
            // The match ignores case and the first hit wins, so accountId ab12 finds a person
            // whose identifier is AB12.
            if(person.getIdentifier().equalsIgnoreCase(accountId)) {
                return person;
            }
        }

        return null;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public ExploreMoreGroup getExploreMoreGroupItem(){
        return this.exploreMoreGroupItem;
    }

    public List<FeedItem> getFeedItems() {
        return this.feedItems;
    }

    public String getZeroStateIconKey() {
        return this.zeroStateIconKey;
    }
}
