/*
 * Passed to PTRMapFragmentListener.onPoiDetailViewEvent with the fragment and the point's
 * container.
 */
package com.brabevel.core.map.widget.poi

/** What the user did on the detail view of a point. */
enum class PoiDetailViewEvent {
    NAVIGATE, DISMISS
}
