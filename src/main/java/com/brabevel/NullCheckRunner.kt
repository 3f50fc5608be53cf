/*
 * Small helpers that branch on whether a value is null.
 */
package com.brabevel

import com.brabevel.core.nativecore.wrappers.Plog

object NullCheckRunner {
    /** The value as it is; a null value is logged with the message. */
    fun <T> nonNullOr(value: T?, message: () -> String): T? {
        if (value == null) Plog.w(message())
        return value
    }

    fun <T> runIfNull(value: T?, block: () -> Unit) {
        if (value == null) block()
    }
}
