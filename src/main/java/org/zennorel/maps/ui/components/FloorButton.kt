package org.zennorel.maps.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.brabevel.core.map.util.UnitUtil
import org.zennorel.maps.R

/** Button for changing map levels. */
class FloorButton : Button {

  constructor(context: Context?) : super(context)
  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /** Default indicator text. */
  var indicatorText = ""

  /** Level selected indicator text. */
  var levelText = ""

  private val colorList = ResourcesCompat
    .getColorStateList(resources, R.color.floor_button, null)

  private val activeTextColor =
    ResourcesCompat.getColor(resources, R.color.wayfind_red, null)

  init {
    background = ResourcesCompat.getDrawable(resources, R.drawable.floor_button, null)
    setTextColor(colorList)
    textSize = 18f
    elevation = UnitUtil.convertDpToPixel(2f, context)
    gravity = Gravity.CENTER
    textAlignment = View.TEXT_ALIGNMENT_CENTER
  }

  /** Toggles the button indicator text.
   *
   * @param listIsOpen Whether the level map list is currently open.
   */
  fun toggleText(listIsOpen: Boolean) {
    // Opening the list shows levelText; closing it also clears selection and switches to the
    // active red color.
    text = when {
      listIsOpen -> levelText
      else -> {
        reset()
        indicatorText
      }
    }
  }

  /** Shows the indicator text. */
  fun updateIndicatorText() {
    text = indicatorText
  }

  private fun reset() {
    isSelected = false
    // Replaces the state-list color with one fixed color, so the selected state no longer changes
    // the text color until highlight() or unhighlight() restores it.
    setTextColor(activeTextColor)
  }

  /** Marks the button as selected. */
  fun highlight() {
    // Both highlight() and unhighlight() restore the color state list that reset() replaced.
    setTextColor(colorList)
    isSelected = true
  }

  /** Marks the button as not selected. */
  fun unhighlight() {
    setTextColor(colorList)
    isSelected = false
  }
}
