package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclass RecyclerView.Adapter with this adapter, and show all your data in {@link #setSections(List)} in {@link Section} objects. Give each
 * section a set of row cells to display, and provide an optional header cell that will be displayed at the top of a section.
 *
 * Headers can optionally be 'sticky' - that is, they will stick to the top of the list while the section is being viewed.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStickyHeaderDelegate {

    // Backing model
    private List<Section> _sections = new ArrayList<>();

    // ItemCache caches all the data required to getItemCount() and getItemViewType()
    private final ItemCacheManager _cacheManager = new ItemCacheManager();

    // RecyclerView to use for moving around sticky headers
    private WeakReference<RecyclerView> _recyclerViewBox = new WeakReference<>(null);

    // The view displayed at the top of the recycler view as the 'sticky header'
    private final View _stickyHeaderView;

    // Touch listener installed to catch tapping on the sticky header
    private final OnItemTouchListener _itemTouchListener = new OnItemTouchListener();

    /**
     * @deprecated
     * Subclasses should use {@link #StickyHeaderAdapter(Context)}
     */
    @Deprecated
    public StickyHeaderAdapter() {
        // Without a Context no sticky header view can be created
        _stickyHeaderView = null;
    }

    /**
     * The sticky header view is created once here and reused for every section. The constructor
     * calls an abstract method, so subclass fields are not yet initialized when
     * getStickyHeaderView runs.
     */
    public StickyHeaderAdapter(Context context) {
        _stickyHeaderView = getStickyHeaderView(context);
    }

    /**
     * Current sections stored in this adapter.
     *
     * Do not use this method to completely change out the section array, because this adapter needs to know about all changes.
     *
     * Deprecated: if you change the set of sections, we don't know about it for notification purposes.
     */
    @Deprecated
    public final List<Section> getSections() {
        // The live list is returned, so any change made through it bypasses updateCache and the
        // notify calls.
        return _sections;
    }

    /**
     * Set the new sections for this adapter. The adapter retains a mutable copy of this array, but the caller of this method
     *      should no longer mutate that original array.
     * If the interior of the items has changed, use the more granular {@link #addSection(int section, Section)},
     *      {@link #removeSection(Section)}, or other methods in {@link Section} so that the RecyclerView can do a better job
     *      of updating.
     * When you pass a non-interior update into this method, the RecyclerView will do a full reload for any view interaction
     *      it makes. For unchanged items, this may cause some unnecessary flickering or jumping of the cell.
     */
    public void setSections(List<Section> newSections) {
        // The list is copied so later calls to addSection or removeSection do not change the
        // caller's list.
        _sections = new ArrayList<>(newSections);
        for (Section s: newSections) {
            s.setParentAdapter(this);
        }
        // The cache must be rebuilt before notifying, because the RecyclerView will immediately
        // call getItemCount and getItemViewType.
        _cacheManager.updateCache();
        notifyDataSetChanged();
    }

    /**
     * Adds a section into this adapter at a given section index.
     */
    public final void addSection(int index, Section s) {
        // An out-of-range index is silently ignored, with no notification. Index equal to size
        // appends.
        if (index >= 0 && index <= _sections.size()) {
            s.setParentAdapter(this);
            _sections.add(index, s);

            _cacheManager.updateCache();
            // The start position is computed after the cache update, so it points at the new
            // section's first item. A section with zero items notifies an empty range.
            notifyItemRangeInserted(getStartPositionOfSection(index), s.getItemCount());
        }
    }

    /**
     * Removes the given section from this adapter.
     * If this section is not in the model, nothing is done.
     */
    public final void removeSection(Section section) {
        int index = _sections.indexOf(section);
        if (index == -1) {
            return; // no-op if this section is already not in the array
        }
        // The item count and start position must be read before removal, because once the section
        // is removed the cache no longer contains it.
        int itemCount = section.getItemCount();
        Integer startPosition = getStartPositionOfSection(index);
        _sections.remove(index);
        _cacheManager.updateCache();
        notifyItemRangeRemoved(startPosition, itemCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        _recyclerViewBox = new WeakReference<>(rv);
        // A new decoration is added on every attach, so attaching to the same RecyclerView again
        // stacks decorations.
        rv.addItemDecoration(new StickyHeaderItemDecoration(this));
        _cacheManager.updateCache();
        notifyDataSetChanged();
    }

    ///
    /// RecyclerView.Adapter stuff
    ///

    @Override
    public final int getItemCount() {
        return _cacheManager.cachedItemCount();
    }

    @Override
    public final int getItemViewType(int positionInAdapter) {
        return _cacheManager.getCacheForItem(positionInAdapter)._viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int positionInAdapter) {
        ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(positionInAdapter);

        // The cache can lag behind _sections when sections were removed without updateCache.
        // Binding is skipped rather than throwing.
        if (cache._section >= _sections.size()) {
            Log.e("MyChartError", "WPStickyHeaderSectionAdapter - item cache out of date");
            return;
        }

        Section s = _sections.get(cache._section);
        if (cache._isHeader) {
            s.onBindHeaderViewHolder(holder);
        } else {
            s.onBindRowViewHolder(holder, cache._itemRowInSection);
        }
    }

    /**
     * The following methods let changes inside a single section be reported,
     *    so the recyclerview insert/delete/update calls stay local to that section.
     */

    /**
     * Notifies the RecyclerView that items were inserted inside the given section
     */
    private void insertedItemsInSection(final Section section, final int itemIndexWithinSection, final int numberOfItemsInserted) {
        final RecyclerView rv = _recyclerViewBox.get();
        if (rv == null) {
            return;
        }

        // Deferred to the RecyclerView's message queue
        rv.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();

                Integer startPos = getStartPositionOfSection(section);
                if (startPos == null) {
                    notifyDataSetChanged();     // can't find section in adapter?
                    return;
                }

                notifyItemRangeInserted(startPos + itemIndexWithinSection, numberOfItemsInserted);
            }
        });
    }

    /**
     * Notifies the RecyclerView that items were deleted inside the given section
     */
    private void deletedItemsInSection(final Section section, final int itemIndexWithinSection, final int numberOfItemsDeleted) {
        final RecyclerView rv = _recyclerViewBox.get();
        if (rv == null) {
            return;
        }

        // Deferred to the RecyclerView's message queue
        rv.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                Integer startPos = getStartPositionOfSection(section);
                if (startPos == null) {
                    notifyDataSetChanged(); // can't find section in adapter?
                    return;
                }
                notifyItemRangeRemoved(startPos + itemIndexWithinSection, numberOfItemsDeleted);
            }
        });
    }

    /**
     * Notifies the RecyclerView that items were replaced inside the given section.
     * For this in particular, the first numberOfItemsDeleted are dropped starting at itemIndexWithinSection, and then
     *      numberOfItemsInserted are inserted in their place.
     * If numberOfItemsDeleted is 0, this degenerates down to a straight insert call.
     * If numberOfItemsInserted is 0, this degenerates down to a straight delete call.
     */
    private void replacedItemsInSection(final Section section, final int itemIndexWithinSection, final int numberOfItemsDeleted, final int numberOfItemsInserted) {
        final RecyclerView rv = _recyclerViewBox.get();
        if (rv == null) {
            return;
        }

        // Deferred to the RecyclerView's message queue
        rv.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();

                Integer startPos = getStartPositionOfSection(section);
                if (startPos == null) {
                    notifyDataSetChanged();     // can't find section in adapter?
                    return;
                }

                // Remember whether the list was scrolled to the top before the update
                int offset = rv.computeVerticalScrollOffset();
                // Removal is notified before insertion at the same start, so a replace of 2 by 3
                // at index 4 becomes remove(4,2) then insert(4,3).
                if (numberOfItemsDeleted > 0) {
                    notifyItemRangeRemoved(startPos + itemIndexWithinSection, numberOfItemsDeleted);
                }
                if (numberOfItemsInserted > 0) {
                    notifyItemRangeInserted(startPos + itemIndexWithinSection, numberOfItemsInserted);
                }

                // if it was at the top prior to the update, put it right back now at the top.
                if (offset == 0) {
                    rv.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Like {@link #deletedItemsInSection} and {@link #insertedItemsInSection}, but does not insert or delete any cells. This allows the
     * cell views to request a full re-bind of their data, while the otherwise transparent adapter handles the details of
     * doing this on a cell-by-cell basis.
     */
    private void reloadedItemsInSection(final Section section, final int itemIndexWithinSection, final int numberOfItemsToReload) {
        final RecyclerView rv = _recyclerViewBox.get();
        if (rv == null) {
            return;
        }

        // Deferred to the RecyclerView's message queue
        rv.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();

                Integer startPos = getStartPositionOfSection(section);
                if (startPos == null) {
                    notifyDataSetChanged(); // can't find section in adapter?
                    return;
                }
                notifyItemRangeChanged(startPos + itemIndexWithinSection, numberOfItemsToReload);
            }
        });
    }

    /**
     * Scans the backing data model and finds the start position of a section, in terms of the positions of adapter items.
     * Returns the start position of the given section, or null if section could not be found.
     */
    private Integer getStartPositionOfSection(Section section) {
        int index = _sections.indexOf(section);
        if (index == -1) {
            return null;
        }
        return getStartPositionOfSection(index);
    }

    private int getStartPositionOfSection(int section_idx) {
        Integer startItem = null;
        // This is a linear scan of the cache. It returns the first item whose section is at least
        // section_idx, so an empty section maps to the next section's start.
        for (int i = 0; i < _cacheManager.cachedItemCount(); ++i) {
            if (_cacheManager.getCacheForItem(i)._section >= section_idx) {
                startItem = i;
                break;
            }
        }

        // When no later item exists, for example when the last section is empty, the end of the
        // list is returned.
        return startItem != null ? startItem : _cacheManager.cachedItemCount();
    }

    //
    // Cache stuff
    //

    private class ItemCacheManager {
        private List<ItemCache> _itemCache = new ArrayList<>();

        int cachedItemCount() {
            return _itemCache.size();
        }

        ItemCache getCacheForItem(int position) {
            if (position >= _itemCache.size()) {
                // The rebuild only helps when sections grew. A position still past the end after
                // the rebuild throws IndexOutOfBoundsException.
                updateCache();      // attempt to self-heal if the cache is missing entries (should not happen)
            }
            return _itemCache.get(position);
        }

        private void updateCache() {
            _itemCache.clear();
            for (int sec_idx = 0; sec_idx < _sections.size(); ++sec_idx) {
                Section s = _sections.get(sec_idx);

                boolean include_header = s.includeSectionHeader();

                // getItemCount already includes the header. With a header, item 0 is the header
                // and rows shift by one. For example, 3 rows produce items 0..3, where item 3 is
                // row 2.
                for (int i = 0; i < s.getItemCount(); ++i) {
                    ItemCache ic = new ItemCache();
                    ic._section = sec_idx;

                    ic._isHeader = (include_header && i == 0);
                    if (ic._isHeader) {
                        ic._viewType = s.getHeaderViewType();
                        ic._itemRowInSection = -1;                  // special: -1 means this at header position
                    } else {
                        ic._itemRowInSection = include_header ? i - 1 : i;
                        ic._viewType = s.getRowViewType(ic._itemRowInSection);
                    }

                    _itemCache.add(ic);
                }

            }
        }

        private class ItemCache {
            int _section = -1;              // section containing this position
            int _itemRowInSection = -1;     // if header, this is -1. Otherwise, row idx

            boolean _isHeader = false;      // ie if the header is visible

            int _viewType = -1;
        }
    }

    /**
     * The Section represents a header cell and a set of rows. Values returned by the row- and header- cells may change
     *      at anytime, but such updates must be made on the UI thread.
     * To change the set of sections, see {@link StickyHeaderAdapter#addSection} and {@link StickyHeaderAdapter#removeSection}
     *      or {@link StickyHeaderAdapter#setSections(List)}
     */
    public static abstract class Section {

        // There is a circular reference here between Section and StickyHeaderAdapter, which are going to
        // generally live approx. as long. But it's a little cleaner than letting StickyHeaderAdapter keep
        // records of how much space is taken up before and after each section.
        StickyHeaderAdapter _parentAdapter;

        /**
         * Tells the adapter whether this section includes or excludes a header row at the beginning of the section.
         * The calls {@link #bindStickyHeaderData} and {@link #onBindHeaderViewHolder(RecyclerView.ViewHolder)} will only be sent to the
         *      user if the result of this function is true for the current section in use.
         */
        public abstract boolean includeSectionHeader();

        /**
         * Tells the adapter if this section should include the header if there are no rows.
         * If false, header is not included if there are no rows. If true, header is included if there are no rows.
         */
        public boolean includeEmptySectionHeader() {
            return false;
        }

        /**
         * Updates the data inside a view intended to be used as the sticky header for this section. The same view is reused
         * for the sticky headers of all sections, so any data shown in it must be filled in here.
         *
         * This will only be called for {@link Section}s where {@link #includeSectionHeader()} returns true.
         */
        public void bindStickyHeaderData(View stickyHeaderView) {
        }

        /**
         * Asks the adapter for the viewType to use when creating a header for this section.
         *
         * This will only be called for {@link Section}s where {@link #includeSectionHeader()} returns true.
         */
        public int getHeaderViewType() {
            return -1;
        }

        /**
         * Called every time a cell for this section's header view is constructed. This corresponds to
         * {@link RecyclerView.Adapter#onBindViewHolder}.
         *
         * This will only be called for {@link Section}s where {@link #includeSectionHeader()} returns true.
         */
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        }

        /**
         * @return number of rows in this section, not counting the header. This is called often, so it should be
         *          relatively fast to compute.
         *
         *          If this returns zero, the header only appears when {@link #includeEmptySectionHeader()} returns true.
         */
        public abstract int getRowCount();

        /**
         * Asks the adapter for the viewType for a row within this section.
         */
        public abstract int getRowViewType(int rowIdx);

        /**
         * Called every time a cell for some row of this section is constructed. This corresponds to
         * {@link RecyclerView.Adapter#onBindViewHolder}.
         */
        public abstract void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int rowIdx);

        ///
        /// Updates made by the manager
        ///

        // Assigned to managers when they parent a section
        final void setParentAdapter(StickyHeaderAdapter parent) {
            this._parentAdapter = parent;
        }

        public final int getItemCount() {
            int itemCount = getRowCount();
            if (itemCount < 0) {
                return 0;
            } else if (itemCount == 0 && !includeEmptySectionHeader()) {
                return 0;
            } else {
                return includeSectionHeader() ? itemCount + 1 : itemCount;
            }
        }

        /**
         * Tell this section object that the underlying data model updated the contents of its header cell and
         * we should let the RecyclerView know about it.
         */
        public final void reloadSectionHeader() {
            if (_parentAdapter == null) {
                return;
            }
            // An empty section skips the reload, even when includeEmptySectionHeader shows its
            // header.
            if (!includeSectionHeader() || getRowCount() <= 0) {
                return; // silently drop calls where allowed
            }
            _parentAdapter.reloadedItemsInSection(this, 0, 1);
        }

    }

    ///
    /// Sticky header stuff
    ///

    @Override
    public final int getSectionForItem(int position) {
        // The position comes from RecyclerView layout. An out-of-range position triggers a
        // rebuild, and if it is still out of range the call throws.
        return _cacheManager.getCacheForItem(position)._section;
    }

    /**
     * Returns the view to display in the top of the recycler view and make 'stick' to the top.
     * The view should be recycled and inflated with layout params attached to it.
     */
    protected abstract View getStickyHeaderView(Context context);

    /**
     * Updates UI in returned {@link View} from {@link #getStickyHeaderView(Context)} when the header at the top is for this section.
     */
    @Override
    public final void bindStickyHeaderData(View stickyHeaderView, int section) {
        if (section >= 0 && section < _sections.size()) {
            _sections.get(section).bindStickyHeaderData(stickyHeaderView);
        }
    }

    /**
     * Get the sticky header view. This is done every time we need to display the sticky header
     */
    @Override
    public final View getStickyHeaderView(Context context, int section) {
        return _stickyHeaderView;
    }

    /**
     * Returns if the section includes the header
     * @param section The section to return header data for
     */
    @Override
    public final boolean sectionIncludesStickyHeader(int section) {
        if (section >= 0 && section < _sections.size()) {
            return _sections.get(section).includeSectionHeader();
        } else {
            return false;
        }
    }

    /**
     * Installs an OnTouchListener and notifies the 'Sticky Header Adapter' that the header is currently sticking to the top of the
     * screen for the specified section, allowing implementations to do any drawing if necessary
     *
     * @param section section for which the header is being drawn
     * @param height the height of the header view
     */
    @Override
    public final void stickyHeaderDrawnOverSection(int section, int height, View stickyHeaderView) {
        // The listener is removed and added again on every draw, so only one copy is ever
        // registered. Reset runs first so a missing RecyclerView leaves it inert.
        _itemTouchListener.reset();
        RecyclerView rv = _recyclerViewBox.get();
        if (rv != null) {
            rv.removeOnItemTouchListener(_itemTouchListener);
            _itemTouchListener.configureListener(section, height, stickyHeaderView);
            rv.addOnItemTouchListener(_itemTouchListener);
        }
    }

    /**
     * Notifies the 'Sticky Header Adapter' that the header did not draw over any section
     */
    @Override
    public final void stickyHeaderNotDrawn() {
        _itemTouchListener.reset();
        RecyclerView rv = _recyclerViewBox.get();
        if (rv != null) {
            rv.removeOnItemTouchListener(_itemTouchListener);
        }
    }

    /**
     * Handles a tap the sticky header view for a given section
     */
    protected abstract void stickyHeaderTapped(int section, View stickyHeaderView);

    private class OnItemTouchListener implements RecyclerView.OnItemTouchListener {

        private View _stickyHeaderView = null;
        private boolean _trackingButtonRelease = false;

        // the header is sticking to the top of the screen at the given height.
        private int _stickyHeaderOnScreenHeight = 0;

        private int _section = -1;

        void configureListener(int section, int height, View stickyHeaderView) {
            _stickyHeaderOnScreenHeight = height;
            _section = section;
            _stickyHeaderView = stickyHeaderView;
        }

        void reset() {
            _stickyHeaderView = null;
            _section = -1;
            _stickyHeaderOnScreenHeight = 0;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The header is always drawn from y = 0, so the y coordinate alone decides whether a
            // touch hit it. The height passed in is the visible part of a pushed header.
            boolean yAtStickyHeader = (e.getY() < _stickyHeaderOnScreenHeight);

            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                if (yAtStickyHeader) {
                    _trackingButtonRelease = true;
                }
            }
            else if (e.getAction() == MotionEvent.ACTION_UP) {
                if (yAtStickyHeader) {
                    // A tap requires both the down and the up events inside the header area. A
                    // down event outside it never arms the tracking flag.
                    if (_trackingButtonRelease && (_stickyHeaderView != null) && (_section >= 0)) {
                        stickyHeaderTapped(_section, _stickyHeaderView);
                    }
                }
                _trackingButtonRelease = false;
                // Consuming the up event over the header keeps the row underneath from also
                // receiving the tap. Down events are never consumed.
                return yAtStickyHeader;
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

}
