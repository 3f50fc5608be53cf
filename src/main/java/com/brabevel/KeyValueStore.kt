/*
 * A write-only store of typed settings, keyed by string.
 */
package com.brabevel

interface KeyValueStore {
    fun putInt(key: String, value: Int)

    fun putBoolean(key: String, value: Boolean)
}
