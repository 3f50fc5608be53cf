/*
 * A sliding panel for the map screen that shows a point of interest's title, subtitle and info
 * text, plus one button whose label toggles between "Start" and "Cancel". Each constructor
 * inflates the layout, wires the button and registers a one-shot layout listener that parks the
 * sheet just below its resting place and hides it. show() and hide() then slide it in and out by
 * animating translationY. The button label is the only navigation state. navigationStarted(),
 * navigationFinished() and hide() set it, and the click handler reads it to pick which listener
 * callback to fire.
 */
package org.zennorel.maps.ui.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.brabevel.core.dataaccess.models.poi.Poi
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.R
import org.zennorel.utils.information
import org.zennorel.utils.toAppointmentTime

class MapsBottomSheet: FrameLayout {
    /**
     * Y position captured at first layout, before the sheet is pushed down by its own height.
     */
    private var initialY: Float = 0.toFloat()
    /**
     * Receives button clicks; while null, a click only changes the button label.
     */
    var listener: Listener? = null

    /**
     * The positive callback fires when the label reads "Start"; the negative one fires for any
     * other label, after the label has been reset.
     */
    interface Listener {
        fun onPositiveButtonClicked()
        fun onNegativeButtonClicked()
    }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.maps_bottom_sheet, this)
        isClickable = true

        // The click path compares against the exact "Start" text that showNavigate() writes, so
        // both strings must be changed together.
        findViewById<Button>(R.id.navigation_btn).setOnClickListener {
            val btn = findViewById<Button>(R.id.navigation_btn)
            if (btn.text == "Start") {
                listener?.onPositiveButtonClicked()
            } else {
                // The label is reset before the listener runs, so a listener that calls
                // navigationStarted() leaves the label at "Cancel".
                showNavigate()
                listener?.onNegativeButtonClicked()
            }
        }

        // After the first layout, move the sheet below its resting position and hide it
        addOnLayoutChangeListener(object: OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Removing the listener makes this run once; otherwise every later relayout, such
                // as a text change, would push the sheet down by another height.
                view.removeOnLayoutChangeListener(this)
                initialY = y
                // Since y is top plus translationY, this sets translationY to the height: with a
                // height of 400, translationY becomes 400 and show() animates it back to 0.
                y = initialY + height
                visibility = View.GONE
            }
        })
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.maps_bottom_sheet, this)
        isClickable = true

        findViewById<Button>(R.id.navigation_btn).setOnClickListener {
            val btn = findViewById<Button>(R.id.navigation_btn)
            if (btn.text == "Start") {
                listener?.onPositiveButtonClicked()
            } else {
                showNavigate()
                listener?.onNegativeButtonClicked()
            }
        }

        addOnLayoutChangeListener(object: OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                initialY = y
                y = initialY + height
                visibility = View.GONE
            }
        })
    }

    /**
     * Same setup as the other constructors, with a default style attribute passed to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.maps_bottom_sheet, this)
        isClickable = true

        findViewById<Button>(R.id.navigation_btn).setOnClickListener {
            val btn = findViewById<Button>(R.id.navigation_btn)
            if (btn.text == "Start") {
                listener?.onPositiveButtonClicked()
            } else {
                showNavigate()
                listener?.onNegativeButtonClicked()
            }
        }

        addOnLayoutChangeListener(object: OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                initialY = y
                y = initialY + height
                visibility = View.GONE
            }
        })
    }

    /**
     * With the label set to "Cancel", the next click takes the negative path.
     */
    private fun showCancel() {
        findViewById<Button>(R.id.navigation_btn).apply{
            text = "Cancel"
        }
    }

    fun showNavigate() {
        findViewById<Button>(R.id.navigation_btn).apply{
            text = "Start"
        }
    }

    /**
     * The title falls back to poi.name when the description has no characters. Without an
     * appointment, the subtitle gets the POI information and the info line is cleared. With one,
     * the subtitle shows the appointment time and the info line gets the information as a string.
     */
    fun update(poi: Poi, appointment: WayfindingAppointment? = null) {
        val title = poi.description
        findViewById<TextView>(R.id.bottomSheetTitle).text = if (title.count() == 0) poi.name else title

        if (appointment == null) {
            findViewById<TextView>(R.id.bottomSheetSubtitle).text = poi.information()
            findViewById<TextView>(R.id.bottomSheetInfo).text = ""
        } else {
            findViewById<TextView>(R.id.bottomSheetSubtitle).text = "Find your way to your appointment at ${appointment.time?.toAppointmentTime()}"
            findViewById<TextView>(R.id.bottomSheetInfo).text = poi.information().toString()
        }
    }

    /**
     * Visibility is set before animating so the slide is seen; translationY runs from its current
     * value to 0 over 300 ms.
     */
    fun show() {
        visibility = View.VISIBLE
        ObjectAnimator.ofFloat(this, "translationY", 0f).apply {
            duration = 300
            start()
        }
    }

    /**
     * The sheet slides down by its current height and becomes GONE only when the animation ends,
     * so it stays visible during the slide. The label returns to "Start" at once.
     */
    fun hide() {
        ObjectAnimator.ofFloat(this, "translationY", height .toFloat()).apply {
            duration = 300
            start()
            addListener(object: Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    visibility = View.GONE
                }
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })

            showNavigate()
        }
    }

    fun navigationStarted() {
        showCancel()
    }

    fun navigationFinished() {
        showNavigate()
    }
}
