/*
 * Stores nullable strings in the app's private shared preferences. It reaches them through the
 * application singleton, so it can't be used before ZennoRelApplication.instance is set.
 */
package com.zennorel.mobile.helpers

import android.content.Context
import android.content.SharedPreferences
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.models.Constants

object UserDefaults {

    /**
     * The preferences are looked up again on every access instead of being cached here.
     */
    val sharedPrefs: SharedPreferences
        get() = ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)

    fun getString(key: String): String? {
        return sharedPrefs.getString(key, null)
    }

    fun setString(key: String, value: String?) {
        // A null value deletes the key, so a later getString returns null rather than an empty
        // string. Writes use apply(), which commits asynchronously.
        if (value == null)
            sharedPrefs.edit().remove(key).apply()
        else
            sharedPrefs.edit().putString(key, value).apply()
    }
}
