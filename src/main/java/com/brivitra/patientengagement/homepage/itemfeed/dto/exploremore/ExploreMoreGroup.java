package com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Explore more group item
 */
public class ExploreMoreGroup extends AbstractFeedItem {
    /**
     * Header and card list for the explore more section; it is drawn with its own layout and no
     * side bar.
     */
    @SerializedName("HeaderDisplayText")
    private String headerDisplayText;

    @SerializedName("HeaderIconKey")
    private String headerIconKey;

    @SerializedName("ExploreMoreItems")
    private List<ExploreMoreItem> exploreMoreItems;

    /**
     * Get the explore more item for each card contained within the group
     * @return List of explore more items, or a new empty list if there are none
     */
    public List<ExploreMoreItem> getExploreMoreItems() {
        List<ExploreMoreItem> items = this.exploreMoreItems;
        // Never returns null, so callers can iterate directly; the fallback list is fresh each
        // call and changes to it are not kept.
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Get the explore more items header icon key
     * @return icon key
     */
    public String getHeaderIconKey() {
        return headerIconKey;
    }

    /**
     * Get the explore more items header text
     * @return header text
     */
    public String getHeaderDisplayText() {
        // HTML is stripped on every read, while the stored raw value stays unchanged.
        return StringUtils.removeHtml(headerDisplayText);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_explore_more_group;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
