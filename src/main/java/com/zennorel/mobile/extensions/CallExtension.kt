package com.zennorel.mobile.extensions

import android.os.Handler
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.RetryCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// this method provides a simpleified way to query for Retrofit data.
// we return a nullable response, so we will return null and log the error if there is a problem,
// otherwise return the response
fun <T> Call<T>.getResponse(opName: String, callback: (T?) -> Unit) {
    // With zero retries, the first network failure reports null at once.
    getResponse(opName, 0, callback)
}

fun <T> Call<T>.getResponse(
    opName: String,
    numRetries: Int,
    callback: (T?) -> Unit
) {
    // The retry wrapper retries network failures only; the callback gets either a non-null body or
    // null.
    this.enqueue(object : RetryCallback<T>(numRetries) {

        override fun onResponse(call: Call<T>, response: Response<T>) {
            try {
                // A successful response with no body is treated like an HTTP error: it is logged
                // and reported as null.
                val returnData = if (response.isSuccessful) response.body() else null
                if (returnData != null) {
                    callback(returnData)
                    return
                } else {
                    LogHelper.error(Exception("Could not retrieve $opName"))
                }
            } catch (ex: Exception) {
                LogHelper.error(ex)
            }

            callback(null)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            LogHelper.error(t)
            callback(null)
        }
    })

}

// retries a failed call after a short delay, up to retryCallback.numRetries times
fun <T> Call<T>.enqueue(retryCallback: RetryCallback<T>) {
    this.enqueue(object : Callback<T> {
        // This counter lives on the shared callback object, so it keeps counting across cloned
        // retries.
        var numPreviousTries = 0
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // This event is logged only when a retry succeeds, not when the first attempt does.
            if (numPreviousTries > 0) {
                LogHelper.eventWithProperties(
                    "MhcApiRetrySuccess",
                    "Call.onResponse",
                    hashMapOf(
                        "numPreviousTries" to numPreviousTries.toString(),
                        "URL" to call.request().url.toString()
                    )
                )
            }
            retryCallback.onResponse(call, response)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // HTTP error responses arrive through onResponse and are never retried. With
            // numRetries 2, a call runs at most 3 times.
            if (numPreviousTries < retryCallback.numRetries) {
                // A Call runs only once, so the retry enqueues a clone after 100 ms.
                numPreviousTries++
                Handler().postDelayed({ call.clone().enqueue(this) }, 100)
            } else {
                retryCallback.onFailure(call, t)
            }
        }
    })
}
