/*
 * Wraps a Dialog that cannot be cancelled by default. It shows either a message on a background
 * colour or, when the text is empty, a spinner on a transparent background, and can close itself
 * after a delay. A Handler posts dialogRunnable for the timed close, and every show and dismiss
 * first removes any pending post so an older timer cannot close a newer showing. An observer
 * registered on the owning activity's lifecycle dismisses the dialog when the activity stops or is
 * destroyed.
 */
package com.zennorel.mobile.views

import android.app.Dialog
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zennorel.mobile.R

class UCHDialog(private val activity: AppCompatActivity) {

    private val dialog: Dialog
    private val rootLayout: RelativeLayout
    private val textView: TextView
    private val waitSpinner: ProgressBar
    private var handler: Handler
    /**
     * Kotlin runs property initializers and init blocks in source order, so this observer already
     * exists when init registers it.
     */
    private val uchDialogLifecycle = UCHDialogLifecycleObserver(this)

    init {
        dialog = Dialog(activity)
        // Handler() binds to the looper of the constructing thread, so the delayed dismiss runs on
        // that thread.
        handler = Handler()
        dialog.setContentView(R.layout.uch_dialog)
        rootLayout = dialog.findViewById(R.id.root_layout)
        textView = dialog.findViewById(R.id.dialog_text)
        waitSpinner = dialog.findViewById(R.id.wait_spinner)

        dialog.setCancelable(false)
        activity.lifecycle.addObserver(uchDialogLifecycle)
    }

    class UCHDialogLifecycleObserver(private val uchDialog: UCHDialog) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            uchDialog.dismiss()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            uchDialog.dismiss()
        }
    }

    private val dialogRunnable: Runnable = object: Runnable {
        override fun run() {
            dismiss()
        }
    }

    fun show(text: String?,
             durationMs: Long,
             hidescrimShadow: Boolean = false) {
        handler.removeCallbacks(dialogRunnable)
        val hasText = !TextUtils.isEmpty(text)
        waitSpinner.visibility = if (hasText) View.GONE else View.VISIBLE
        textView.visibility = if (hasText) View.VISIBLE else View.GONE
        dialog.window?.setBackgroundDrawableResource(if (hasText) R.color.PopupBackground1 else android.R.color.transparent)
        // The scrim behind the dialog is dimmed to 0.62 unless hidescrimShadow asks for no dimming
        // at all.
        dialog.window?.setDimAmount(if (hidescrimShadow) 0.0f else 0.62f)

        textView.text = text
        dialog.show()
        // A duration of 0 (SHOW_UNTIL_DISMISSED) leaves the dialog up until dismiss is called;
        // 2000, for example, closes it after two seconds.
        if (durationMs != SHOW_UNTIL_DISMISSED) {
            handler.postDelayed(dialogRunnable, durationMs)
        }
    }

    fun show(resourceId: Int,
             durationMs: Long,
             hidescrimShadow: Boolean = false) {
        show(activity.getString(resourceId), durationMs, hidescrimShadow)
    }

    fun dismiss() {
        handler.removeCallbacks(dialogRunnable)
        // The isShowing check makes repeated calls harmless, since the timer, the lifecycle
        // observer and callers may all dismiss.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Overrides the non-cancelable default set in init and returns this, so it can be chained
     * before show.
     */
    fun setCancelable(isCancelable: Boolean): UCHDialog {
        dialog.setCancelable(isCancelable)
        return this
    }

    companion object {
        const val SHOW_UNTIL_DISMISSED: Long = 0
    }
}
