/*
 * Reacts to changes of the selected poi. A poi that is not outside becomes the controller's
 * selection and either opens its own level or is highlighted on the level already shown. Null
 * undoes the previous selection's highlight and clears it. Outside pois are ignored, so the
 * earlier selection stays.
 */
package org.zennorel.pointr.map

import androidx.lifecycle.Observer

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.MapDrawable

import org.zennorel.utils.isOutside

internal class PoiChangeObserver<T>(val outer: SetupViewModelObserver) : Observer<Poi?> {
        override fun onChanged(poi: Poi?) {
            if (poi != null) {
                if (!poi.isOutside()) {
                    outer.controller.selectedPoi = poi
                    var level: Level? = poi.level
                    val currentMapFragmentLevel: Level? = outer.controller.mapWidget.mapFragment?.currentLevel
                    // Levels are compared by index. If either level is unknown, the poi is
                    // highlighted on the current level instead.
                    if (level != null && currentMapFragmentLevel != null && level.index != currentMapFragmentLevel.index) {
                        outer.controller.levelSelected(level)
                    } else {
                        outer.controller.highlightPin(poi)
                        if (outer.controller.isStaffRestroomOrConference(poi)) {
                            // Adding the drawable is posted to the UI thread, and is skipped when
                            // the controller has no activity.
                            outer.controller.activity?.runOnUiThread(PoiDrawableRunnable(this, poi))
                        }
                    }
                }
            }
            if (poi == null) {
                // removes old highlighted selected poi
                outer.activity?.let {
                    val oldPoi = outer.controller.selectedPoi
                    if (oldPoi != null) {
                        // Clearing follows how the poi was shown: as a drawable for staff restroom
                        // or conference pois, otherwise as a highlighted pin.
                        if (outer.controller.isStaffRestroomOrConference(oldPoi)) {
                            val mapDrawable = oldPoi as MapDrawable
                            outer.controller.mapWidget.mapFragment?.removeMapDrawable(mapDrawable)
                        } else {
                            outer.controller.unhighlightPin(oldPoi)
                        }
                    }
                    outer.controller.selectedPoi = null
                }
            }
        }
    }
