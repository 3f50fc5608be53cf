/*
 * Callback that receives the Level the user chose.
 */
package com.brabevel.core.map.widget.selection

import com.brabevel.core.management.models.Level

interface FacilityLevelSelectionListener {
    fun onLevelSelected(level: Level)
}
