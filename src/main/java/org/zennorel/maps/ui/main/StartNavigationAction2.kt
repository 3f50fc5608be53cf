/*
 * Deferred action that starts outdoor navigation to its POI through the fragment's outdoor
 * controller, and skips the call while that controller is null.
 */
package org.zennorel.maps.ui.main

import com.brabevel.core.dataaccess.models.poi.Poi

internal class StartNavigationAction2(private val poi: Poi, private val fragment: UCHMapsFragment) : () -> Unit {
    override fun invoke() {
        this.fragment.outdoorController?.startNavigation(this.poi)
    }
}
