package com.brabevel.core.map.widget.search

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.util.internal.showMapViewComponents
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer
import java.lang.ref.WeakReference

open class DefaultSearchFragmentHandler(mapFragment: PTRMapFragment) : PTRSearchFragmentListener {

    internal val mapViewFragment = WeakReference(mapFragment)

    override fun onSearchRowEvent(fragment: PTRSearchFragment, poiContainer: PoiContainer, event: SearchResultRowEvent) {
        fragment.dismiss()
        // Only the first POI of the container is used; an empty container just dismisses the
        // search.
        val poi = poiContainer.poiList.firstOrNull()
        poi?.let { selectedPoi ->
            mapViewFragment.get()?.setMapTrackingMode(MapTrackingMode.NO_TRACKING)
            // Selects the POI right away when it has no level or is on the current level; otherwise the level
            // changes first and SearchRowMapListener selects it once the map reports back.
            if (selectedPoi.level == null || mapViewFragment.get()?.currentLevel == selectedPoi.level) {
                doSelectPoi(selectedPoi)
            } else {
                // switch to the poi's level first, the listener selects it afterwards
                mapViewFragment.get()?.mapDataHandler?.set(selectedPoi.level!!)
                mapViewFragment.get()?.addListener(SearchRowMapListener(selectedPoi, this))
            }
        }

    }

    internal fun doSelectPoi(poi: Poi) {
        mapViewFragment.get()?.apply {
            zoomTo(poi)

            // Zooms, highlights, then opens the detail view on the same fragment, all skipped if
            // it is gone.
            highlightMapDrawable(poi, true)

            showPoiDetailView(PoiContainer(poi))
            showMapViewComponents()
        }
    }

    override fun onSearchInput(searchQuery: String) {
        Plog.d("Poi searched with query = $searchQuery")
    }

}
