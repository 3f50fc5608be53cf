/*
 * Base view of every feed cell. It binds an item to title, body, icon and action button views, any
 * of which the layout may lack, and handles action taps by navigating through the row holder.
 * Subclasses override bind or onActionButtonClick and reuse show. The holder must be set with
 * setContainerViewHolder before a tap.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.homepage.HomePageActionListener;
import com.brivitra.patientengagement.homepage.ImageDataSourceFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

/**
 * The root of a feed cell's layout: shows an item's icon, title, text and action buttons, in the
 * views of those ids that its layout has. A tap on an action opens the action's link for the
 * cell's person.
 */
public class FeedItemView extends LinearLayout implements HomePageActionListener {
    /**
     * Set by whoever creates the row. onActionButtonClick and the subclasses read the person,
     * navigator and feed view from it.
     */
    private FeedCellViewHolder containerViewHolder;

    public FeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContainerViewHolder(FeedCellViewHolder containerViewHolder) {
        this.containerViewHolder = containerViewHolder;
    }

    public FeedCellViewHolder getContainerViewHolder() {
        return containerViewHolder;
    }

    public void bind(AbstractFeedItem item) {
        // Plain items show every part and act as their own action handler, while person and
        // zero-state items get no buttons. An item of any other type changes nothing, so the cell
        // keeps what it showed before.
        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            show(feedItem.getIconKey(), feedItem.getTitleDisplayText(), feedItem.getBodyDisplayText(), feedItem, this);
        } else if (item instanceof PersonFeedItem) {
            PersonFeedItem personItem = (PersonFeedItem) item;
            // The feed total picks the plural form and is also the number written into it.
            show(null, personItem.getPerson().getNickname(), getResources().getQuantityString(R.plurals.wp_home_feed_person_items,
                    personItem.getFeedTotal(), personItem.getFeedTotal()), null, this);
        } else if (item instanceof ZeroStateFeedItem) {
            // Only the icon and the body text are shown; the title view is hidden.
            show(((ZeroStateFeedItem) item).getIconKey(), null, getResources().getString(R.string.wp_home_feed_zero_state), null, this);
        }
    }

    /**
     * Each part is optional: a null text hides its view, a missing view is skipped, and a null
     * handler leaves no buttons.
     */
    void show(String iconKey, CharSequence title, CharSequence body, FeedActionButtonsControl.ActionHandler handler, HomePageActionListener listener) {
        setText(R.id.wp_feed_item_title, title);
        setText(R.id.wp_feed_item_body, body);
        ImageLoaderImageView icon = findViewById(R.id.wp_feed_item_icon);
        if (icon != null) {
            IImageDataSource source = ImageDataSourceFactory.createImageDataSource(getContext(), iconKey);
            // The icon is hidden when the factory returns no source for the key.
            icon.setVisibility(source == null ? GONE : VISIBLE);
            icon.setImage(source, null, null, null, null);
        }
        FeedActionButtonsControl actions = findViewById(R.id.wp_feed_item_actions);
        if (actions != null) {
            actions.setActionHandler(handler, listener);
        }
    }

    private void setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
            // Hiding on null lets one layout serve items with or without a title or body.
            view.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    @Override
    public void onActionButtonClick(FeedActionButtonsControl.ActionHandler actionHandler, Action action) {
        // Needs the holder to be set. The action's uri is opened for the row's person.
        containerViewHolder.getHomepageContext().navigateToUri(getContext(), containerViewHolder.getPerson(), action.getUri(), null);
    }
}
