/*
 * A header row whose fields carry no serialized names, so it is filled through the two-argument
 * constructor rather than from JSON. It holds the person and a card count that setFeedTotal can
 * change later. It shares the plain card's cell layout and keeps the default side bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

/**
 * The header above one person's cards, with the number of cards they have.
 */
public class PersonFeedItem extends AbstractFeedItem {
    private IPEPerson person;
    private int feedTotal;

    public PersonFeedItem() {
    }

    public PersonFeedItem(IPEPerson person, int feedTotal) {
        this.person = person;
        this.feedTotal = feedTotal;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public int getFeedTotal() {
        return feedTotal;
    }

    public void setFeedTotal(int feedTotal) {
        this.feedTotal = feedTotal;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_cell;
    }
}
