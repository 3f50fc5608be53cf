/*
 * Base activity for the app's screens: it builds a UCHDialog in onCreate for subclasses to use,
 * and resets the application's Epic timer on each touch-down before passing the event on.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.views.UCHDialog

open class UCHActivity : AppCompatActivity() {

    lateinit var uchDialog: UCHDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uchDialog = UCHDialog(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ZennoRelApplication.instance.resetEpicTimer()
        }
        return super.dispatchTouchEvent(ev)
    }
}
