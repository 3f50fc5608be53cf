/*
 * Runs a rating dialog with five tappable star images, a hidden feedback field and one action
 * label. Tapping a star stores its numeric tag in selectedStarId and tints the star children whose
 * index is below it. The first such tap also reveals the field and relabels the action to Submit.
 * Tapping the label reports rating 0 and an empty string while it reads Cancel, and otherwise
 * reports the tag minus FIRST_STAR_ID with the typed text, then dismisses.
 */
package org.zennorel.maps.ui.components

import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import org.zennorel.maps.R

class FeedbackView(activity: Activity) : Dialog(activity), View.OnClickListener {

  interface Listener {
    fun onFeedbackSubmitted(rating: Int, feedback: String)
  }

  var listener: Listener? = null

  private val yellowTint =
    ResourcesCompat.getColor(context.resources, R.color.yellow, null)

  private var selectedStarId = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.feedback_view)

    // The transparent window background lets only the layout's own content show, and the layout
    // stretches it to full width.
    window?.setBackgroundDrawableResource(android.R.color.transparent)
    window?.setLayout(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )

    findViewById<ImageView>(R.id.star1).setOnClickListener(this)
    findViewById<ImageView>(R.id.star2).setOnClickListener(this)
    findViewById<ImageView>(R.id.star3).setOnClickListener(this)
    findViewById<ImageView>(R.id.star4).setOnClickListener(this)
    findViewById<ImageView>(R.id.star5).setOnClickListener(this)

    findViewById<TextView>(R.id.select_text).setOnClickListener(object: View.OnClickListener {
      override fun onClick(v: View?) {
        // The label's text alone picks the branch, so this literal has to match the text the
        // layout gives the label.
        if (findViewById<TextView>(R.id.select_text).text.toString() == "Cancel") {
          listener?.onFeedbackSubmitted(0, "")
          dismiss()
        } else {
          // Each star's tag is its child index plus one, so selecting the third star (tag 5)
          // yields a rating of 5 - 2 = 3.
          listener?.onFeedbackSubmitted(selectedStarId - FIRST_STAR_ID, findViewById<EditText>(R.id.feedbackText).text.toString())
          dismiss()
        }
      }
    })

  }

  override fun onClick(view: View?) {
    // A view with no String tag, or with an empty one, is ignored, and a non-numeric tag makes
    // toInt throw.
    val starId = view?.tag as? String ?: return
    if (starId.isEmpty()) {
      return
    }
    selectedStarId = starId.toInt()

    // Walks child indexes 2 to 6 of the container, casting each to ImageView. For example, tag "4"
    // tints indexes 2 and 3 and clears 4 to 6.
    for (id in FIRST_STAR_ID until LAST_STAR_ID) {
      val star = findViewById<ConstraintLayout>(R.id.feedback_container).getChildAt(id) as ImageView
      if (id < selectedStarId) {
        star.setColorFilter(yellowTint, PorterDuff.Mode.SRC_ATOP)
      } else {
        star.clearColorFilter()
      }
    }

    // Runs only on the first star tap, while the field is still GONE.
    if (findViewById<EditText>(R.id.feedbackText).visibility == View.GONE) {
      findViewById<ConstraintLayout>(R.id.feedback_container).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
      findViewById<EditText>(R.id.feedbackText).visibility = View.VISIBLE
      findViewById<TextView>(R.id.select_text).text = "Submit"
    }
  }
}
