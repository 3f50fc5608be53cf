/*
 * Turns HTML into a Spanned. On API 24 (N) and later it uses the two-argument Html.fromHtml with
 * legacy mode, and below that the older one-argument form. fromHtmlRaw first reads a raw resource
 * as text through the application context.
 */
package com.zennorel.mobile.helpers

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.zennorel.mobile.ZennoRelApplication

class HtmlHelper {
    companion object {
        // Get a Spanned based on a raw resource file Id
        @Suppress("DEPRECATION")
        fun fromHtmlRaw(rawId: Int): Spanned {
            val myStream = ZennoRelApplication.instance.applicationContext.resources.openRawResource(rawId)
            // use closes the reader after the whole resource is read as UTF-8; an unknown rawId
            // makes openRawResource throw Resources.NotFoundException.
            val fileData = myStream.bufferedReader().use { it.readText() }
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(fileData, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(fileData)
            }
        }

        // Get a Spanned based on an HTML String
        @Suppress("DEPRECATION")
        fun fromHtml(htmlText: String): Spanned {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(htmlText)
            }
        }
    }
}
