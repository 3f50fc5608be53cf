/*
 * Abstract Retrofit response and failure callbacks that also carry a retry count, two by default.
 */
package com.zennorel.mobile.helpers

import retrofit2.Call
import retrofit2.Response

abstract class RetryCallback<T>(val numRetries: Int = 2) {
    abstract fun onResponse(call: Call<T>, response: Response<T>)
    abstract fun onFailure(call: Call<T>, t: Throwable)
}
