/*
 * Handles an incoming link by making sure it runs in a new task, storing the link's mobileaction
 * query parameter, and then starting the app or just closing. The first pass, when the intent
 * lacks FLAG_ACTIVITY_NEW_TASK, re-launches this activity with that flag and the same data, then
 * finishes. The second pass does the real work.
 */
package com.zennorel.mobile.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.viewModels.UserViewModel

class AppLinkActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Re-launch this activity with FLAG_ACTIVITY_NEW_TASK when it wasn't started with it
    if (intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK == 0) {
      val newTaskIntent = Intent(this, AppLinkActivity::class.java).apply {
        // ORs NEW_TASK into the original flags, so the re-launched copy takes the else branch and
        // does not re-launch again.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or intent.flags
        // Only the link URI is carried over; extras of the incoming intent are not copied.
        data = intent.data
      }
      startActivity(newTaskIntent)
      finish()
    } else {
      // For a link ending in ?mobileaction=x, the stored action is built from "x"; a link without
      // the parameter stores nothing.
      val mobileAction = intent?.data?.getQueryParameter("mobileaction")
      if (mobileAction != null) {
        LogHelper.debug("UNIVERSAL LINK $mobileAction")

        UserViewModel.setStoredAction(ActionWithParams(mobileAction))
      }

      // isTaskRoot means no other activity sits below this one, so the app is started fresh via
      // SplashActivity with CLEAR_TASK; otherwise finishing alone returns to the activity below.
      if (isTaskRoot) {
        val startActivityIntent = Intent(this, SplashActivity::class.java)
        startActivityIntent.flags =
          Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(startActivityIntent, null)
      }
      finish()
    }
  }
}
