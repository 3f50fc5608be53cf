/*
 * Renders the map widget in a Robolectric activity and checks what it shows. A map-only widget
 * fragment is placed in a plain frame, the campus is loaded, one beacon reading places the user,
 * and a path session to the level-1 restroom is started. The test then waits until the pins and
 * path pixels appear, checks the level and a POI's description, and writes the final drawing to a
 * PNG. NATIVE graphics mode makes Canvas drawing produce real pixels, which the path check needs.
 */
package com.brabevel.core.map.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.brabevel.core.bluetooth.models.RawBeaconData
import com.brabevel.core.management.runningPointr
import com.brabevel.core.management.waitFor
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.internal.PinView
import com.brabevel.core.map.widget.drawable.DefaultMapDrawableViewSupplier
import com.brabevel.core.poi.models.PoiContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
class MapWidgetTest {
    @Test
    fun theWidgetDrawsTheLevelWithItsPinsThePathAndTheUsersDot() {
        val pointr = runningPointr()
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window, so fragments can lay out.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        // The fragment manager needs a container id, so the frame is given a fixed one.
        val frame = FrameLayout(activity).apply { id = 0x7f0a1234 }
        activity.setContentView(frame)
        val widget = PTRMapWidgetFragment.newInstance(PTRMapWidgetConfiguration.mapOnlyConfiguration()).show(activity.supportFragmentManager, frame.id)
        val map = widget.mapFragment!!
        map.setMapDrawableViewSupplier(DefaultMapDrawableViewSupplier(activity, map))
        val campus = pointr.venueFacilityManager.getVenue(1)!!
        val levelOne = campus.facilities.single().levels.single { it.index == 1 }
        // loadAndSet must wait until the map fragment has created its view.
        waitFor { map.view != null }

        widget.loadAndSet(campus)
        pointr.locationStreamHub.locationDataSupplierImpl
            .processBeaconData(RawBeaconData(1, 12, "6E1A2C10-4B5D-4F7A-9C3E-0A1B2C3D4E5F", -50, emptyMap(), 0))
        val restroom = pointr.poiManager.getPois(levelOne)!!.poiList.single { it.name == "Restroom" }
        map.currentPathSession = pointr.pathManager.startPathSession(PoiContainer(restroom))
        // Both lambdas read the map afresh on each call, so waitFor sees the latest pins and
        // drawing.
        val pins = { map.mapCanvas.markerLayout.children.toList() }
        val drawing = { Bitmap.createBitmap(map.mapCanvas.width, map.mapCanvas.height, Bitmap.Config.ARGB_8888).also { map.mapCanvas.draw(Canvas(it)) } }
        // the path's colour in the configuration
        val pathColour = 0xFF1565C0.toInt()
        // Only every second row and column is sampled, and only exact matches count, so
        // anti-aliased edges and lines thinner than two pixels may be missed. pathColour is a Long
        // hex literal narrowed to the signed ARGB Int that getPixel returns.
        val hasPath = { bitmap: Bitmap -> (0 until bitmap.height step 2).any { y -> (0 until bitmap.width step 2).any { x -> bitmap.getPixel(x, y) == pathColour } } }
        // Waits for at least one PinView, exactly nine PoiViews, and the path drawn in its colour.
        waitFor { pins().any { it is PinView } && pins().count { it is PoiView } == 9 && hasPath(drawing()) }

        assertEquals(levelOne, widget.currentLevel)
        assertTrue(pins().filterIsInstance<PoiView>().any { it.contentDescription == "p-restroom-1__Restroom" })
        // drawing() renders again, and the file path is relative to the test's working directory.
        File("target/map-widget.png").outputStream().use { drawing().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
