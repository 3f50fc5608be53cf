/*
 * Extension helpers convert units, format times and labels for map data, choose pin drawables and
 * read on-screen keyboard state. The functions are independent except the keyboard checks:
 * isKeyboardOpen and getKeyboardOffset both subtract the window's visible frame height from the
 * content view's height, and isKeyboardClosed just negates isKeyboardOpen.
 */
package org.zennorel.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

import com.google.android.gms.maps.model.LatLng
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.PortalHighlightDrawable
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location

import java.text.SimpleDateFormat
import java.util.Date

import org.zennorel.maps.R
import org.zennorel.maps.ui.main.OTHER_VENUE

/**
 * Scales by densityDpi over the 160 baseline, so 10 at 480 dpi gives 30f; a null context falls
 * back to the system display metrics.
 */
fun Int.toPx(context: Context?): Float {
  val displayMetrics = if (context != null) context.resources.displayMetrics else Resources.getSystem().displayMetrics
  return this * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * toInt truncates, so 14sp at a scaled density of 2.625 gives 36, not 36.75.
 */
fun Number.spToPx(context: Context): Int {
  return TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    toFloat(),
    context.resources.displayMetrics
  ).toInt()
}

/**
 * Arguments are formatted in before HTML parsing, so markup inside them is parsed too. A call with
 * only an id resolves to Context's own member getText(int), not this extension.
 */
@Suppress("DEPRECATION")
fun Context.getText(@StringRes id: Int, vararg args: Any): CharSequence {
  return HtmlCompat.fromHtml(String.format(getString(id), *args), HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * A null date gives an empty string. "h" is the 1-12 hour, so 13:05 becomes "1:05 p.m." and 12:30
 * becomes "12:30 p.m.".
 */
fun Date?.toAppointmentTime(): String {
  if (this == null) return ""
  val timeFormat = SimpleDateFormat("h:mm a").format(this)
  val new = timeFormat.replace("PM", "p.m.")
  return new.replace("AM", "a.m.")
}

/**
 * Index 0 shows "LL" and index 2 shows "F2".
 */
fun Level.displayName() = if (index == 0) "LL" else "F" + index

fun Poi.information(): String {

  // The facilityId extra wins over the facility title; a non-String extra value makes the cast
  // throw.
  var information = extraData["facilityId"] as String? ?: facility?.displayableTitle ?: ""

  // With level index 3 and facilityId "B2", the result is "B2, floor 3".
  level?.apply {
    if (information.isNotEmpty()) {
      information += ","
    }

    information += if (index == 0) {
      " floor LL"
    } else {
      " floor $index"
    }
  }

  return information
}

fun Poi.isOutside(): Boolean {
  // Only the title is lowercased; a missing venue or title is matched as an empty string.
  return OTHER_VENUE in venue?.title?.toLowerCase().orEmpty()
}

fun Poi.dummyLatLng(): LatLng {
  var lat = 0.0
  var lon = 0.0

  // "Memorial" is checked first; a name matching neither gives LatLng(0.0, 0.0).
  if (name.contains("Memorial")) {
    lat = 38.96708
    lon = -104.75414
  } else if (name.contains("Prospect")) {
    lat = 40.56762
    lon = -105.05709
  }

  return LatLng(lat, lon)
}

fun Poi.worldCoordinates() = LatLng(latitude, longitude)

fun PoiView.getLabelTextHitRect(): Rect {
  // Returns an empty Rect when there is no label location or no label view for it.
  return if (labelLocation != null && getLabelView(labelLocation) != null) {
    getLabelHitRect(labelLocation)
  } else {
    Rect()
  }
}

fun PortalHighlightDrawable.getImageForPortal(): Int {
  // Stair node types get the stairs pin, lift types the elevator pin, and every other type the
  // destination pin.
  return if (nodeType == NodeType.AngularStairs || nodeType == NodeType.RotationalStairs
    || nodeType == NodeType.ServiceStairs || nodeType == NodeType.Steps
  ) {
    if (nodeType == NodeType.Bridge) R.drawable.pin_destination_normal
    else R.drawable.pin_stairs_normal
  } else {
    if (nodeType == NodeType.Lift || nodeType == NodeType.ServiceLift || nodeType == NodeType.SkewedLift) R.drawable.pin_elevator_normal
    else R.drawable.pin_destination_normal
  }
}

fun Activity.isGoogleMapsInstalled(): Boolean {
  return try {
    val info = packageManager.getApplicationInfo("com.google.android.apps.maps", 0)
    // An installed but disabled package also yields false.
    info.enabled
  } catch (e: PackageManager.NameNotFoundException) {
    false
  }
}

fun Location.isAtPoi(poi: Poi): Boolean {
  // Exact equality on x and y only; the level is not compared.
  return (x == poi.x && y == poi.y)
}

fun Activity.getRootView(): View {
  return findViewById<View>(android.R.id.content)
}

fun Context.convertDpToPx(dp: Float): Float {
  return TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
  )
}

fun Activity.isKeyboardOpen(): Boolean {
  val visibleBounds = Rect()
  getRootView().getWindowVisibleDisplayFrame(visibleBounds)
  val heightDiff = getRootView().height - visibleBounds.height()
  // The 50dp margin ignores small gaps: at density 3 it is 150px, so a 900px gap counts as open.
  val marginOfError = Math.round(this.convertDpToPx(50F))
  return heightDiff > marginOfError
}

fun Activity.getKeyboardOffset(): Int {
  val visibleBounds = Rect()
  this.getRootView().getWindowVisibleDisplayFrame(visibleBounds)
  val heightDiff = getRootView().height - visibleBounds.height()

  return heightDiff
}

fun Activity.isKeyboardClosed(): Boolean {
  return !this.isKeyboardOpen()
}

fun CalculatedLocation.information(): String {
  return "x: $x, y: $y, level: ${level?.index ?: "-"}, type: $type, lat: $latitude, long: $longitude, venue: ${venue?.internalIdentifier}, " +
    "fac ${facility?.internalIdentifier} accuracy: $accuracy, state:$state"
}
