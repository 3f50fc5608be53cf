/*
 * The two states of a map drawable: NORMAL or HIGHLIGHTED.
 */
package com.brabevel.core.map.ui

enum class MapDrawableState {
    NORMAL, HIGHLIGHTED
}
