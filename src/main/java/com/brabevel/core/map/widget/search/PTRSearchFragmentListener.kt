/*
 * Gets every query string as typed, before it is searched, and each row the user selects.
 */
package com.brabevel.core.map.widget.search

import com.brabevel.core.poi.models.PoiContainer

interface PTRSearchFragmentListener {
    fun onSearchRowEvent(fragment: PTRSearchFragment, poiContainer: PoiContainer, event: SearchResultRowEvent)

    fun onSearchInput(searchQuery: String)
}
