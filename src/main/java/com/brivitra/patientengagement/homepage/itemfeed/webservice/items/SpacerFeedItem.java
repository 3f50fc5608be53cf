/*
 * A blank row whose height the caller sets; the height is 0 until setHeight runs. It uses the
 * spacer layout and, like the loading row, never shows a side bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * Empty room above or below the cards, as high as the header or footer it leaves space for.
 */
public class SpacerFeedItem extends AbstractFeedItem {
    private int height;

    public SpacerFeedItem() {
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_spacer;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
