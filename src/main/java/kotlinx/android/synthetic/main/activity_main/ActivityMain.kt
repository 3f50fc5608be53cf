/*
 * Extension properties that give an Activity typed access to views of its layout by id. Each read
 * calls findViewById again, so nothing is cached. Because every getter has a non-null type,
 * reading one before setContentView, or in an activity whose layout lacks that id, fails instead
 * of returning null.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import com.zennorel.mobile.R

// The views of layout activity_main that MainActivity reads by id name (as the synthetic-view
// compiler plugin once generated them).
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
/**
 * Typed as plain View, so callers get only View methods unless they cast.
 */
val Activity.hamburger: View get() = findViewById(R.id.hamburger)
val Activity.patient_name_arrow: View get() = findViewById(R.id.patient_name_arrow)
val Activity.patient_name_button: View get() = findViewById(R.id.patient_name_button)
val Activity.chatbotView: View get() = findViewById(R.id.chatbotView)
val Activity.chatbotImage: ImageView get() = findViewById(R.id.chatbotImage)
val Activity.chatbotSpinner: View get() = findViewById(R.id.chatbotSpinner)
val Activity.wait_layout: View get() = findViewById(R.id.wait_layout)
/**
 * The WebViews are looked up on every access like the rest, so hold the result in a local when
 * using it repeatedly.
 */
val Activity.news_view: WebView get() = findViewById(R.id.news_view)
val Activity.sliver_view: WebView get() = findViewById(R.id.sliver_view)
