/*
 * Adds no behaviour to RecyclerView itself. The footer states of a paged list are carried by the
 * two holder types that an adapter can return.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that grows a page at a time: its last row is a loading row while the next page loads,
 * or a refresh row to load again.
 */
public class GrowableRecyclerView extends RecyclerView {
    public GrowableRecyclerView(Context context) {
        super(context);
    }

    public GrowableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds the row shown while the next page loads; it binds no data.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the row offered for loading again; any click handling is set up outside it.
     */
    public static class RefreshViewHolder extends RecyclerView.ViewHolder {
        public RefreshViewHolder(View itemView) {
            super(itemView);
        }
    }
}
