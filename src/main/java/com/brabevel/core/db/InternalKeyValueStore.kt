/*
 * Writes typed settings into the native core's store through the given pointer.
 */
package com.brabevel.core.db

import com.brabevel.KeyValueStore
import com.brabevel.core.util.CppSharedPtr

/** The native core's own store of settings. */
internal class InternalKeyValueStore(private val nativeRef: CppSharedPtr) : KeyValueStore {
    /**
     * The key and the value are passed to native as they are, with no checks on the Java side.
     */
    override fun putInt(key: String, value: Int) = putInt0(nativeRef, key, value)

    override fun putBoolean(key: String, value: Boolean) = putBoolean0(nativeRef, key, value)

    private external fun putInt0(nativeRef: CppSharedPtr, key: String, value: Int)

    private external fun putBoolean0(nativeRef: CppSharedPtr, key: String, value: Boolean)
}
