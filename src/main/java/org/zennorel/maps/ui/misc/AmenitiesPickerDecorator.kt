/*
 * Item decoration that gives every picker item a left gap and gives the last item a right gap as
 * well, so both ends and every space between items get the same width.
 */
package org.zennorel.maps.ui.misc

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.zennorel.utils.toPx

/** Spaces the amenity buttons of the horizontal picker 8 dp apart and from both ends. */
class AmenitiesPickerDecorator : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = 8.toPx(parent.context).toInt()
        outRect.left = spacing
        // With three items, positions 0 to 2 each get 8 dp on the left, and only position 2 also
        // gets 8 dp on the right.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) outRect.right = spacing
    }
}
