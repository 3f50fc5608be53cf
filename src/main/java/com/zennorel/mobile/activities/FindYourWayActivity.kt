/*
 * Inflates the find-your-way map layout, closes the screen from the back button holder, and resets
 * the application's epic timer on each touch before normal dispatch.
 */
package com.zennorel.mobile.activities

import android.view.MotionEvent
import android.widget.LinearLayout
import com.zennorel.mobile.R
import com.zennorel.mobile.ZennoRelApplication
import org.zennorel.maps.UCHMapsActivity

class FindYourWayActivity : UCHMapsActivity() {
    override fun setMapContentView() {
        setContentView(R.layout.activity_find_your_way)

        findViewById<LinearLayout>(R.id.generic_back_button_holder).setOnClickListener {
            finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN resets it, so one gesture resets once, not per move event.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            ZennoRelApplication.instance.resetEpicTimer()
        }

        return super.dispatchTouchEvent(ev)
    }
}
