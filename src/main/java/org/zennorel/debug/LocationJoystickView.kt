/*
 * Inflates a four-button mock GPS pad and forwards each press to a MockLocationProvider, moving
 * the mock position one step up, down, left or right.
 */
package org.zennorel.debug

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import org.zennorel.maps.R

class LocationJoystickView : ConstraintLayout {
    /**
     * While this is null, every button press is ignored because each listener calls through the
     * safe-call operator.
     */
    private var mockLocationProvider: MockLocationProvider? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs whichever constructor is used, so all three get the inflated layout and the listeners.
     */
    init {
        val rootView = inflate(context, R.layout.uch_mock_gps_view, this)
        rootView.findViewById<Button>(R.id.positionDown).setOnClickListener {
            mockLocationProvider?.down()
        }
        rootView.findViewById<Button>(R.id.positionUp).setOnClickListener {
            mockLocationProvider?.up()
        }
        rootView.findViewById<Button>(R.id.positionRight).setOnClickListener {
            mockLocationProvider?.right()
        }
        rootView.findViewById<Button>(R.id.positionLeft).setOnClickListener {
            mockLocationProvider?.left()
        }
    }

    fun startGPSProvider() {
    }

    fun stopGPSProvider() {
    }
}
