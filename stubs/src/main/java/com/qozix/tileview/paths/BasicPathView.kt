/*
 * Stand-in for TileView's path view (com.qozix:tileview is not served here), written from what
 * this app calls: a layer that draws lines given in pixels of the unscaled map, scaled with it.
 */
package com.qozix.tileview.paths

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class BasicPathView(context: Context) : View(context) {
    var scale = 1f
        set(value) {
            field = value
            invalidate()
        }
    private val paths = LinkedHashMap<String, CustomDrawablePath>()

    enum class PathMode { Lined }

    /** Line segments as x1, y1, x2, y2, ... in each array, drawn with the paint. */
    class CustomDrawablePath {
        var path: List<FloatArray> = emptyList()
        var paint: Paint? = null
        var pathMode = PathMode.Lined
    }

    /** Keeps a copy of the path under the key, in place of the one it had. */
    fun addPath(key: String, drawablePath: CustomDrawablePath) {
        paths[key] = CustomDrawablePath().apply {
            path = drawablePath.path.map { it.copyOf() }
            paint = Paint(drawablePath.paint ?: Paint())
            pathMode = drawablePath.pathMode
        }
        invalidate()
    }

    fun removePath(key: String) {
        if (paths.remove(key) != null) invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.scale(scale, scale)
        for (drawablePath in paths.values) {
            drawablePath.path.forEach { canvas.drawLines(it, drawablePath.paint!!) }
        }
        canvas.restore()
    }
}
