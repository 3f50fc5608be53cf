/*
 * Holds two flags that are both true by default. The private constructor means instances come only
 * from mapOnlyConfiguration, after which the setters can switch either flag.
 */
package com.brabevel.core.map.widget

/** What the map widget shows besides the map. */
class PTRMapWidgetConfiguration private constructor() {
    var isMapTrackingModeHandlerEnabled = true
        private set
    var isMapTrackingModeButtonEnabled = true
        private set

    fun setMapTrackingModeHandlerEnabled(enabled: Boolean) {
        isMapTrackingModeHandlerEnabled = enabled
    }

    fun setMapTrackingModeButtonEnabled(enabled: Boolean) {
        isMapTrackingModeButtonEnabled = enabled
    }

    companion object {
        /** The map with its tracking-mode handling and button. */
        @JvmStatic
        fun mapOnlyConfiguration() = PTRMapWidgetConfiguration()
    }
}
