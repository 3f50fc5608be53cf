/*
 * Shows the legal notices screen: a raw HTML resource is converted by HtmlHelper into the text
 * view, links are made tappable, and the back button holder finishes the activity.
 */
package com.zennorel.mobile.activities

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.LinearLayout
import android.widget.TextView
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.HtmlHelper

class LegalNoticesActivity : UCHActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_legal_notices)

        findViewById<TextView>(R.id.textView).text = HtmlHelper.fromHtmlRaw(R.raw.logalnoticecontent)
        // Without this movement method, links in the converted text render but do not respond to
        // taps.
        findViewById<TextView>(R.id.textView).movementMethod = LinkMovementMethod.getInstance()

        findViewById<LinearLayout>(R.id.generic_back_button_holder).setOnClickListener {
            finish()
        }
    }
}
