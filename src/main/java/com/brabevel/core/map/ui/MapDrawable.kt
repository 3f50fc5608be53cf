/*
 * Both coordinates default to 0 unless an implementation overrides them.
 */
package com.brabevel.core.map.ui

/** Something shown on the map at x, y (fractions of the level's width and height). */
interface MapDrawable {
    val identifier: String?
    val x: Float get() = 0f
    val y: Float get() = 0f
}
