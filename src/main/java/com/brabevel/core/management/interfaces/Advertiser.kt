/*
 * Generic contract for adding and removing listeners of any type T, as PTRFloatingActionButton
 * implements it.
 */
package com.brabevel.core.management.interfaces

interface Advertiser<T> {
    fun addListener(listener: T)

    fun removeListener(listener: T)
}
