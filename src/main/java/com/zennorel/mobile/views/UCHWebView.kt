/*
 * Handles certificate errors in a WebView by refusing every one. When the failing URL passes
 * isUchDomainUrl, it also loads a bundled error page and logs the URL and the error kind.
 */
package com.zennorel.mobile.views

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zennorel.mobile.enums.SslErrorTypes
import com.zennorel.mobile.extensions.isUchDomainUrl
import com.zennorel.mobile.helpers.LogHelper

open class UCHWebView : WebViewClient() {
    open override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ) {
        // Cancelling first means the load never continues over the bad certificate, whatever the
        // domain check below decides.
        handler.cancel()

        if (error.url.isUchDomainUrl()) {
            view.loadUrl("file:///android_res/raw/simple_error.html")

            val errorProperties = HashMap<String, String>()

            errorProperties["SslErrorUrl"] = error.url

            // Each listed SslError code maps to the string of the matching SslErrorTypes constant;
            // any other code is logged as UNKNOWN_SSL_ERROR.
            when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> errorProperties["SslErrorType"] =
                    SslErrorTypes.SSL_NOTYETVALID.toString()
                SslError.SSL_EXPIRED -> errorProperties["SslErrorType"] =
                    SslErrorTypes.SSL_EXPIRED.toString()
                SslError.SSL_IDMISMATCH -> errorProperties["SslErrorType"] =
                    SslErrorTypes.SSL_IDMISMATCH.toString()
                SslError.SSL_UNTRUSTED -> errorProperties["SslErrorType"] =
                    SslErrorTypes.SSL_UNTRUSTED.toString()
                SslError.SSL_DATE_INVALID -> errorProperties["SslErrorType"] =
                    SslErrorTypes.SSL_DATE_INVALID.toString()
                SslError.SSL_INVALID -> errorProperties["SslErrorType"] =
                    SslErrorTypes.SSL_INVALID.toString()
                else -> errorProperties["SslErrorType"] = "UNKNOWN_SSL_ERROR"
            }

            // The Error is built but not thrown; it names the handler, and the map carries the URL
            // and type.
            LogHelper.errorWithProperties(Error("UCHWebView.onReceivedSslError"), errorProperties)
        }
    }
}
