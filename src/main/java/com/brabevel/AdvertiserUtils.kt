/*
 * Adapts a Kotlin lambda to a PTRAdvertiserImpl, which runs it once for each registered listener.
 */
package com.brabevel

import com.brabevel.core.util.PTRAdvertiserImpl

object AdvertiserUtils {
    /** Calls the block once for each listener of the advertiser. */
    fun <T> advertise(advertiser: PTRAdvertiserImpl<T>, block: (T) -> Unit) = advertiser.advertise { block(it) }

    /**
     * Has the same behavior as advertise; it exists only as a second name for it.
     */
    fun <T> notifyListeners(advertiser: PTRAdvertiserImpl<T>, block: (T) -> Unit) = advertise(advertiser, block)
}
