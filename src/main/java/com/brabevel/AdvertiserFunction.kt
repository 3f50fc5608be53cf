/*
 * Hands a single listener to a block; a lambda can implement it.
 */
package com.brabevel

fun interface AdvertiserFunction<T> {
    fun advertise(listener: T)
}
