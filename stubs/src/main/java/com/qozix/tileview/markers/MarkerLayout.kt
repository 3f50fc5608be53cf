/*
 * Stand-in for TileView's marker layout (com.qozix:tileview is not served here), written from
 * what this app calls: a layer that places each marker view at its map point, scaled with the map.
 */
package com.qozix.tileview.markers

import android.content.Context
import android.view.View
import android.view.ViewGroup

class MarkerLayout(context: Context) : ViewGroup(context) {
    var scale = 1f
        set(value) {
            field = value
            requestLayout()
        }

    private class MarkerParams(val x: Float, val y: Float, val anchorX: Float, val anchorY: Float) :
        LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

    /** Places the view at x, y of the unscaled map, offset by the anchors (fractions of its size). */
    fun addMarker(view: View, x: Float, y: Float, anchorX: Float, anchorY: Float) =
        addView(view, MarkerParams(x, y, anchorX, anchorY))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val params = child.layoutParams as? MarkerParams ?: continue
            val left = (params.x * scale + params.anchorX * child.measuredWidth).toInt()
            val top = (params.y * scale + params.anchorY * child.measuredHeight).toInt()
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }
}
