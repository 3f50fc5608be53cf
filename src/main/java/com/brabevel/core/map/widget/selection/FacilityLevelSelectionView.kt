/*
 * Puts two buttons in a LinearLayout, which is horizontal by default since no orientation is set,
 * and passes each click on to every registered Listener through the advertiser. The button texts
 * start as the label resources and change only when the owner calls the setters with the current
 * names.
 */
package com.brabevel.core.map.widget.selection

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import com.brabevel.core.R
import com.brabevel.core.util.PTRAdvertiserImpl

/** Two buttons: the facility shown and the level shown; a tap asks to choose another. */
class FacilityLevelSelectionView(context: Context) : LinearLayout(context) {
    private val listeners = PTRAdvertiserImpl<Listener>()
    /**
     * This label stays until setSelectedFacilityText replaces it.
     */
    private val facilityButton = Button(context).apply { setText(R.string.facility_selection_label_text) }
    private val levelButton = Button(context).apply { setText(R.string.level_selection_label_text) }

    init {
        addView(facilityButton)
        addView(levelButton)
        // A click reaches every listener added so far; with none added, it does nothing.
        facilityButton.setOnClickListener { listeners.advertise { it.onFacilitySelectClicked() } }
        levelButton.setOnClickListener { listeners.advertise { it.onLevelSelectClicked() } }
    }

    fun addListener(listener: Listener) = listeners.addListener(listener)

    fun setSelectedFacilityText(text: String) {
        facilityButton.text = text
    }

    fun setSelectedLevelText(text: String) {
        levelButton.text = text
    }

    interface Listener {
        fun onFacilitySelectClicked()
        fun onLevelSelectClicked()
    }
}
