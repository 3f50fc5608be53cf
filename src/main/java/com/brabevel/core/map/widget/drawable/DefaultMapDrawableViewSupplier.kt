/*
 * Builds the Android views and line paths that represent map drawables on the map widget.
 * viewForMapDrawable picks a view by identifier or type. lineViewForMapDrawable turns a Path's
 * visual nodes, or a line's points, into lists of canvas-space segment floats through
 * calculatePathArrayForLevelWithDrawables and calculatePathArray, then styles them with a shared
 * Paint. Colours and stroke width come from the global user-interface configuration when it is
 * present and parses, and otherwise from app colour resources. The map fragment is held weakly and
 * supplies the current level and the coordinate translator; without it, segment arrays stay filled
 * with zeros.
 */
package com.brabevel.core.map.widget.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.brabevel.core.R
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.PortalHighlightDrawable
import com.brabevel.core.map.ui.PortalHighlightView
import com.brabevel.core.map.ui.internal.PinView
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.NodeBase
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.positioning.model.Location
import com.qozix.tileview.paths.BasicPathView
import java.lang.ref.WeakReference

open class DefaultMapDrawableViewSupplier(private val context: Context, mapFragment: PTRMapFragment) :
    MapDrawableViewSupplier {
    /**
     * Chooses between a solid line (NORMAL) and a dashed line built from
     * defaultPaintDashLinePattern (DASH) when lineViewForMapDrawable styles defaultLinePaint.
     */
    enum class LineType {
        NORMAL, DASH
    }
    var defaultPaintLineType: LineType
    /**
     * Alternating on and off lengths for DashPathEffect, so the default 10f, 20f draws 10 px
     * dashes separated by 20 px gaps. It is read only when defaultPaintLineType is DASH.
     */
    var defaultPaintDashLinePattern: FloatArray
    /**
     * When set, it replaces defaultLinePaint for every line, so neither the configured colour nor
     * the dash setting is applied to it.
     */
    var customLinePaint: Paint? = null
    /**
     * Held weakly so this supplier does not keep the fragment alive; each use checks get() for
     * null.
     */
    private val mapViewFragment: WeakReference<PTRMapFragment>

    /**
     * Used to render path line (or Path) onto the map widget.
     */
    val defaultLinePaint: Paint
    /**
     * A single instance that every lineViewForMapDrawable call fills and returns, so a value
     * returned earlier changes on the next call.
     */
    private val customDrawablePath = BasicPathView.CustomDrawablePath()

    init {
        mapViewFragment = WeakReference(mapFragment)
        defaultPaintLineType = LineType.NORMAL
        defaultPaintDashLinePattern = floatArrayOf(10f, 20f)
        // Built after the fields above are set; prepareLinePaint calls the open getPathEffect
        // while the object is still being constructed.
        defaultLinePaint = prepareLinePaint()
    }

    override fun viewForMapDrawable(drawable: MapDrawable, state: MapDrawableState?): View? {
        val view: View?
        view = if (drawable.identifier.equals("userPinDrawableKey", ignoreCase = true)) {
            val pinView = PinView(context)
            pinView.resetVariables()
            pinView.shouldShowPinHeading = true
            // Each colour comes from configuration when it parses, and otherwise from
            // transparent_lighter_blue.
            pinView.staticAccuracyCircleColor = getConfigColor({ it.userPinStaticAccuracyCircleColor })
            pinView.setAccuracyCircleColor(getConfigColor({ it.userPinAccuracyCircleColor }))
            pinView
        } else if (drawable.identifier?.contains("destinationMarkerKey") == true) {
            val im = ImageView(context)
            im.setImageResource(R.drawable.destination_icon)
            im.scaleX = 1.2f
            im.scaleY = 1.2f
            im
        } else if (drawable is Poi) {
            val poiView = PoiView(context)
            poiView.setLabelText(drawable.getName())
            // Joins identifier and name with "__", so identifier a1 and name Lobby give
            // "a1__Lobby".
            poiView.setContentDescription(drawable.identifier.toString() + "__" + drawable.getName())
            poiView.setIconViewImage(drawable.defaultPoiImage)
            poiView.setIconDimensions(80, 80)
            poiView.setAnchorPoints(-0.5f, -0.5f)
            poiView
        } else if (drawable is PortalHighlightDrawable) {
            val portalHighlightView = PortalHighlightView(context)
            portalHighlightView.setIconViewImage(drawable.imageResourceIdForPortalDrawable)
            portalHighlightView.setIconDimensions(100, 100)
            portalHighlightView.setAnchorPoints(-0.5f, 0.5f)
            portalHighlightView
        } else {
            null
        }
        return view
    }

    /**
     * Applies consumer to the configuration's UI section and parses the result. A missing
     * configuration, a null string or a string that Color.parseColor rejects all fall back to the
     * defaultColor resource.
     */
    private fun getConfigColor(consumer: (UserInterfaceConfiguration) -> String?, defaultColor: Int = R.color.transparent_lighter_blue): Int {
        val colorFromConfig = Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.run {
            try { consumer(this)?.let { Color.parseColor(it) } } catch (ignored: IllegalArgumentException) { null }
        }

        return colorFromConfig ?: ContextCompat.getColor(
            context,
            defaultColor
        )
    }

    override fun lineViewForMapDrawable(drawable: LineMapDrawable, state: MapDrawableState?): BasicPathView.CustomDrawablePath? {
        val path: List<FloatArray>?
        path = if (drawable is Path) {
            calculatePathArrayForLevelWithDrawables(drawable as MapDrawable)
        } else {
            val list = ArrayList<FloatArray>()
            val floats = calculatePathArray(drawable.pointsArray)
            if (floats != null) {
                list.add(floats)
            }
            list
        }
        // A null here can only come from calculatePathArrayForLevelWithDrawables.
        if (path == null) {
            Plog.v("Cannot create android Path object from the Path nodes. Cannot provide view.")
            return null
        }
        var color: Int? = null
        // Suspended paths are always light grey. Other lines use the configured pathColor, falling
        // back to dark_blue when it is missing or fails to parse.
        if (drawable is Path && drawable.isSuspended) {
            color = ContextCompat.getColor(context, R.color.light_gray)
        } else {
            try {
                val colorString =
                    configurationManager?.globalConfiguration?.userInterfaceConfiguration?.pathColor
                if (colorString != null) {
                    color = Color.parseColor(colorString)
                }
            } catch (e: IllegalArgumentException) {
                Plog.w("Could not parse path color, will use default dark blue. Exception: " + e.message)
            }
            if (color == null) {
                color = ContextCompat.getColor(context, R.color.dark_blue)
            }
        }
        // defaultLinePaint is shared, so these writes restyle every line drawn with it. The dash
        // effect replaces the getPathEffect value set at construction, and NORMAL clears it to
        // null.
        defaultLinePaint.color = color
        defaultLinePaint.pathEffect =
            if (defaultPaintLineType == LineType.DASH) DashPathEffect(
                defaultPaintDashLinePattern,
                0f
            ) else null
        customDrawablePath.paint = if (customLinePaint != null) customLinePaint else defaultLinePaint
        customDrawablePath.path = path
        customDrawablePath.pathMode = BasicPathView.PathMode.Lined
        return customDrawablePath
    }

    override fun viewForRegionMapDrawable(drawable: MapDrawable, state: MapDrawableState?): BasicPathView.CustomDrawablePath? {
        Plog.w("viewForRegionMapDrawable is not supported. Returning null")
        return null
    }

    open fun getPathEffect(): PathEffect {
        return PathEffect()
    }

    /**
     * Starts from a 10 px dark_blue stroke and overrides width and colour with pathWidth and
     * pathColor when the whole configuration chain is present. A parse failure only logs and keeps
     * dark_blue.
     */
    private fun prepareLinePaint(): Paint {
        val paint = Paint()
        paint.strokeWidth = 10f
        paint.color = ContextCompat.getColor(context, R.color.dark_blue)
        var configStrokeWidth: Float? = null
        var color: Int? = null
        var configManager = configurationManager
        if (configManager != null) {
            val globalConfiguration = configManager.globalConfiguration
            if (globalConfiguration != null) {
                val uiConfiguration = globalConfiguration.userInterfaceConfiguration
                if (uiConfiguration != null) {
                    configStrokeWidth = uiConfiguration.pathWidth
                    try {
                        // A null pathColor is not parsed and leaves the default colour.
                        color = uiConfiguration.pathColor?.let { Color.parseColor(it) }
                    } catch (e: IllegalArgumentException) {
                        Plog.w("Exception while parsing the color from configuration. Will use dark_blue as default color ")
                    }
                }
            }
        }
        if (configStrokeWidth != null) {
            paint.strokeWidth = configStrokeWidth
        }
        if (color != null) {
            paint.color = color
        }
        paint.strokeJoin = Paint.Join.ROUND
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.pathEffect = getPathEffect()
        return paint
    }

    private val configurationManager: ConfigurationManager?
        private get() {
            val pointr = Pointr.getPointr()
            return pointr?.configurationManager
        }

    /*
    Converts an array of point coordinates (as from a Path) into an array of translated screen coordinates (for Android Canvas).

    All points on the Path are vertices, and don't necessarily represent required turning points.

    For assistance in mental modeling, assume every point of this array is a vertex, and that each line segment connects two vertices.
     */
    private fun calculatePathArrayForLevelWithDrawables(mapDrawable: MapDrawable?): List<FloatArray>? {
        // Keeps only the visual nodes on the fragment's current level and turns them into one
        // segment array, so nodes on other levels are not drawn and no match gives an empty list.
        // If the fragment is gone, currentLevel stays null and only nodes whose level is null
        // match.
        if (mapDrawable != null && mapDrawable is Path) {
            val path = ArrayList<FloatArray>()
            val nodes = mapDrawable.visualNodes

            // Groups of nodes to draw; a separate FloatArray is created for each group.
            val concatenatedPathArrays = ArrayList<List<NodeBase>>()
            Plog.v("Will draw " + nodes.size + " nodes")
            var currentLevel: Level? = null
            val viewFragmentSafe = mapViewFragment.get()
            if (viewFragmentSafe != null) {
                currentLevel = viewFragmentSafe.currentLevel
            }
            val nodesOfType = nodes.filter { it.location.level == currentLevel}
            if (!concatenatedPathArrays.contains(nodesOfType)
                && nodesOfType.isNotEmpty()
            ) {
                concatenatedPathArrays.add(nodesOfType)
            }
            for (nodeBaseArray in concatenatedPathArrays) {
                val floatArray =
                    calculatePathArray(getLocationArrayFromNodes(nodeBaseArray))
                if (floatArray != null) {
                    path.add(floatArray)
                }
            }
            return path
        } else {
            Plog.v("MapDrawable is null or not an instance of path")
            return null
        }
    }

    /*
    Convert an array of Locations to *consecutive pairs* of floats that define the vertices of each line segment on the map path.

    Each line segment takes four floats (x1, y1, x2, y2).
     */
    protected fun calculatePathArray(pointsArray: List<Location>?): FloatArray? {
        val floats: FloatArray
        if (pointsArray != null
            && pointsArray.isNotEmpty()
        ) {
            // n points give n - 1 segments of four floats each, so 3 points give 8 floats, and a
            // single point gives an empty array rather than null.
            floats = FloatArray((pointsArray.size - 1) * 4)
            val viewFragmentSafe = mapViewFragment.get()
            // Without the fragment, its canvas or its translator, the array is returned still
            // filled with zeros.
            val mapCanvas = viewFragmentSafe?.mapCanvas ?: return floats
            val coordinateTranslater = mapCanvas.coordinateTranslater
                ?: return floats
            var i = 0
            val max = pointsArray.size - 1
            while (i < max) {
                // Segment i fills slots 4i to 4i+3 with translated point i and point i + 1, so
                // inner points appear twice: points A, B, C give Ax, Ay, Bx, By, Bx, By, Cx, Cy.
                val floatsIndex = i * 4 //There are four floats to describe a line segment.
                run {
                    val canvasTranslateX: Float
                    //translate x value first
                    val nodeForTranslateX = pointsArray[i]
                    canvasTranslateX = coordinateTranslater.translateX(nodeForTranslateX.x)
                    val canvasTranslateY: Float
                    //translate y value
                    val nodeForTranslateY = pointsArray[i]
                    canvasTranslateY = coordinateTranslater.translateY(nodeForTranslateY.y)
                    floats[floatsIndex + 0] = canvasTranslateX
                    floats[floatsIndex + 1] = canvasTranslateY
                    val canvasTranslateXForSecondPointOfLineSegment: Float
                    //translate x value for the second point of the line segment
                    val secondNodeForTranslateX = pointsArray[i + 1]
                    canvasTranslateXForSecondPointOfLineSegment =
                        coordinateTranslater.translateX(secondNodeForTranslateX.x)
                    val canvasTranslateYForSecondPointOfLineSegment: Float
                    //translate y value for the second point of the line segment
                    val secondNodeForTranslateY = pointsArray[i + 1]
                    canvasTranslateYForSecondPointOfLineSegment =
                        coordinateTranslater.translateY(secondNodeForTranslateY.y)
                    floats[floatsIndex + 2] = canvasTranslateXForSecondPointOfLineSegment
                    floats[floatsIndex + 3] = canvasTranslateYForSecondPointOfLineSegment
                }
                i++
            }
        } else {
            Plog.v("No nodes to draw.")
            return null
        }
        return floats
    }

    /**
     * Keeps node order, which calculatePathArray relies on to join consecutive locations into
     * segments.
     */
    private fun getLocationArrayFromNodes(nodeBaseArray: List<NodeBase>): List<Location> {
        val locationArray = ArrayList<Location>()
        for (nodeBase in nodeBaseArray) {
            locationArray.add(nodeBase.location)
        }
        return locationArray
    }
}
