/*
 * Shows an appointment offer card and turns a tap on one of its buttons into an accept or decline
 * request. The card is hidden at once on both the item and the view, so rebinding keeps it hidden.
 * The row's post-response listener gets the item back on success or failure and can call resetCell
 * to show it again.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FeedWebServiceProvider;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

/**
 * The card of an appointment offer. Answering it hides the card and posts the answer; the feed is
 * told how it went.
 */
public class FastPassFeedCell extends FeedItemView {
    /**
     * The item from the last bind; onActionButtonClick and resetCell act on it.
     */
    private FastPassFeedItem item;

    public FastPassFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        this.item = (FastPassFeedItem) item;
        super.bind(item);
        // Visibility follows the item's hidden flag, so a recycled view shows or hides the card as
        // the item says.
        setVisibility(this.item.isHidden() ? GONE : VISIBLE);
    }

    /**
     * Shows the card again as it was before it was answered.
     */
    public void resetCell() {
        item.setHidden(false);
        setVisibility(VISIBLE);
    }

    @Override
    public void onActionButtonClick(FeedActionButtonsControl.ActionHandler actionHandler, Action action) {
        // Captured so the callbacks report the answered item even if the view is rebound to
        // another item before the reply.
        final FastPassFeedItem answered = item;
        final FeedCellViewHolder holder = getContainerViewHolder();
        // Only the primary action, compared by reference, counts as accept. Any other button
        // declines.
        FastPassFeedItem.RequestType requestType = action == answered.getPrimaryAction() ? FastPassFeedItem.RequestType.ACCEPT : FastPassFeedItem.RequestType.DECLINE;
        answered.setHidden(true);
        setVisibility(GONE);
        UserContext userContext = holder.getFeedView().getLiveModel().getUserContext();
        // The request takes a patient context built for the row's person. A person who is not a
        // patient is passed as a null patient.
        PatientContext patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(),
                holder.getPerson() instanceof IPEPatient ? (IPEPatient) holder.getPerson() : null);
        FeedWebServiceProvider.getInstance().fetchFastPassStatus(patientContext, answered.getAppointmentCsn())
                .addParameter("RequestType", requestType.getValue())
                .setCompleteListener(response -> holder.getPostResponseListener().handlePostResponse(response, answered))
                .setErrorListener(error -> holder.getPostResponseListener().handlePostFailure(answered))
                .run();
    }
}
