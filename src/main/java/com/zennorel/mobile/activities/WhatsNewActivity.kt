package com.zennorel.mobile.activities

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.SwipeGestureListener
import com.zennorel.mobile.services.WhatsNewService
import com.zennorel.mobile.viewModels.UserViewModel

class WhatsNewActivity : AppCompatActivity() {
    private val cardList: ArrayList<Bitmap> = ArrayList()
    /**
     * Starts far below 0 so the first setCardIndex(0) differs from cardIndex and shows a card, and
     * so that no indicator is highlighted before cards arrive.
     */
    private var cardIndex = -99
    private lateinit var cardIndicators: Array<View>
    private val cardCount: Int
        get() = cardList.size
    private val isLastCard: Boolean
        get() = cardIndex >= cardCount - 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_new)

        // The array of indicator views that show how many cards there are
        cardIndicators = arrayOf(
                findViewById(R.id.cardIndicator0),
                findViewById(R.id.cardIndicator1),
                findViewById(R.id.cardIndicator2),
                findViewById(R.id.cardIndicator3),
                findViewById(R.id.cardIndicator4)
        )

        // Adjust scale type to make cards fill as much as possible
        findViewById<ImageView>(R.id.cardImage).scaleType = if (this.resources.getBoolean(R.bool.portrait_only)) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER

        // Set skip button click action
        findViewById<Button>(R.id.skipButton).setOnClickListener {
            // Skip is hidden whenever no cards are loaded, so this always reaches the finish
            // branch with at least one card.
            setCardIndex(99) // Using arbitrarily high number so next if condition catches it
        }

        // Set next button click action
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            setCardIndex(cardIndex + 1)
        }

        // Hook screen swipe left and right actions
        findViewById<FrameLayout>(R.id.root_layout).setOnTouchListener(SwipeGestureListener(this) { direction ->
            setCardIndex(cardIndex + direction)
        })

        // Fill in contents of cardIndicators views
        displayCard()

        // Show the wait overlay (swallowing clicks) while the new feature cards are fetched
        findViewById<RelativeLayout>(R.id.wait_layout).setOnClickListener {}
        findViewById<RelativeLayout>(R.id.wait_layout).visibility = View.VISIBLE
        WhatsNewService.getNewFeatures { cards ->
            cardList.addAll(cards)
            setCardIndex(0)
        }
    }

    private fun setCardIndex(value: Int) {
        // An empty result from getNewFeatures lands here through setCardIndex(0), opening Main
        // without clearing the display flag or counting a popup.
        if (value >= cardList.size) { // Exceeded end of list, done showing whats new
            // Clear image
            findViewById<ImageView>(R.id.cardImage).setImageDrawable(null)

            // Go to the Main activity
            if (cardList.size > 0) {
                WhatsNewService.setDisplayNewFeatures(false)
                UserViewModel.numLoginPopups++
            }
            startActivity(Intent(this, MainActivity::class.java))
            // Clears this task's activities so Back from Main does not return to the cards.
            finishAffinity()
        } else if (value >= 0 && value != cardIndex) {
            // Read before cardIndex is overwritten; going back slides the card in from the left.
            val prev = value < cardIndex
            cardIndex = value
            displayCard(prev)
        }
    }

    private fun displayCard(prev: Boolean = false) {
        // Views may only be touched on the main thread; this runs at once when already there and
        // posts otherwise.
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.wait_layout).visibility = View.GONE
            for ((idx, v) in cardIndicators.withIndex()) {
                // Only the first cardCount of the five indicators show, e.g. three cards show
                // indicators 0 to 2.
                v.visibility = if (idx < cardCount) View.VISIBLE else View.GONE
                v.background = resources.getDrawable(if (idx == cardIndex) R.drawable.page_indicator_red else R.drawable.page_indicator_white, null)
            }
            val n = cardList.size
            // False on the call from onCreate, where cardIndex is still -99.
            if (cardIndex in 0 until n) {
                // Set the translation that indicates the direction that it will slide
                // from so that the animation that happens after the image is set looks
                // correct
                findViewById<ImageView>(R.id.cardImage).translationX = findViewById<FrameLayout>(R.id.root_layout).width * (if (prev) -1f else 1f)

                // Set the card image
                findViewById<ImageView>(R.id.cardImage).setImageBitmap(cardList[cardIndex])

                // Slide the card back to its resting position
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.cardImage), "translationX", 0f).apply {
                    duration = 250
                    start()
                }
            }

            findViewById<Button>(R.id.nextButton).visibility = if (cardCount > 0) View.VISIBLE else View.INVISIBLE
            // Before cards load, isLastCard is true (-99 >= -1), so both buttons stay invisible
            // until the service answers.
            findViewById<Button>(R.id.skipButton).visibility = if (cardCount > 0 && !isLastCard) View.VISIBLE else View.INVISIBLE
            findViewById<Button>(R.id.nextButton).text = getString(if (isLastCard) R.string.finish else R.string.next)
        }
    }
}
