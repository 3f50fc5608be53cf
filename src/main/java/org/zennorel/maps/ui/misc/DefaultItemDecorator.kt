/*
 * Item decoration that sets the given top offset on every row but the first, so the gap appears
 * only between rows and never above the list.
 */
package org.zennorel.maps.ui.misc

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts the given space between the rows of a vertical list. */
class DefaultItemDecorator(private val verticalSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position (-1) also gets no gap.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = verticalSpacing
    }
}
