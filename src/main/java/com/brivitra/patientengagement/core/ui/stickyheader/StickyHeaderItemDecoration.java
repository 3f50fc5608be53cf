package com.brivitra.patientengagement.core.ui.stickyheader;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

/**
 * <p>Supports the drawing of sticky section headers in {@link StickyHeaderAdapter}
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private IStickyHeaderDelegate _delegate;

    StickyHeaderItemDecoration(IStickyHeaderDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView rvView, RecyclerView.State state) {
        super.onDrawOver(c, rvView, state);

        // Every early exit calls stickyHeaderNotDrawn, so a stale touch listener does not keep
        // catching taps for a header that is gone.
        if (_delegate == null) {
            return;
        }

        int sectionIndex;

        // Pick the section of the view currently crossing the top of the recycler view.
        View viewStraddlingTop = getViewStraddlingTop(rvView);
        if (viewStraddlingTop == null) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }
        int position = rvView.getChildAdapterPosition(viewStraddlingTop);
        // -1 is RecyclerView.NO_POSITION, which covers views being removed or not yet bound.
        if (position == -1) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // No sticky header when TalkBack is enabled on API levels below Oreo
        if (AccessibilityUtil.isTalkBackEnabled(rvView.getContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // check delegate to see which section this header belongs to
        sectionIndex = _delegate.getSectionForItem(position);
        if (sectionIndex == -1) {
            _delegate.stickyHeaderNotDrawn();
            return;
        } else {
            if (!_delegate.sectionIncludesStickyHeader(sectionIndex)) {
                _delegate.stickyHeaderNotDrawn();
                return;
            }
        }

        // retrieve the header view, binding with the data of the appropriate section
        View stickyHeaderView = getStickyHeaderView(sectionIndex, rvView);
        if (stickyHeaderView == null) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // 'view' is the header for 'sectionIndex'. first, layout the header to fit the size of the recycler view (need
        // to do this now because the size will determine where the next header cell is
        layoutStickyHeader(rvView, stickyHeaderView);

        // find the top-most view of any section following sectionIndex (if it exists yet). check if this view has scrolled
        // up far enough to cross over the bottom of our new sticky view.
        View nextHeaderView = getTopMostViewInFollowingSection(rvView, sectionIndex);
        if (nextHeaderView == null) {
            // no views of a following section are visible. draw and return.
            drawStickyHeader(c, stickyHeaderView, sectionIndex);
        } else {
            // The next section's top view overlaps the header's bottom whenever it is closer to
            // the top than the header's height.
            boolean isOverlap = (stickyHeaderView.getBottom() > nextHeaderView.getTop());
            if (isOverlap) {
                moveStickyHeader(c, stickyHeaderView, nextHeaderView, sectionIndex);
            } else {
                drawStickyHeader(c, stickyHeaderView, sectionIndex);
            }
        }
    }

    /**
     * Handles fetching the proper header view, and binds data to the header.
     */
    private View getStickyHeaderView(int sectionIndex, RecyclerView rvView) {

        if (_delegate == null) {
            return null;
        }

        View stickyHeaderView = _delegate.getStickyHeaderView(rvView.getContext(), sectionIndex);
        if (stickyHeaderView == null) {
            return null;
        }
        // allow the delegate to bind data to product of getStickyHeaderView(Context: Context)
        _delegate.bindStickyHeaderData(stickyHeaderView, sectionIndex);
        return stickyHeaderView;
    }

    /**
     * Find the view that is currently either at or crossing the top of the recycler view. This may be a row cell or the
     * header cell of a section
     */
    private View getViewStraddlingTop(RecyclerView rvView) {
        for (int i = 0; i < rvView.getChildCount(); i++) {
            View child = rvView.getChildAt(i);
            // A child whose top is exactly 0 counts as straddling. A child ending at 0 does not.
            if ((child.getTop() <= 0) && (child.getBottom() > 0)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Find the top-most view belonging to any section following {@param currentSectionIndex}. This is the view
     * that will potentially overlap the sticky header
     */
    private View getTopMostViewInFollowingSection(RecyclerView rvView, int currentSectionIndex) {

        // if we have no delegate, we can't find these section positions. return null
        if (_delegate == null) {
            return null;
        }

        // iterate through adapter cells and find the view that is closest to the top of the screen
        // that belongs to any section >= currentSectionIndex+1

        View result = null;
        int count = rvView.getChildCount();
        for (int v = 0; v < count; ++v) {

            // get the view
            View view = rvView.getChildAt(v);

            // get view's section
            int itemAdapterPosition = rvView.getChildAdapterPosition(view);
            if (itemAdapterPosition == -1) {
                // view has no adapter position
                continue;
            }
            int itemSectionIndex = _delegate.getSectionForItem(itemAdapterPosition);

            // if view's section is not > currentSection, ignore
            if ((itemSectionIndex == -1) || (itemSectionIndex <= currentSectionIndex)) {
                continue;
            }

            // keep the view that is highest on screen
            if (result == null || view.getTop() < result.getTop()) {
                result = view;
            }
        }

        return result;
    }

    /**
     * Draw a sticky header without moving
     */
    private void drawStickyHeader(Canvas c, View view, int sectionIndex) {
        c.save();
        c.translate(0, 0);
        view.draw(c);
        c.restore();

        if (_delegate != null) {
            _delegate.stickyHeaderDrawnOverSection(sectionIndex, view.getHeight(), view);
        }
    }

    /**
     * Draws a pushed sticky header. Draws header for a section at a y-value (header.bottom == nextHeader.y), which
     * will have the appearance of pushing the previous sticky cell being drawn off of the top of the screen
     */
    private void moveStickyHeader(Canvas c, View stickyHeaderView, View nextHeaderView, int stickyHeaderSectionIndex) {
        // translate is zero or negative here. For a 60 px header with the next view at top 40,
        // translate is -20, and the reported visible height is 40.
        int translate = nextHeaderView.getTop() - stickyHeaderView.getHeight();
        c.save();
        c.translate(0, translate);
        stickyHeaderView.draw(c);
        c.restore();

        if (_delegate != null) {
            _delegate.stickyHeaderDrawnOverSection(stickyHeaderSectionIndex, stickyHeaderView.getHeight() + translate, stickyHeaderView);
        }
    }

    /**
     * Prepares the header view at {@param view} to be drawn, respecting bounds of {@param parent}.
     */
    private void layoutStickyHeader(RecyclerView parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // The height is unconstrained so that a WRAP_CONTENT header measures to its content rather
        // than the list height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        // The header is never attached to a parent, so its layout direction is set explicitly from
        // a resource flag instead of being inherited.
        view.setLayoutDirection(view.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        view.measure(childWidthSpec, childHeightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
