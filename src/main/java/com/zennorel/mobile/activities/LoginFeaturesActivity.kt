/*
 * Builds a menu of sign-in options at runtime by inflating one button layout per item into
 * menuContainer, then a spacer and a no-thanks item last. The fingerprint item appears only on API
 * 23+ with hardware and enrolled fingerprints; remember-password appears only when the launching
 * intent carries both username and password extras. Fingerprint and passcode open
 * LoginFeaturesSettingsDialog, remember-password writes to KeystoreService and closes, and
 * no-thanks closes. Every item stores the announcement key as true in UserDefaults.
 */
package com.zennorel.mobile.activities

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.UserDefaults
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.services.KeystoreService
import com.zennorel.mobile.views.LoginFeaturesSettingsDialog

class LoginFeaturesActivity : UCHActivity() {
    /**
     * Set in onCreate before any addMenuItem call; if it is null, addMenuItem finds no children
     * and returns a null view.
     */
    var menuContainer : LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_features)

        menuContainer = findViewById(R.id.menuContainer)

        // Check if device supports fingerprint / touchID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // as? yields null rather than throwing when the service is not a FingerprintManager.
            val fingerprintManager: FingerprintManager? = getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager

            // Check fingerprint & TouchID
            if (fingerprintManager != null) {
                if (fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()) {
                    addMenuItem(R.string.login_features_touch_id, R.drawable.white_fingerprint) {
                        LogHelper.event("AdvancedLoginPrompt.TouchID")
                        showEpicLoginDialog(R.string.login_features_touch_id)
                    }
                }
            }
        }

        addMenuItem(R.string.login_features_passcode, R.drawable.white_keypad) {
            LogHelper.event("AdvancedLoginPrompt.Passcode")
            showEpicLoginDialog(R.string.login_features_passcode)
        }

        val username = intent.extras?.getString("username")
        val password = intent.extras?.getString("password")

        // Both extras are required; if either is missing the remember-password option is not
        // offered.
        if ((username != null) && (password != null)) {
            addMenuItem(R.string.login_features_remember_password, R.drawable.white_save_password) {
                LogHelper.event("AdvancedLoginPrompt.RememberPassword")

                // Two records are written under separate keys: the username with RememberMe, then
                // the password with KeepMeLoggedIn, each flag stored as the string "true".
                var dictionary = HashMap<String, String>()
                dictionary["Username"] = username
                dictionary["RememberMe"] = true.toString()
                KeystoreService.put("", Constants.ids.rememberMeDataKey, dictionary)

                dictionary = HashMap<String, String>()
                dictionary["Password"] = password
                dictionary["KeepMeLoggedIn"] = true.toString()
                KeystoreService.put("", Constants.ids.keepMeLoggedInDataKey, dictionary)

                finishLoginFeatures()
            }
        }

        addSpacer()

        // No image is passed, so addMenuItem hides the image view and centers the text.
        addMenuItem(R.string.login_features_no_thanks) {
            finishLoginFeatures()
            LogHelper.event("AdvancedLoginPrompt.NoThanks")
        }

        LogHelper.event("AdvancedLoginPrompt.Shown")
    }

    /**
     * Inflates into menuContainer and takes its last child as the new item, relying on inflate
     * appending at the end. The touch listener dims the background to alpha 128 on press and
     * restores 255 on release, firing onPress only on ACTION_UP; it returns true for every event,
     * so normal click handling never runs.
     */
    private fun addMenuItem(titleId: Int, imageId: Int? = null, onPress: (() -> Unit)? = null): View? {
        this.layoutInflater.inflate(R.layout.login_feature_button, menuContainer)
        val view = menuContainer?.children?.last()

        view?.setOnTouchListener({ v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                view.background.alpha = 128
            } else if (event.action == MotionEvent.ACTION_UP) {
                view.background.alpha = 255
                onPress?.invoke()
            }

            true
        })

        val textView = view?.findViewById<TextView>(R.id.login_feature_item_text)
        textView?.text = getString(titleId)

        val imageView = view?.findViewById<ImageView>(R.id.login_feature_item_image)
        // A null imageId hides the image and centers the title instead.
        if (imageId != null) {
            imageView?.setImageResource(imageId)
        }
        else {
            imageView?.visibility = View.GONE
            textView?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

        return view
    }

    private fun addSpacer() {
        val spacer = View(this)
        val heightDp = 30
        // Converts dp to pixels with densityDpi / 160; for example 30 dp at 480 dpi gives 30 * 480
        // / 160 = 90 px. Multiplying first keeps the integer division from truncating early.
        val heightInPx = heightDp * resources.displayMetrics.densityDpi / 160
        spacer.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightInPx
        )
        menuContainer?.addView(spacer)
    }

    private fun showEpicLoginDialog(descriptionId: Int) {
        // The announcement is marked as seen before the dialog shows, so it is recorded even if
        // the dialog is dismissed.
        UserDefaults.setString(Constants.ids.loginFeaturesAnnouncementKey, true.toString())

        val description = getString(descriptionId)
        val loginFeaturesSettingsDialog = LoginFeaturesSettingsDialog(description)
        loginFeaturesSettingsDialog.show(supportFragmentManager, "epicLoginFeatureDialog")
    }

    private fun finishLoginFeatures() {
        // Stored before finish so the no-thanks and remember-password paths also mark the
        // announcement as seen.
        UserDefaults.setString(Constants.ids.loginFeaturesAnnouncementKey, true.toString())
        finish()
    }
}
