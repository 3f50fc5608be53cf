/*
 * Stacks three layers: its own onDraw paints the floor, and the path view and marker layout are
 * children above it. Touch goes to a scale detector and a gesture detector. A scale change pushes
 * the same factor to both child layers and to the listeners, while drags scroll the whole view. A
 * level change recomputes the map's height, which the coordinate translater uses.
 */
package com.brabevel.core.map.widget.mapview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.qozix.tileview.markers.MarkerLayout
import com.qozix.tileview.paths.BasicPathView

/**
 * The map of one level, drawn plainly: the floor as a rectangle with the level's name, the path
 * over it, and the pins over both. Map coordinates (0 to 1 across the level) are translated to
 * pixels of the unscaled map; the map is scaled and scrolled as a whole.
 */
class PTRMapCanvas(context: Context) : FrameLayout(context) {
    val markerLayout = MarkerLayout(context)
    val pathView = BasicPathView(context)
    var mapMode = MapTrackingMode.NO_TRACKING
    var level: Level? = null
        set(value) {
            field = value
            // Height follows the level's shape, so a ratio of 0.5 gives 500 pixels; the post lets
            // layout and redraw run on the main thread.
            mapHeight = MAP_WIDTH * aspectRatioOf(value)
            post { markerLayout.requestLayout(); invalidate() }
        }
    var gestureListener: GestureListener? = null
    private var mapHeight = MAP_WIDTH * DEFAULT_ASPECT_RATIO
    private var scale = 1f
    private val scaleChangeListeners = mutableListOf<(Float) -> Unit>()
    private val floorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 40f }

    /**
     * With the default ratio, point (0.5, 0.5) maps to (500, 300) before scaling.
     */
    val coordinateTranslater = object : CoordinateTranslater {
        override fun translateX(x: Float) = x * MAP_WIDTH
        override fun translateY(y: Float) = y * mapHeight
    }

    interface CoordinateTranslater {
        fun translateX(x: Float): Float
        fun translateY(y: Float): Float
    }

    interface GestureListener {
        fun onSingleTap(event: MotionEvent)
        fun onScroll(firstEvent: MotionEvent, finalEvent: MotionEvent, velocityX: Float, velocityY: Float)
        fun onZoom(scaleFactor: Float)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            gestureListener?.onSingleTap(e)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Distances are the previous position minus the current one, so scrolling by them
            // moves the map with the finger; listeners hear of it only when the first event is
            // known.
            scrollBy(distanceX.toInt(), distanceY.toInt())
            e1?.let { gestureListener?.onScroll(it, e2, distanceX, distanceY) }
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setScale(scale * detector.scaleFactor)
            gestureListener?.onZoom(detector.scaleFactor)
            return true
        }
    })

    init {
        // FrameLayout skips onDraw by default, and the floor is painted there.
        setWillNotDraw(false)
        // Children draw in the order they are added, so pins lie over the path.
        addView(pathView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(markerLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun addScaleChangeListener(listener: (Float) -> Unit) = scaleChangeListeners.add(listener)

    fun setScale(newScale: Float) {
        // For example, a scale of 3 times a factor of 1.5 gives 4.5, which is clamped to 4.
        scale = newScale.coerceIn(MIN_SCALE, MAX_SCALE)
        markerLayout.scale = scale
        pathView.scale = scale
        invalidate()
        scaleChangeListeners.forEach { it(scale) }
    }

    /** Centres the map on the point; the flags are kept for the callers, the move is immediate. */
    fun scrollTo(x: Float, y: Float, animated: Boolean, keepScale: Boolean) = post {
        // Centres in scaled pixels: on a view 1080 pixels wide at scale 1.08, x 0.5 gives 540
        // minus 540, so the scroll x is 0.
        scrollTo((coordinateTranslater.translateX(x) * scale - width / 2f).toInt(), (coordinateTranslater.translateY(y) * scale - height / 2f).toInt())
    }

    fun scrollTo(x: Double, y: Double, animated: Boolean, keepScale: Boolean) = scrollTo(x.toFloat(), y.toFloat(), animated, keepScale)

    fun slideToAndCenterWithScale(x: Float, y: Float, scale: Float) = post {
        // Scale is set first because the centring reads it; the inner scrollTo posts again, so the
        // move lands one pass later.
        setScale(scale)
        scrollTo(x, y, true, true)
    }

    /** The map starts at the scale that fits the level's width into the view. */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only the first non-zero width sets the scale, so 1080 pixels gives 1.08; later resizes
        // keep the user's zoom.
        if (oldw == 0 && w > 0) setScale(w / MAP_WIDTH)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        // Both detectors see every event, and returning true keeps the whole gesture here.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        floorPaint.style = Paint.Style.FILL
        floorPaint.color = Color.rgb(0xF2, 0xEE, 0xE6)
        // The floor is the scaled map rectangle, filled and then outlined with the same paint
        // restyled.
        canvas.drawRect(0f, 0f, MAP_WIDTH * scale, mapHeight * scale, floorPaint)
        floorPaint.style = Paint.Style.STROKE
        floorPaint.strokeWidth = 4f
        floorPaint.color = Color.rgb(0x80, 0x78, 0x6E)
        canvas.drawRect(0f, 0f, MAP_WIDTH * scale, mapHeight * scale, floorPaint)
        // The title is not scaled; it sits at a fixed point and moves with scrolling.
        level?.let { canvas.drawText(it.displayableTitle ?: "", 16f, 48f, textPaint) }
    }

    /** The height of the level over its width, from the corners of its facility. */
    private fun aspectRatioOf(level: Level?): Float {
        val facility = level?.facility ?: return DEFAULT_ASPECT_RATIO
        val corners = Pointr.getPointr()?.configurationManager?.getConfiguration(facility.internalIdentifier)?.facilityConfiguration
            ?: return DEFAULT_ASPECT_RATIO
        // The longitude span is shrunk by the cosine of the top latitude: a span of 0.002 at
        // latitude 60 gives width 0.001, and a height of 0.0006 then gives ratio 0.6.
        val width = (corners.longitudeTopRight - corners.longitudeTopLeft) * Math.cos(Math.toRadians(corners.latitudeTopLeft.toDouble()))
        val height = corners.latitudeTopLeft - corners.latitudeBottomLeft
        // Missing configuration or non-positive sizes fall back to 0.6.
        return if (width > 0 && height > 0) (height / width).toFloat() else DEFAULT_ASPECT_RATIO
    }

    private companion object {
        const val MAP_WIDTH = 1000f
        const val DEFAULT_ASPECT_RATIO = 0.6f
        const val MIN_SCALE = 0.25f
        const val MAX_SCALE = 4f
    }
}
