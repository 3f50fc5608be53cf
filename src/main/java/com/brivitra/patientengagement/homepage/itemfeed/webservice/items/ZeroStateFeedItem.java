/*
 * A row filled only through its constructor, because the icon key has no serialized name; the
 * no-argument form leaves it null. It draws in the plain card's cell layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The row standing for a person who has no cards.
 */
public class ZeroStateFeedItem extends AbstractFeedItem {
    private String iconKey;

    public ZeroStateFeedItem() {
    }

    public ZeroStateFeedItem(String iconKey) {
        this.iconKey = iconKey;
    }

    public String getIconKey() {
        return iconKey;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_cell;
    }
}
