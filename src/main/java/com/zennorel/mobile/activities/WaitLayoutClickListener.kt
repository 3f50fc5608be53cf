/*
 * A single shared click listener whose empty onClick still consumes the click.
 */
package com.zennorel.mobile.activities

import android.view.View

/** Takes the clicks on the main screen's wait overlay, so nothing under it reacts while it shows. */
object WaitLayoutClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
