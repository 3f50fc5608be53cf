/*
 * The only row event the search fragment reports, sent on a tap.
 */
package com.brabevel.core.map.widget.search

enum class SearchResultRowEvent {
    SELECTED
}
