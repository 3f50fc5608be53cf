/*
 * Keyboard-visibility callback that caps the height of the search suggestions list. It reads the
 * activity's keyboard offset and writes it into the list's ConstraintLayout
 * matchConstraintMaxHeight while visible is true, or writes 0 when it is false.
 */
package org.zennorel.maps.ui.main

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.zennorel.maps.R
import org.zennorel.utils.getKeyboardOffset

internal class SearchSuggestionsInsetsListener(private val activity: FragmentActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        val keyboardOffset = activity.getKeyboardOffset()
        val searchSuggestionsView =
            this.activity.findViewById<RecyclerView>(R.id.searchSuggestionsView)
        // The cast assumes the suggestions view is a direct child of a ConstraintLayout; params of
        // any other type throw ClassCastException.
        val params = searchSuggestionsView.layoutParams as ConstraintLayout.LayoutParams
        params.matchConstraintMaxHeight = (if (!visible)
            0
        else
            keyboardOffset)
        // Assigning the params back makes the view request a new layout, so the changed cap takes
        // effect.
        searchSuggestionsView.layoutParams = params
    }
}
