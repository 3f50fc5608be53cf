/*
 * Data class, so two points with equal x and y are equal.
 */
package com.brabevel.core.util

data class Point2D(val x: Float, val y: Float)
