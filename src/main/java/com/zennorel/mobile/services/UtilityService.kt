/*
 * Holds one connectivity check run as a Single. When there is no active network info the check
 * yields false rather than an error.
 */
package com.zennorel.mobile.services

import android.content.Context
import android.net.ConnectivityManager
import com.zennorel.mobile.ZennoRelApplication
import io.reactivex.Single

object UtilityService {
    /** Whether the device has a connected network, answered once on subscription. */
    fun hasInternetConnection(): Single<Boolean> = Single.fromCallable {
        val manager = ZennoRelApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        manager.activeNetworkInfo?.isConnected == true
    }
}
