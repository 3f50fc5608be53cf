/*
 * Flattens a list of feed sections into RecyclerView rows and binds each row to a
 * FeedCellViewHolder. updateFeed and resetItems rebuild the shared feedItems list around the
 * reused spacer instances, with the top and bottom spacers first and the footer spacer last, then
 * redraw everything through refreshFeed. removeItem instead edits the list in place and sends
 * targeted notifications. View types are assigned lazily by item class, and onCreateViewHolder
 * builds a throwaway instance of that class to learn which layout to inflate. Binding walks back
 * through the rows to find each row's person, which sets the sidebar colour and its start and end;
 * when TalkBack is on, it also chains each row's accessibility traversal to the row before it.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.HomepageContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FeedSection;
import com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore.ExploreMoreGroup;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedCellViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.LoadingFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedCellViewHolder> {
    /**
     * Flat row list backing the adapter; an index here is an adapter position.
     */
    private List<AbstractFeedItem> feedItems;
    private HomepageContext homepageContext;
    /**
     * View-type table: a class's index is its view type, so numbers follow the order in which
     * getItemViewType first meets each class.
     */
    private List<Class<? extends AbstractFeedItem>> viewTypeClasses = new ArrayList<>();

    /**
     * These instances are reused across rebuilds so indexOf can find them again in
     * updateSpacerHeights and setFooterHeight.
     */
    private SpacerFeedItem topSpacer;
    private SpacerFeedItem bottomSpacer;
    private LoadingFeedItem loadingItem;
    private SpacerFeedItem footerSpacer;

    private FastPassFeedItem.IFeedCellPostResponseListener postResponseListener;
    private IPEPerson currentPerson;
    private UserContext userContext;
    /**
     * Held weakly and handed to every view holder, so the holders do not keep the FeedView
     * reachable.
     */
    private WeakReference<FeedView> feedViewRef;

    /**
     * Starts in the loading state: resetItems(true) leaves four rows, top spacer, bottom spacer,
     * loading item and footer spacer.
     */
    public FeedAdapter(HomepageContext context, FastPassFeedItem.IFeedCellPostResponseListener postResponseListener, final FeedView feedView) {
        homepageContext = context;
        this.postResponseListener = postResponseListener;
        feedViewRef = new WeakReference<>(feedView);

        feedItems = new ArrayList<>();

        topSpacer = new SpacerFeedItem();
        bottomSpacer = new SpacerFeedItem();
        loadingItem = new LoadingFeedItem();
        footerSpacer = new SpacerFeedItem();

        resetItems(true);
    }

    /**
     * Colour of the person that owns the row, or black when findPersonForPosition yields null, as
     * it does before updateFeed has set currentPerson.
     */
    private int getPersonColor(Context context, int position) {
        IPEPerson person = findPersonForPosition(position);
        if (person != null) {
            return person.getColor(context);
        }
        return Color.BLACK;
    }

    /**
     * Follows getRootView until it reaches a view that is its own root, and returns that view.
     */
    private View findTopmostView(View view) {
        if (view.getRootView() != null && view.getRootView() != view) {
            return findTopmostView(view.getRootView());
        } else {
            return view;
        }
    }

    private boolean hasPersonItem() {
        if (feedItems == null) {
            return false;
        }

        for (int i = 0; i < feedItems.size(); ++i) {
            if (feedItems.get(i) instanceof PersonFeedItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks backwards from position to the nearest person header. Explore-more rows and rows above
     * every header belong to currentPerson. Example: with rows [top, bottom, Person A, item,
     * item], position 4 steps back to 2 and returns A, while position 1 steps through 0 to -1 and
     * returns currentPerson.
     */
    private IPEPerson findPersonForPosition(int position) {
        while (true) {
            AbstractFeedItem item = getItem(position);
            if (item instanceof PersonFeedItem) {
                return ((PersonFeedItem)item).getPerson();
            }
            else if (item instanceof ExploreMoreGroup) {
                return currentPerson;
            }
            --position;
            if (position < 0) {
                return currentPerson;
            }
        }
    }

    /**
     * Looks the banner up by tag from the topmost view and counts it only while it is VISIBLE.
     */
    private boolean hasH2gErrorBanner(View view) {
        View errorBanner = findTopmostView(view).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        if (null == errorBanner) {
            return false;
        } else if (errorBanner.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * True only when the feed has at least one person header and the row asks for a sidebar.
     * Out-of-range positions give false, which the neighbour checks in onBindViewHolder rely on at
     * the list edges.
     */
    private boolean isSideBarShownAt(int position) {
        if (!hasPersonItem()) {
            return false; // no person items
        }

        AbstractFeedItem abstractFeedItem = getItem(position);
        if (abstractFeedItem == null) {
            return false; // invalid position
        }

        if (!abstractFeedItem.shouldShowSideBar()) {
            return false; // item doesn't want a sidebar
        }

        return true; // there are items for a person, so show side bar
    }

    /**
     * Returns -1 when the item is not in the list.
     */
    public int getItemPosition(AbstractFeedItem item) {
        if (feedItems != null) {
            return feedItems.indexOf(item);
        }
        return -1;
    }

    /**
     * viewType indexes viewTypeClasses, so getItemViewType must already have recorded the class.
     * The class needs a public no-argument constructor. A holder is built only when the layout id
     * is non-zero and the inflated root is a FeedItemView; otherwise, or on any exception, null is
     * returned.
     */
    @Override
    public FeedCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Class<? extends AbstractFeedItem> feedItemClass = viewTypeClasses.get(viewType);
        try {
            Constructor<? extends AbstractFeedItem> ctor = feedItemClass.getConstructor();
            AbstractFeedItem tempItem = ctor.newInstance();

            int innerLayoutResourceId = tempItem.getViewHolderLayoutId();
            if (innerLayoutResourceId != 0) {
                // wrap inner layout in the container layout
                View containerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_feed_item, parent, false);
                FrameLayout contentContainer = containerView.findViewById(R.id.wp_feed_item_content);
                // Inflated against the content frame for correct layout params but not attached,
                // so it can be added below with explicit MATCH_PARENT width and WRAP_CONTENT
                // height.
                View feedItemView = LayoutInflater.from(parent.getContext()).inflate(innerLayoutResourceId, contentContainer, false);
                FeedItemView castFeedItemView = feedItemView instanceof FeedItemView ? (FeedItemView) feedItemView : null;
                if (castFeedItemView != null) {
                    contentContainer.addView(feedItemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    FeedCellViewHolder vh = new FeedCellViewHolder(containerView, castFeedItemView, homepageContext, postResponseListener, feedViewRef);
                    // Back-link so the item view can reach its holder.
                    castFeedItemView.setContainerViewHolder(vh);
                    return vh;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null outside [0, size), which lets callers probe neighbours without bounds checks.
     */
    public AbstractFeedItem getItem(int position) {
        if (position < 0 || position >= feedItems.size()) {
            return null;
        }
        return feedItems.get(position);
    }

    /**
     * The top spacer takes whatever the footer leaves: total 500 and footer 120 give a top spacer
     * of 380 and a bottom spacer of 120.
     */
    public void updateSpacerHeights(int totalHeight, int footerHeight) {
        int headerHeight = totalHeight - footerHeight;

        topSpacer.setHeight(headerHeight);
        bottomSpacer.setHeight(footerHeight);

        notifyItemChangedAt(feedItems.indexOf(topSpacer));
        notifyItemChangedAt(feedItems.indexOf(bottomSpacer));
    }

    /**
     * Update the height of the footer spacer.
     *
     * @param footerHeight the new height for the footer spacer.
     * @param recyclerView the RecyclerView this adapter is bound to.
     */
    public void setFooterHeight(int footerHeight, RecyclerView recyclerView) {
        // Negative heights are clamped to 0.
        if (footerHeight < 0) {
            footerHeight = 0;
        }
        int footerIdx = feedItems.indexOf(footerSpacer);
        // -1 means the footer row has no bound holder, so only the stored height is compared.
        int currHeight = -1;
        if (footerIdx != -1) {
            RecyclerView.ViewHolder footerHolder = recyclerView.findViewHolderForAdapterPosition(footerIdx);
            if (footerHolder != null && footerHolder.itemView != null) {
                currHeight = footerHolder.itemView.getLayoutParams().height;
            }
        }

        // Notifies when the stored height differs, or when the laid-out height differs even though
        // the stored height matches. Example: requested 200, stored 200, on-screen 150, so the row
        // is re-bound.
        if (footerHeight != footerSpacer.getHeight() || (currHeight != -1 && footerHeight != currHeight)) {
            footerSpacer.setHeight(footerHeight);
            if (footerIdx != -1) {
                notifyItemChangedAt(footerIdx);
            }
        }
    }

    /**
     * Rebuilds the rows in this order: top and bottom spacers; for each section an optional person
     * header, then its items or a zero-state row; then the first section's explore-more group;
     * then the footer spacer. currentPerson must be non-null, and persons are resolved with the
     * UserContext given to setUserContext.
     */
    public void updateFeed(Context context, List<FeedSection> feedGroups, IPEPerson currentPerson) {
        this.currentPerson = currentPerson;
        feedItems.clear();
        feedItems.add(topSpacer);
        feedItems.add(bottomSpacer);

        for (FeedSection group : feedGroups) {
            boolean isForCurrentPerson = this.currentPerson.getIdentifier().equals(group.getAccountId());

            IPEPerson person = group.resolvePerson(userContext);
            // A person header appears only when the person resolves and either there are several
            // sections or TalkBack is on.
            if ((feedGroups.size() > 1 || AccessibilityUtil.isTalkBackEnabled(context)) && person != null) {
                feedItems.add(new PersonFeedItem(person, group.getFeedItems() != null ? group.getFeedItems().size() : 0));
            }

            if (group.getFeedItems() != null && group.getFeedItems().size() > 0) {
                feedItems.addAll(group.getFeedItems());
            }
            else {
                feedItems.add(new ZeroStateFeedItem(group.getZeroStateIconKey()));
            }
        }

        if (feedGroups.size() > 0) {
            // Only the first section's explore-more group is ever added.
            if (feedGroups.get(0).getExploreMoreGroupItem() != null) {
                feedItems.add(feedGroups.get(0).getExploreMoreGroupItem());
            }
        }
        feedItems.add(footerSpacer);

        // The whole list was replaced, so a full data-set notification is used.
        refreshFeed();
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setHomepageContext(HomepageContext homepageContext){
        this.homepageContext = homepageContext;
    }

    @Override
    public void onBindViewHolder(FeedCellViewHolder viewHolder, final int position) {
        viewHolder.bindPerson(findPersonForPosition(position));

        try {
            viewHolder.bindItem(getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int color = getPersonColor(viewHolder.itemView.getContext(), position);
            boolean isSidebarShown = isSideBarShownAt(position);
            viewHolder.bindSideBar(isSidebarShown, !isSideBarShownAt(position-1), !isSideBarShownAt(position+1), color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set tag for focus order
        if (AccessibilityUtil.isTalkBackEnabled(viewHolder.itemView.getContext())) {
            viewHolder.itemView.setTag("ACCESSIBILITY_FEED_" + position);
            ViewCompat.setAccessibilityDelegate(viewHolder.itemView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    View targetView;
                    switch (position) {
                        case 2:
                            // Check for error banner
                            if (hasH2gErrorBanner(viewHolder.itemView)) {
                                targetView = findTopmostView(viewHolder.itemView);
                                info.setTraversalAfter(targetView.findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS"));
                            } else {
                                targetView = findTopmostView(viewHolder.itemView);
                                info.setTraversalAfter(targetView.findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                            }
                            break;
                        default:
                            targetView = findTopmostView(viewHolder.itemView);
                            info.setTraversalAfter(targetView.findViewWithTag("ACCESSIBILITY_FEED_" + (position - 1)));
                            break;
                    }
                }
            });
        }
    }

    public void setPostResponseListener(FastPassFeedItem.IFeedCellPostResponseListener postResponseListener) {
        this.postResponseListener = postResponseListener;
    }

    /**
     * Loading state. With notify false nothing is sent, so the caller must notify the RecyclerView
     * itself.
     */
    void resetItems(boolean notify) {
        feedItems.clear();
        feedItems.add(topSpacer);
        feedItems.add(bottomSpacer);
        feedItems.add(loadingItem);
        feedItems.add(footerSpacer);
        if (notify) {
            refreshFeed();
        }
    }

    /**
     * Removes the row and re-binds its new neighbours so their sidebar ends update. A zero-state
     * row is inserted only if the matching section's list is already empty, so the section must
     * already lack the removed item. Returns false when the item is not found.
     */
    public boolean removeItem(List<FeedSection> feedGroups, FeedItem item) {
        if (feedItems == null) {
            return false;
        }

        int index = feedItems.indexOf(item);

        if (index != -1) {
            feedItems.remove(index);
            notifyItemRemoved(index);

            // update the next item
            if (index < feedItems.size()) {
                notifyItemChanged(index);
            }

            // update the previous item
            int indexToUpdate = index - 1;
            // indexToUpdate 0 is the top spacer, so it is skipped.
            if (indexToUpdate > 0) {
                notifyItemChanged(indexToUpdate);
            }

            // add a zero-state item if the person's group is now empty and update the person's total
            int newFeedCount = 0;
            if (indexToUpdate > 0) {
                IPEPerson focusedPerson = findPersonForPosition(indexToUpdate);
                for (FeedSection feedGroup : feedGroups) {
                    IPEPerson feedGroupPerson = feedGroup.resolvePerson(userContext);
                    // Sections are matched to the row's person by reference, not by equals.
                    if (feedGroupPerson == focusedPerson) {
                        newFeedCount = feedGroup.getFeedItems().size();

                        if (newFeedCount == 0) {
                            feedItems.add(index, new ZeroStateFeedItem(feedGroup.getZeroStateIconKey()));
                            notifyItemInserted(index);
                        }
                    }
                }

                // When the row above is the person header, its total becomes the matched section's
                // size; it stays 0 if no section matched.
                if (hasPersonItem() && feedItems.get(indexToUpdate) instanceof PersonFeedItem) {
                    ((PersonFeedItem)feedItems.get(indexToUpdate)).setFeedTotal(newFeedCount);
                    notifyItemChanged(indexToUpdate);
                }
            }

            return true;
        }
        return false;
    }

    public void refreshFeed() {
        notifyDataSetChanged();
    }

    public void notifyItemChangedAt(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Unseen classes are appended. For example, the first SpacerFeedItem gets 0, a LoadingFeedItem
     * seen next gets 1, and later spacers reuse 0.
     */
    @Override
    public int getItemViewType(int position) {
        Class<? extends AbstractFeedItem> itemClass = getItem(position).getClass();
        int foundIndex = viewTypeClasses.indexOf(itemClass);
        if (foundIndex >= 0) {
            return foundIndex;
        }
        else {
            viewTypeClasses.add(itemClass);
            return viewTypeClasses.size()-1;
        }
    }
}
