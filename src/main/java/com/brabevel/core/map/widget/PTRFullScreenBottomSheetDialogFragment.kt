/*
 * Shows the subclass's layout in a bottom sheet dialog that, once shown, grows from zero height to
 * the full window height and then expands. The dialog's show listener runs setupFullHeight, which
 * registers the state callback, animates the sheet's height and finally calls onExpand. Later
 * moves to collapsed or beyond call onCollapse. Listener registration and advertise calls are
 * forwarded to one PTRAdvertiserImpl.
 */
package com.brabevel.core.map.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brabevel.AdvertiserUtils
import com.brabevel.core.R
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Helper class for implementing bottom sheet dialog.
 */

abstract class PTRFullScreenBottomSheetDialogFragment<T: Any>(private val resId: Int) : BottomSheetDialogFragment(), Advertiser<T> {
    /**
     * Holds the registered listeners; addListener, removeListener and advertise all go through
     * this one instance.
     */
    private val advertiserImpl = PTRAdvertiserImpl<T>()

    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // BottomSheetBehavior numbers COLLAPSED, HIDDEN and HALF_EXPANDED as 4, 5 and 6, so
            // all three call onCollapse, while DRAGGING, SETTLING and EXPANDED (1 to 3) do not.
            if (newState >= BottomSheetBehavior.STATE_COLLAPSED) {
                onCollapse()
            }
        }
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(resId, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Sizing waits for the show listener so that it runs once the fragment's view is
            // already inside the dialog.
            setOnShowListener { dialogInterface ->
                setupFullHeight(dialogInterface as BottomSheetDialog)
            }
        }
    }

    override fun addListener(listener: T) {
        advertiserImpl.addListener(listener)
    }

    override fun removeListener(listener: T) {
        advertiserImpl.removeListener(listener)
    }

    /**
     * Hands advertiserImpl to AdvertiserUtils.advertise with a lambda that calls op on the
     * listener it receives.
     */
    fun advertise(op: T.() -> Unit) {
        AdvertiserUtils.advertise(advertiserImpl) { it.op() }
    }

    protected open fun onExpand() {}
    protected open fun onCollapse() {}

    // Grows the sheet from zero to the full window height, then expands it.
    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        // A peek height of 0 leaves no part of the sheet visible in the collapsed state.
        behavior.peekHeight = 0

        val layoutParams = bottomSheet.layoutParams ?: return
        // Starting at zero lets the animator grow the sheet, and reassigning layoutParams makes
        // the view lay out again with each new height.
        layoutParams.height = 0
        bottomSheet.layoutParams = layoutParams

        val windowHeight = windowHeight
        val animator = ValueAnimator.ofInt(0, windowHeight).apply {
            duration = 150
            repeatCount = 0
            addUpdateListener { valueAnimator ->
                layoutParams.height = valueAnimator.animatedValue as Int
                bottomSheet.layoutParams = layoutParams
            }
            addListener(object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // Reapplies the full height so the sheet ends at exactly windowHeight, then
                    // expands it and notifies subclasses.
                    layoutParams.height = windowHeight
                    bottomSheet.layoutParams = layoutParams
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    onExpand()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

            })
        }

        animator.start()
    }

    private val windowHeight: Int
        private get() {
            // Reads the display height in pixels. The fragment's context must be an Activity, and
            // a null context throws.
            val displayMetrics = DisplayMetrics()
            (context as Activity?)!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
}
