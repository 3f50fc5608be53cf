/*
 * Base of every home-feed row: each subclass names the layout its cell is inflated from and may
 * turn off the person side bar, which stays on unless a subclass overrides it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * One row of the home feed. The adapter makes a throwaway instance of each item class to read its
 * layout, so every subclass needs a public no-argument constructor.
 */
public abstract class AbstractFeedItem {
    /**
     * @return The layout of the cell that shows this item; its root is a FeedItemView.
     */
    public abstract int getViewHolderLayoutId();

    /**
     * @return Whether the row carries its person's colored side bar when the feed has person headers.
     */
    public boolean shouldShowSideBar() {
        return true;
    }
}
