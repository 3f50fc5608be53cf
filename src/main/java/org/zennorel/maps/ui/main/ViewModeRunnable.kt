/*
 * Applies a view mode to the fragment's widgets. The floor picker is visible only indoors and
 * never while navigation runs. The amenities bar is faded out rather than removed, and the
 * suggestion list's top margin is 50 indoors and 8 outdoors, passed through toPx. For example,
 * OUTDOOR during navigation gives a GONE floor picker and alpha 0.
 */
package org.zennorel.maps.ui.main

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import org.zennorel.utils.toPx

internal class ViewModeRunnable(private val observer: ViewModeObserver, private val mode: UCHMapsViewModel.ViewMode) : Runnable {
    override fun run() {
        val fragment = this.observer.fragment
        var visibility = if (this.mode == UCHMapsViewModel.ViewMode.INDOOR)
            View.VISIBLE
        else
            View.GONE
        // The floor picker stays hidden while navigation is running
        if (fragment.mapController?.navigationStarted == true) {
            visibility = View.GONE
        }
        if (fragment.floorPicker != null) {
            fragment.floorPicker?.visibility = visibility
        }
        // Alpha 0 hides the bar but keeps its layout space, and a view that stays VISIBLE still
        // receives touches.
        fragment.amenitiesPickerView.alpha =
            (if (this.mode == UCHMapsViewModel.ViewMode.INDOOR)
                1.0f
            else
                0.0f)
        val searchSuggestions: View = fragment.searchSuggestions
        val params = searchSuggestions.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = (if (this.mode == UCHMapsViewModel.ViewMode.INDOOR)
            50
        else
            8).toPx(fragment.context).toInt()
        // Assigning the params back makes the list lay out again with the new margin.
        searchSuggestions.layoutParams = params
    }
}
