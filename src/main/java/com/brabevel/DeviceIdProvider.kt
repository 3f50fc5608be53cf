/*
 * Returns the device's ANDROID_ID secure setting as a string that is never null.
 */
package com.brabevel

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceIdProvider {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
