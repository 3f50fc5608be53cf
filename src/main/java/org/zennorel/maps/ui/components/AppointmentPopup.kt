/*
 * Shows an appointment as a card that slides up from below its laid-out position and slides back
 * down when dismissed. After the first layout pass the card moves itself down by its own height
 * and goes GONE. Then update() fills the title, show() animates the vertical translation to
 * heightOffset, and hide() animates it back to the card's height before hiding it. Tapping the
 * card or its close button notifies the listener, then calls hide().
 */
package org.zennorel.maps.ui.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import org.zennorel.data.WayfindingAppointment
import org.zennorel.maps.R
import org.zennorel.utils.getText
import org.zennorel.utils.toAppointmentTime
import org.zennorel.utils.toPx

class AppointmentPopup : CardView {

  interface Listener {
    fun onAppointmentPopupClicked(appointment: WayfindingAppointment)
    fun onAppointmentPopupClose()
  }

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * Vertical translation at which show() stops the slide, so the shown card rests this far below
   * its laid-out position.
   */
  var heightOffset = 32.toPx(context)
  var listener: Listener? = null

  private var initialY: Float = 0f
  /**
   * Set only by update(), so a tap on the card before update() has run reads it uninitialized and
   * throws.
   */
  private lateinit var appointment: WayfindingAppointment

  init {
    inflate(context, R.layout.maps_appointment_popup, this)
    setOnClickListener {
      listener?.onAppointmentPopupClicked(appointment)
      hide()
    }
    findViewById<ImageButton>(R.id.appointmentPopupClose).setOnClickListener { view ->
      listener?.onAppointmentPopupClose()
      hide()
    }

    // Once laid out, park the popup just below its resting position and hide it.
    addOnLayoutChangeListener(object : OnLayoutChangeListener {
      override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
      ) {
        // Removed at once so that only the first layout pass records initialY and parks the card.
        v.removeOnLayoutChangeListener(this)
        initialY = y
        y = initialY + height
        visibility = GONE
      }
    })
  }

  fun update(appointment: WayfindingAppointment) {
    this.appointment = appointment

    findViewById<TextView>(R.id.appointmentPopupTitle).text = when (appointment.time) {
      null -> context.getText(R.string.appointment_title, appointment.departmentName)
      else -> context.getText(
        R.string.appointment_title_with_time,
        appointment.departmentName, appointment.time.toAppointmentTime()
      )
    }
  }

  fun show() {
    visibility = VISIBLE

    // With a single value, the animator starts from the current translation, which is the card's
    // height after parking or hiding, and ends at heightOffset over 300 ms.
    ObjectAnimator.ofFloat(this, "translationY", heightOffset).apply {
      duration = 300
      start()
    }
  }

  fun hide() {
    ObjectAnimator.ofFloat(this, "translationY", height.toFloat()).apply {
      duration = 300
      start()
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
          // Set only when the slide ends, so the card stays visible while it moves down.
          visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
      })
    }
  }
}
