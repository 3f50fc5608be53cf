/*
 * Shows route progress in a card: two seek bars fill as the remaining distance shrinks, landmark
 * icons are placed along the bar, and a text line shows the current instruction. The caller
 * records the route length with setInitialDistance(). Both updateDistance() and addLandmarks()
 * measure progress as (initialDistance − distance) / initialDistance, so that call must come
 * first. Landmarks passed before the view has a width are stored and drawn by a one-shot layout
 * listener. show() and hide() slide the card vertically, and hide() clears the stored route
 * length.
 */
package org.zennorel.maps.ui.components

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.zennorel.data.Amenity
import org.zennorel.data.LandmarkInstruction
import org.zennorel.maps.R
import org.zennorel.utils.toPx

/**
 * Minimum gap between neighbouring icons as a fraction of the route; 0.1 means 10%.
 */
private const val LANDMARK_PERCENTAGE_THRESHOLD = .1
/**
 * Icons are placed only for progress fractions from 0 to 0.95, so landmarks at the very end of the
 * route get none.
 */
private const val LANDMARK_LOWER_THRESHOLD = 0.0
private const val LANDMARK_UPPER_THRESHOLD = .95
/**
 * The seek bars run on a 0–100 scale.
 */
private const val MAX_PROGRESS = 100

class NavigationProgressView: CardView {
    /**
     * Route length at the start of navigation, the divisor for every progress fraction; hide()
     * resets it.
     */
    private var initialDistance = Float.MIN_VALUE
    /**
     * Last list given to addLandmarks(), kept so the icons can be drawn once the first layout
     * supplies a width.
     */
    private var instructions: List<LandmarkInstruction> = listOf()

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.maps_navigation_progress_view, this)

        // After the first layout, move the view above its resting position and draw pending landmarks
        addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // One-shot, so later relayouts do not shift the card again.
                removeOnLayoutChangeListener(this)

                // This sets translationY to −height, the same offset hide() animates to, so show()
                // slides the card down to 0.
                y -= height
                // Progress 0 is inverted to 100, so both bars start full.
                updateProgress(0)
                // A call to addLandmarks() made while the width was 0 returned early, so the
                // stored list is drawn now.
                if (instructions.isNotEmpty()) addLandmarks(instructions)
            }
        })
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.maps_navigation_progress_view, this)

        addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                removeOnLayoutChangeListener(this)

                y -= height
                updateProgress(0)
                if (instructions.isNotEmpty()) addLandmarks(instructions)
            }
        })
    }

    /**
     * Same setup as the other constructors, with a default style attribute passed to the
     * superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.maps_navigation_progress_view, this)

        addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                removeOnLayoutChangeListener(this)

                y -= height
                updateProgress(0)
                if (instructions.isNotEmpty()) addLandmarks(instructions)
            }
        })
    }

    /**
     * The list is stored and the old icons are cleared before the width check, so a call at width
     * 0 still empties the bar and leaves the list for the layout listener.
     */
    fun addLandmarks(landmarks: List<LandmarkInstruction>) {
        instructions = landmarks
        findViewById<ConstraintLayout>(R.id.landmarksContainer).removeAllViews()

        if (width == 0) return

        val imageSize = 24.toPx(context).toInt()
        val progressIds = mutableListOf<Int>()
        val constraintSet = ConstraintSet()
        var lastLandmarkPercentage = -1f

        // Only landmarks that have a POI, are not "Follow the line" steps, and map to an amenity
        // type other than NONE get an icon.
        landmarks
            .filter { it.poi != null && it.instruction != "Follow the line"}
            .forEach { landmark ->
                val poiType = landmark.poi?.type ?: ""
                val amenityType = Amenity.getAmenityTypeForPoiType(poiType)

                if (amenityType != Amenity.AmenityType.NONE) {
                    // Fraction of the route completed at the landmark; with an initial distance of
                    // 200 and 150 left to finish, this gives 0.25.
                    val progressValue = (initialDistance - landmark.distanceToFinish) / initialDistance
                    if (progressValue < LANDMARK_LOWER_THRESHOLD || progressValue > LANDMARK_UPPER_THRESHOLD) return@forEach
                    // Skip landmarks too close to the previously placed one
                    if (progressValue <= lastLandmarkPercentage + LANDMARK_PERCENTAGE_THRESHOLD) return@forEach
                    // Because the starting value is −1, the first landmark in range always passes.
                    // After one at 0.25, a landmark at 0.3 is skipped (0.3 ≤ 0.35) and one at 0.4
                    // is placed.
                    lastLandmarkPercentage = progressValue

                    val imageView = ImageView(context).apply {
                        // A generated id lets the ConstraintSet below refer to the new view.
                        id = View.generateViewId()
                        setImageResource(Amenity.getProgressIcon(amenityType))
                    }

                    progressIds.add(imageView.id)

                    findViewById<ConstraintLayout>(R.id.landmarksContainer).addView(imageView, imageSize, imageSize)

                    // Places the icon's right edge at the fraction point, clamped at 0: with a
                    // width of 1000, no right margin, a fraction of 0.25 and a 72 px icon,
                    // translationX is 178.
                    imageView.translationX =
                        (((width - ((layoutParams as? MarginLayoutParams)?.rightMargin ?: 0)) * progressValue) - (imageSize)).coerceAtLeast(0f)


                }
            }

        // The set is cloned after the icons are added so that it contains them; it only adds
        // vertical centring, while the horizontal position comes from translationX.
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.landmarksContainer))

        for (progressId in progressIds) {
            constraintSet.centerVertically(progressId, findViewById<ConstraintLayout>(R.id.landmarksContainer).id)
        }

        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.landmarksContainer))
    }

    fun setInitialDistance(distance: Float) {
        initialDistance = distance
    }

    fun updateDistance(distance: Float) {
        // The result is truncated to a whole percentage: with an initial distance of 200 and 50
        // left, it is 75.
        updateProgress((((initialDistance - distance) / initialDistance) * 100).toInt())
    }

    private fun updateProgress(progress: Int) {
        // The value is clamped to 0–100 and inverted, so 75% progress sets both bars to 25.
        val inversedProgress = MAX_PROGRESS - progress.coerceIn(0, MAX_PROGRESS)
        animateProgress(findViewById(R.id.backgroundProgressBar), inversedProgress)
        animateProgress(findViewById(R.id.navigationProgressBar), inversedProgress)
    }

    private fun animateProgress(progressBar: SeekBar, progress: Int) {
        // Animates from the bar's current value to the target over 300 ms, slowing near the end.
        ObjectAnimator.ofInt(progressBar, "progress", progressBar.progress, progress).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            start()
        }
        progressBar.clearAnimation()
    }

    /**
     * Only the first instruction is shown; an empty list clears the text.
     */
    fun updateInstructions(instructions: List<LandmarkInstruction>) {
        if (instructions.isEmpty()) {
            findViewById<TextView>(R.id.instructionsText).text = ""
        } else {
            findViewById<TextView>(R.id.instructionsText).text = instructions.first().instruction
        }
    }

    fun show() {
        visibility = View.VISIBLE

        ObjectAnimator.ofFloat(this, "translationY", 0f).apply {
            duration = 300
            start()
        }
    }

    fun hide() {
        // Clearing the route length means the next route must call setInitialDistance() again.
        initialDistance = Float.MIN_VALUE

        // Slides the card up by its height and sets it to GONE when the animation ends.
        ObjectAnimator.ofFloat(this, "translationY", -height.toFloat()).apply {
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
        }
    }
}
