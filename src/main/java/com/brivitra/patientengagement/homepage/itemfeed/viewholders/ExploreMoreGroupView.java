/*
 * Renders an explore-more group as a header plus one inflated feed cell per item, and reports to
 * the server which items were shown and which action was taken. The cells get this view as their
 * action listener, so their button taps come back here. Each tap is audited and then handled by
 * the base class as ordinary link navigation.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.dto.ActionAuditRequest;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EncryptedCctIdsRequest;
import com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore.ExploreMoreGroup;
import com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore.ExploreMoreWebServiceProvider;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * The explore more section: its header and one card per suggestion. Showing the cards and
 * following one of their links are audited.
 */
public class ExploreMoreGroupView extends FeedItemView {
    public ExploreMoreGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        // The cast means this view may only be bound to ExploreMoreGroup items.
        ExploreMoreGroup group = (ExploreMoreGroup) item;
        // The group has no body and no actions; only its header icon and text are shown.
        show(group.getHeaderIconKey(), group.getHeaderDisplayText(), null, null, this);
        LinearLayout list = findViewById(R.id.wp_explore_more_items);
        // A recycled view starts from an empty list, so cells from an earlier bind are not kept.
        list.removeAllViews();
        List<String> cctIds = new ArrayList<>();
        for (ExploreMoreItem exploreMoreItem : group.getExploreMoreItems()) {
            FeedItemView cell = (FeedItemView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed_cell, list, false);
            // The item is the action handler and this group view is the listener, so taps reach
            // onActionButtonClick below rather than the cell's own.
            cell.show(exploreMoreItem.getIconKey(), exploreMoreItem.getTitleDisplayText(), exploreMoreItem.getBodyDisplayText(), exploreMoreItem, this);
            list.addView(cell);
            cctIds.add(exploreMoreItem.getEncryptedCctId());
        }
        // Sends one view audit per bind, holding every item's encrypted id. Binding the same group
        // again sends another audit.
        ExploreMoreWebServiceProvider.getInstance().auditViewForUser(getUserContext(), new EncryptedCctIdsRequest(cctIds)).run();
    }

    @Override
    public void onActionButtonClick(FeedActionButtonsControl.ActionHandler actionHandler, Action action) {
        // bind hands out only explore-more items as handlers, so the cast holds.
        ExploreMoreItem exploreMoreItem = (ExploreMoreItem) actionHandler;
        ExploreMoreWebServiceProvider.getInstance().auditActionForUser(getUserContext(),
                new ActionAuditRequest(exploreMoreItem.getEncryptedLppId(), exploreMoreItem.getEncryptedCctId(), exploreMoreItem.getActionAuditExtras())).run();
        // Navigation follows as soon as the audit request has started, without waiting for its
        // reply.
        super.onActionButtonClick(actionHandler, action);
    }

    private UserContext getUserContext() {
        // Reaches the user context through the row holder and the feed view, so both must be set
        // before bind or a click.
        return getContainerViewHolder().getFeedView().getLiveModel().getUserContext();
    }
}
