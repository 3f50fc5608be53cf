/*
 * Provides Kotlin null-fallback helpers, a lambda-to-executor shortcut and a listener dispatch
 * extension for PTRAdvertiserImpl.
 */
package com.brabevel

import com.brabevel.core.util.PTRAdvertiserImpl

/** The value, or the block's result when it is null. */
infix fun <T> T?.orDefault(block: () -> T): T = this ?: block()

/**
 * Has the same behavior as orDefault.
 */
infix fun <T> T?.orElse(block: () -> T): T = this ?: block()

infix fun Any?.ifNull(block: () -> Unit) {
    if (this == null) block()
}

/** Runs the block (a lambda or a *Work object) on the executor's thread. */
fun execute(executor: TaskExecutor, block: () -> Unit) = executor.execute(Runnable(block))

/**
 * Runs the block once for each listener of this advertiser.
 */
fun <L> PTRAdvertiserImpl<L>.dispatchToListeners(block: (L) -> Unit) = advertise { block(it) }
