/*
 * Ties a recycled feed row to the cell view inside it and to what that cell needs when tapped: the
 * home page navigator, the listener for offer replies, the feed view and the row's person. Cells
 * reach all of these through getContainerViewHolder, so bindPerson must run before the cell can be
 * tapped.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.HomepageContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;

import java.lang.ref.WeakReference;

/**
 * A feed row: the container with its side bar, and the cell it wraps.
 */
public class FeedCellViewHolder extends RecyclerView.ViewHolder {
    private final FeedItemView cellView;
    private final HomepageContext homepageContext;
    private final FastPassFeedItem.IFeedCellPostResponseListener postResponseListener;
    /**
     * Held weakly, so getFeedView returns null once the feed view has been collected.
     */
    private final WeakReference<FeedView> feedViewRef;
    /**
     * The only field that changes per bind; the others stay fixed for the row's life.
     */
    private IPEPerson person;

    public FeedCellViewHolder(View itemView, FeedItemView cellView, HomepageContext homepageContext,
                              FastPassFeedItem.IFeedCellPostResponseListener postResponseListener, WeakReference<FeedView> feedViewRef) {
        super(itemView);
        this.cellView = cellView;
        this.homepageContext = homepageContext;
        this.postResponseListener = postResponseListener;
        this.feedViewRef = feedViewRef;
    }

    /**
     * @param person The person whose cards this row is among.
     */
    public void bindPerson(IPEPerson person) {
        this.person = person;
    }

    public void bindItem(AbstractFeedItem item) {
        // Spacer rows take their height from the item, written into the row's existing layout
        // params.
        if (item instanceof SpacerFeedItem) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = ((SpacerFeedItem) item).getHeight();
            itemView.setLayoutParams(params);
        }
        // Every item, spacers included, is passed on to the cell.
        cellView.bind(item);
    }

    /**
     * Shows the side bar in the person's color.
     */
    public void bindSideBar(boolean shown, boolean isFirst, boolean isLast, int color) {
        // Looked up on each call, so the row layout must contain the side bar view.
        View sideBar = itemView.findViewById(R.id.wp_feed_item_sidebar);
        sideBar.setVisibility(shown ? View.VISIBLE : View.GONE);
        sideBar.setBackgroundColor(color);
    }

    public FeedItemView getCellView() {
        return cellView;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public HomepageContext getHomepageContext() {
        return homepageContext;
    }

    public FastPassFeedItem.IFeedCellPostResponseListener getPostResponseListener() {
        return postResponseListener;
    }

    public FeedView getFeedView() {
        return feedViewRef.get();
    }
}
