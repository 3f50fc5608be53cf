/*
 * Replaces a mutable list's items with a collection's items, in order.
 */
package com.brabevel

object CollectionUtils {
    fun <T> replaceContents(list: MutableList<T>, contents: Collection<T>) {
        list.clear()
        list.addAll(contents)
    }
}
