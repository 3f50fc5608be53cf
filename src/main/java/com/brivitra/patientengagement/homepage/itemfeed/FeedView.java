package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageNavigator;
import com.brivitra.patientengagement.homepage.HomepageContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FastPassStatusResponse;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FeedListeners;
import com.brivitra.patientengagement.homepage.itemfeed.dto.FeedSection;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FastPassFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedCellViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;
import com.brivitra.patientengagement.homepage.navigation.FeedAction;

import java.util.List;

/**
 * A view that observes the feed live model and displays the items it provides.
 * It also forwards navigation events to a listener.
 */
@SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
public class FeedView extends FrameLayout
        implements FeedListeners.FeedChangeObserver<List<FeedSection>, FeedItem>, H2GErrorBannerView.IH2GErrorBannerListener, FastPassFeedItem.IFeedCellPostResponseListener,
        HomePageNavigator, HomepageContext {

    //region constructor
    public FeedView(Context context) {
        super(context);
        initialize();
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }
    //endregion

    // Note that there is very special logic involved in updating the scroll offsets of the RecyclerView such that they animate correctly
    // The only safe way to change the fully expanded offset is through setFullyExpandedOffset
    // It ensures that the correct transition state exists in the cases when we need to update the header height
    //region variables
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int fullyExpandedOffset;
    private int collapsedOffset;
    private FeedAdapter feedAdapter;
    private FeedScrollListener scrollListener;
    private ScrollDirection scrollDirection;
    private UserContext userContext;
    private H2GErrorBannerView h2gError;
    private boolean readyForDisplay;
    private int pendingOffset;
    private FeedListeners liveModel;
    private boolean scrollingProgrammatically;
    //endregion

    //region private methods
    private View findRootView(View view) {
        if (view.getRootView() != null && view.getRootView() != view) {
            return findRootView(view.getRootView());
        } else {
            return view;
        }
    }

    private static FrameLayout findContentFrame(ViewGroup view) {
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup) {
            if (((ViewGroup) view.getParent()).getId() == android.R.id.content && view instanceof FrameLayout) {
                return (FrameLayout) view;
            } else {
                return findContentFrame((ViewGroup) view.getParent());
            }
        } else {
            return null;
        }
    }

    private void handleFastPassResponse(@NonNull FastPassFeedItem item, @NonNull FastPassStatusResponse response) {
        // The item may have left the feed while its request was in flight; a response for a
        // removed item is ignored, though no toast is shown either.
        if (feedAdapter.getItemPosition(item) == RecyclerView.NO_POSITION) {
            return;
        }
        if (response.getResponseStatus() == FastPassStatusResponse.ResponseStatus.SUCCESS) {
            // If the response was successful, and the user declined, we need to remove this item from the feed.
            if (response.getRequestType() == FastPassFeedItem.RequestType.DECLINE) {
                // Passing a null action asks the live model to act on the item itself, which is
                // how a declined offer is taken out of the feed.
                liveModel.performItemAction(item, null);
            } else if (response.getRequestType() == FastPassFeedItem.RequestType.ACCEPT) {
                // If the user accepted, show the FastPass card again and refresh it.
                item.setHidden(false);
                int itemIndex = feedAdapter.getItemPosition(item);
                if (itemIndex != RecyclerView.NO_POSITION) {
                    feedAdapter.notifyItemChanged(itemIndex);
                }

                // An accepted offer replaces an existing appointment, so the matching upcoming
                // visit is found by its CSN and removed to avoid showing both.
                if (response.getResponseStatus() == FastPassStatusResponse.ResponseStatus.SUCCESS && !StringUtils.isNullOrWhiteSpace(item.getExistingAppointmentCsn())) {
                    // find the existing upcoming visit and remove it from the feed.
                    FeedItem visitToRemove = null;
                    LiveData<List<FeedSection>> liveData = liveModel.getFeedSections(getContext(), userContext);
                    if (liveData.getValue() != null) {
                        for (FeedSection section : liveData.getValue()) {
                            for (FeedItem itemToSearch : section.getFeedItems()) {
                                if (itemToSearch instanceof UpcomingVisitFeedItem) {
                                    UpcomingVisitFeedItem visitItem = (UpcomingVisitFeedItem) itemToSearch;
                                    if (visitItem.getCsn() != null &&
                                            visitItem.getCsn().equals(item.getExistingAppointmentCsn())) {
                                        visitToRemove = visitItem;
                                        // Only the first visit with a matching CSN is removed; the
                                        // outer loop stops as soon as one is found.
                                        break;
                                    }
                                }
                            }
                            if (visitToRemove != null) {
                                break;
                            }
                        }
                    }
                    if (visitToRemove != null) {
                        liveModel.performItemAction(visitToRemove, null);
                    }
                }
            }
        } else {
            // An active offer whose post failed can still be answered, so the card is shown again
            // instead of reloading the whole feed.
            if (item.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
                // If the card is still active but we failed to post a response, show the card again.
                item.setHidden(false);
                int itemIndex = feedAdapter.getItemPosition(item);
                if (itemIndex != RecyclerView.NO_POSITION) {
                    feedAdapter.notifyItemChanged(itemIndex);
                }
            } else {
                // If the card is not still active and the response was a failure, ask the listener to invalidate the feed.
                navigateToItem(getContext(), null, new FeedActionButtonsControl.ActionButtonsAction());
            }
        }
        // The status text is toasted whether or not the request succeeded, styled as an error
        // toast on failure.
        if (!StringUtils.isNullOrWhiteSpace(response.getStatusDisplayText())) {
            Toast toast;
            if (response.getResponseStatus() == FastPassStatusResponse.ResponseStatus.SUCCESS) {
                toast = ToastUtil.makeText(getContext(), response.getStatusDisplayText(), Toast.LENGTH_LONG);
            } else {
                toast = ToastUtil.makeErrorText(getContext(), response.getStatusDisplayText(), Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }

    // Sets the collapse position of the feed, optionally animating the scroll
    private void snapToCollapseState(boolean animate) {
        float evaluatedCollapse = getCalculatedCollapseValue();
        if (evaluatedCollapse < 1) {
            int snapTo;
            // Snap thresholds depend on direction: scrolling up collapses once past 20%, scrolling
            // down collapses only past 80%. For example, a collapse value of 0.5 snaps to
            // collapsed when moving up and to expanded when moving down.
            if ((scrollDirection == ScrollDirection.UP && evaluatedCollapse > 0.2F)
                    || (scrollDirection == ScrollDirection.DOWN && evaluatedCollapse > 0.8F)) {
                snapTo = 1;
            } else {
                snapTo = 0;
            }
            if (animate) {
                // scroll at twice the default speed
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics) * 2;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                // Position 0 is the expanded spacer and position 1 the first item after it, so the
                // target position doubles as the snap state.
                smoothScroller.setTargetPosition(snapTo);
                layoutManager.startSmoothScroll(smoothScroller);
            } else {
                layoutManager.scrollToPosition(snapTo);
            }
        }
    }

    private void updateCollapseOffset() {
        int containerHeight = getMeasuredHeight();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int footerHeight = 0;

        // The footer is only sized while the spacer or first row is on screen; otherwise it is set
        // to zero.
        if (firstVisible == 0 || firstVisible == 1) {
            if (lastVisible >= feedAdapter.getItemCount() - 2) {
                // we are at the bottom of the content
                // size the footer so that the content fills the space below the collapsed offset
                for (int i = 2; i < feedAdapter.getItemCount() - 1; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder instanceof FeedCellViewHolder) {
                        FeedCellViewHolder cellHolder = (FeedCellViewHolder) viewHolder;
                        if (cellHolder.getCellView() != null) {
                            footerHeight += cellHolder.getCellView().getMeasuredHeight();
                        }
                    }
                }
                // The footer fills whatever height remains below the collapsed offset. For
                // example, a 2000px container with a 300px collapsed offset and 900px of cells
                // gives a 800px footer, which keeps a short feed able to scroll to the collapsed
                // state.
                footerHeight = containerHeight - collapsedOffset - footerHeight;
            }

        }

        feedAdapter.setFooterHeight(footerHeight, recyclerView);
    }

    // Returns how far the feed is collapsed, between 0 (expanded) and 1 (collapsed).
    // For use in calculations and/or animations
    private float getCalculatedCollapseValue() {
        float evaluatedCollapse = 1;
        int position = layoutManager.findFirstVisibleItemPosition();
        // Once the first row is off screen the feed counts as fully collapsed.
        if (position == 0) {
            float delta = 0;
            // A zero delta would divide by zero when the two offsets are equal; the value then
            // stays 0 while position 0 is visible.
            if (getOffsetDelta() != 0) {
                // Scroll offset divided by the expanded-minus-collapsed distance, clamped to 0..1.
                // For example, 150px scrolled over a 600 - 300 = 300px range gives 0.5.
                delta =  (float) recyclerView.computeVerticalScrollOffset() / (float) getOffsetDelta();
            }
            if (delta < 0) {
                evaluatedCollapse = 0;
            } else if (delta > 1) {
                evaluatedCollapse = 1;
            } else {
                evaluatedCollapse = delta;
            }
        }
        return evaluatedCollapse;
    }

    private int getOffsetDelta() {
        return fullyExpandedOffset - collapsedOffset;
    }

    @SuppressWarnings("ConstantConditions")
    private void initialize() {
        FrameLayout view = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed, null);
        addView(view, new FrameLayout.LayoutParams(-1, -1));

        h2gError = view.findViewById(R.id.wp_hmp_h2g_banner);
        // This tag is also used by the accessibility traversal wiring and must stay unchanged.
        h2gError.setTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        h2gError.setBannerText(getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error, 1));
        h2gError.setListener(this);
        setH2GErrorBannerVisibility(false);

        recyclerView = view.findViewById(R.id.wp_home_recycler_view);
        feedAdapter = new FeedAdapter(this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // A programmatic scroll should stop where it was sent, so the snap only
                        // runs after a scroll the user started.
                        if (!scrollingProgrammatically) {
                            snapToCollapseState(true);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // this happens when the user scrolls by hand
                        scrollingProgrammatically = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means content moved up; zero dy counts as DOWN.
                scrollDirection = dy > 0 ? ScrollDirection.UP : ScrollDirection.DOWN;
                // Post this to the queue so the footer spacer is updated later
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateCollapseOffset();
                    }
                });
                notifyCollapseChanged();
            }
        });
    }

    private void setH2GErrorBannerVisibility(boolean visible) {
        if (visible) {
            h2gError.setVisibility(VISIBLE);
            ViewCompat.setAccessibilityDelegate(h2gError, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    // Accessibility traversal reaches the h2g error after the last quick link
                    View r = findRootView(h2gError);
                    info.setTraversalAfter(r.findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                }
            });
        } else {
            h2gError.setVisibility(GONE);
            ViewCompat.setAccessibilityDelegate(h2gError, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Clears any traversal order set while the banner was visible.
                    info.setTraversalAfter(null); // no traversal afterwards
                }
            });
        }
    }

    @Override
    public void navigateToItem(Context context, IPEPerson person, FeedAction action) {
        if (scrollListener != null) {
            scrollListener.navigateToItem(context, person, action);
        }
    }

    @Override
    public void navigateToUri(Context context, IPEPerson person, String uri, String fromId) {
        if (scrollListener != null) {
            scrollListener.navigateToUri(context, person, uri, fromId);
        }
    }

    //endregion

    //region public methods
    /***
     * Binds the feed to the lifecycle owner, providing necessary information for home page navigation and the user context it is supposed to represent.
     * The height of the transition region must be passed in, as well as the LiveModel used for providing feed data
     * @param lifecycleOwner The lifecycle owner that controls the lifecycle of the view.
     * @param userContext The user context this feed is supposed to represent.
     * @param collapsedOffset The collapsed offset
     * @param fullyExpandedOffset The fully expanded scroll offset
     * @param liveModel The live model that provides the feed data.
     * @param scrollListener The listener notified of navigation and collapse changes.
     */
    public void bind(@NonNull LifecycleOwner lifecycleOwner,
                     @Nullable UserContext userContext,
                     int collapsedOffset,
                     int fullyExpandedOffset,
                     FeedListeners liveModel,
                     FeedScrollListener scrollListener) {
        this.collapsedOffset = collapsedOffset;
        this.fullyExpandedOffset = fullyExpandedOffset;
        // Spacer heights must follow the offsets here; later offset changes go through
        // setFullyExpandedOffset to keep them in step.
        feedAdapter.updateSpacerHeights(fullyExpandedOffset, collapsedOffset);
        this.userContext = userContext;
        this.scrollListener = scrollListener;
        feedAdapter.setUserContext(userContext);
        feedAdapter.setHomepageContext(this);
        feedAdapter.setPostResponseListener(this);
        this.liveModel = liveModel;
        LiveData<List<FeedSection>> liveData = liveModel.getFeedSections(getContext(), userContext);
        // The observer only sees later changes, so a value already present is applied by hand just
        // after.
        liveData.observe(lifecycleOwner, this);
        if (liveData.getValue() != null && liveData.getValue().size() > 0) {
            onChanged(liveData.getValue());
        }
    }

    public void performItemAction(FeedItem item, @Nullable String action) {
        liveModel.performItemAction(item, action);
    }

    @Override
    public void onChanged(List<FeedSection> feedSections) {
        // items in the feed have changed and require reload
        if (liveModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            feedAdapter.resetItems(true);
            return;
        }

        // Data that arrives before display is dropped here and reapplied by setReadyForDisplay.
        if (!readyForDisplay) {
            return;
        }

        if (feedSections != null) {
            feedAdapter.updateFeed(getContext(), feedSections, liveModel.getCurrentPerson());
        }

        if (liveModel.getH2gOrganizations() != null && liveModel.getH2gOrganizations().size() > 0 && !liveModel.isH2gErrorDismissed()) {
            // show the h2g error
            setH2GErrorBannerVisibility(true);
            // The banner is moved into the activity content frame so it overlays the whole screen
            // rather than scrolling with the feed. Once moved, its parent is the content frame and
            // later moves reuse that parent.
            FrameLayout contentFrame = findContentFrame(this);
            if (contentFrame != null) {
                // we move the h2gBanner up to the top of this activity's view hiearchy
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h2gError.getLayoutParams();

                ((ViewGroup) h2gError.getParent()).removeView(h2gError);

                contentFrame.addView(h2gError, params);
            }

            // display some text for the h2g error
            String name = "";
            if (liveModel.getH2gOrganizations().size() > 0) {
                PEOrganizationInfo org = liveModel.getH2gOrganizations().get(0);
                name = org.getOrganizationName();
            }
            // The plural is chosen by the organization count, and only the first organization's
            // name is shown.
            h2gError.setBannerText(getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error, liveModel.getH2gOrganizations().size(), name));
        } else {
            setH2GErrorBannerVisibility(false);
        }

        scrollToTop();
    }

    @Override
    public void onItemUpdated(List<FeedSection> sections, FeedItem item) {
        // Scrolling and focus only happen if the adapter actually removed the item.
        if (feedAdapter.removeItem(sections, item)) {
            if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
                // after item removal, we must scroll to top
                scrollToTop();
                // scrollListener is not null-checked here; TalkBack handling assumes bind has run.
                scrollListener.onFeedReady(this);
            }
        }
    }

    public FeedListeners getLiveModel() {
        return liveModel;
    }

    public boolean getReadyForDisplay() {
        return readyForDisplay;
    }

    @Override
    public void handlePostFailure(AbstractFeedItem item) {
        //This row's post request failed. Show an error, and reset the row to its pre-tap state.
        if (item instanceof FastPassFeedItem) {
            // The error toast is shown even when the cell is off screen; only the visible cell is
            // reset directly.
            ToastUtil.makeErrorText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
            int itemPosition = feedAdapter.getItemPosition(item);
            View itemView = layoutManager.findViewByPosition(itemPosition);
            if (itemView != null) {
                ViewGroup cellContainer = itemView.findViewById(R.id.wp_feed_item_content);
                if (cellContainer.getChildCount() > 0) {
                    View originalChild = cellContainer.getChildAt(0);
                    if (originalChild instanceof FastPassFeedCell) {
                        ((FastPassFeedCell) originalChild).resetCell();
                    }
                }
            }
            if (itemPosition != RecyclerView.NO_POSITION) {
                feedAdapter.notifyItemChanged(itemPosition);
            }
        }
    }

    @Override
    public void handlePostResponse(Object responseObject, AbstractFeedItem item) {
        if (item instanceof FastPassFeedItem) {
            if (responseObject instanceof FastPassStatusResponse) {
                //This row's post request succeeded. Send the result back to the row.
                handleFastPassResponse((FastPassFeedItem) item, (FastPassStatusResponse) responseObject);
            }
        }
    }

    /**
     * Scrolls the feed to its collapsed position, after enlarging the footer to 3000dp so there is room to scroll.
     */
    public void scrollContentDown() {
        float evaluatedCollapse = getCalculatedCollapseValue();
        if (evaluatedCollapse < 1) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(1);
            scrollingProgrammatically = true;
            // A 3000dp footer gives enough room below the content to scroll position 1 to the top
            // even for a short feed; updateCollapseOffset shrinks it again on the next scroll.
            int offset = (int) UiUtil.convertDPtoPX(getContext(), 3000);
            feedAdapter.setFooterHeight(offset, recyclerView);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    public void scrollToTop() {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(0);
        // Marks the scroll so the idle callback skips snapping until the user drags.
        scrollingProgrammatically = true;
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Asks the feed adapter to refresh the feed.
     */
    public void resetAdapter() {
        if (feedAdapter != null) {
            feedAdapter.refreshFeed();
        }
    }

    /**
     * Notifies the listener of `FeedView` that the collapse state of the
     * `FeedView` has changed, and that it should take appropriate action.
     */
    public void notifyCollapseChanged() {
        if (scrollListener != null) {
            scrollListener.onCollapseChanged(getCalculatedCollapseValue());
        }
    }

    @Override
    public void onDismissH2GErrorBanner() {
        setH2GErrorBannerVisibility(false);
        liveModel.setH2gErrorDismissed(true);
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            scrollToTop();
            scrollListener.onFeedReady(this);
        }
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        String title = getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error_title, liveModel.getH2gOrganizations().size());
        DialogFragment h2gErrorPopup = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class)
                .getH2gErrorPopup(liveModel.getH2gOrganizations(), title, false);
        FragmentManager fragmentManager = null;
        if (getContext() instanceof AppCompatActivity) {
            fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            h2gErrorPopup.show(fragmentManager, "h2g_error");
        }
    }

    public void setFullyExpandedOffset(int offset) {
        // Offsets set before display are kept and applied when setReadyForDisplay turns it on; an
        // offset of zero or less is never replayed.
        if (!readyForDisplay) {
            pendingOffset = offset;
            return;
        }

        if (fullyExpandedOffset == offset || feedAdapter == null) {
            // no change in offset, or we are not displaying
            return;
        }

        // We are changing the fully expanded offset of the feed
        // We use a ScrollDirection here because we need the feed to animate to the nearest discrete snap point
        // When the offset increases the scroll direction is down
        // The snap point direction is determined before the header offset is changed
        ScrollDirection scrollDirection = offset > fullyExpandedOffset ? ScrollDirection.DOWN : ScrollDirection.UP;
        fullyExpandedOffset = offset;
        // Explicitly update the spacer heights to accommodate this offset
        feedAdapter.updateSpacerHeights(fullyExpandedOffset, collapsedOffset);
        // Update the scroll direction
        // This ensures that the content snaps to either the collapsed state or the fully expanded state
        this.scrollDirection = scrollDirection;
        // Now we have to snap to the proper fully expanded or collapsed state
        snapToCollapseState(false);
    }

    public void setReadyForDisplay(boolean readyForDisplay) {
        // Nothing changes before bind has supplied a live model, and repeating the same value does
        // nothing.
        if (this.readyForDisplay != readyForDisplay && liveModel != null) {
            this.readyForDisplay = readyForDisplay;
            // readyForDisplay is already set, so this call applies the offset instead of storing
            // it again.
            if (pendingOffset > 0) {
                setFullyExpandedOffset(pendingOffset);
            }
            if (liveModel != null && liveModel.getFeedSections(getContext(), userContext) != null && liveModel.getFeedSections(getContext(), userContext).getValue() != null
                    && liveModel.getFeedSections(getContext(), userContext).getValue().size() > 0) {
                // Replays data that onChanged skipped while the view was not ready.
                onChanged(liveModel.getFeedSections(getContext(), userContext).getValue());
            }
        }
    }
    //endregion

    //region inline enums and classes
    private enum ScrollDirection {
        UP, // set when the vertical scroll delta is positive
        DOWN
    }

    public interface FeedScrollListener extends HomePageNavigator {
        /**
         * Called after the feed was scrolled to the top while TalkBack is enabled.
         */
        void onFeedReady(FeedView feedView);

        /**
         * The collapse state changed to the new value
         * @param newValue The collapse state of the feed, between 0 and 1 inclusive.
         */
        void onCollapseChanged(float newValue);
    }

    public static class DefaultFeedListener implements FeedScrollListener {
        private void invalidateFeed(Context context) {
            IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (componentAPI != null) {
                componentAPI.notifyFeedInvalidated(context);
            }
        }

        @Override
        public void navigateToItem(Context context, IPEPerson person, FeedAction action) {
            // An action-buttons action means the feed changed on the server, so the feed is
            // invalidated instead of launching a URI.
            if (action instanceof FeedActionButtonsControl.ActionButtonsAction) {
                invalidateFeed(context);
            } else {
                navigateToUri(context, person, action.getLaunchUri(), null);
            }
        }

        @Override
        public void navigateToUri(Context context, IPEPerson person, String uri, String nativeTaskType) {
            // Without a person there is nothing to deep link for, so the navigation is dropped.
            if (person == null) {
                return;
            }
            ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class)
                    .launchActivity(context, person, uri, nativeTaskType);
        }

        @Override
        public void onFeedReady(FeedView feedView) {
            // Moves TalkBack focus back onto the feed after it was scrolled to the top.
            feedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }

        @Override
        public void onCollapseChanged(float newValue) {
        }
    }

    //endregion
}
