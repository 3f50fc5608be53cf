/*
 * RecyclerView with its own vertical LinearLayoutManager and a scroll hook that reports to a
 * ScrollListener. On every scroll event it says whether the first item is visible. On downward
 * scrolls it asks for more items once the end is near. The loading flag and previousTotal stop it
 * asking again until the item count grows.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GrowableRecyclerView extends RecyclerView {
    private ScrollListener listener;
    private Context context;
    /**
     * The scroll maths read this manager, so a layout manager set later would leave them reading
     * positions from this one.
     */
    private LinearLayoutManager layoutManager;

    private int previousTotal = 0;
    /**
     * Starts true with previousTotal at 0, so the first downward scroll with items only records
     * the count before any request can be made.
     */
    private boolean loading = true;
    private int firstVisiblePosition, visibleCount, totalCount;

    public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GrowableRecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        layoutManager = new LinearLayoutManager(context);
        this.setLayoutManager(layoutManager);

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (listener == null) {
                    return;
                }

                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Fires on every scroll event, upward ones included, so the listener is called
                // repeatedly. An empty list gives NO_POSITION (-1), which counts as top left.
                if (firstVisiblePosition == 0) {
                    listener.onTopReached();
                } else {
                    listener.onTopLeft();
                }

                if (dy <= 0) {
                    return;
                }

                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();

                // A load counts as finished only when the total grows. If a load adds nothing,
                // loading stays true and no further requests are made. A total that shrank (the
                // data was refreshed) starts the count again.
                if (totalCount < previousTotal) {
                    previousTotal = 0;
                    loading = true;
                }
                if (loading && (totalCount > previousTotal)) {
                    loading = false;
                    previousTotal = totalCount;
                }

                // Request more items when within 5 of the end of the list
                if (!loading && ((firstVisiblePosition + visibleCount + 5) >= totalCount)) {
                    listener.onLoadMore();
                    loading = true;
                }
            }
        });
    }

    interface ScrollListener {
        void onLoadMore();

        void onTopReached();

        void onTopLeft();
    }
}
