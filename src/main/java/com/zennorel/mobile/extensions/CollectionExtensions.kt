package com.zennorel.mobile.extensions

/**
 * @return true if this element is in the list.
 */
fun <T> Any.inList(vararg list: T) = list.any { it == this }

/**
 * Equivalent to:
 *   list.any { it.containsIc(value) }
 */
fun Collection<String>.hasElementContainingIc(value: String) = !this.isEmpty() && this.any { it.containsIc(value) }

/**
 * Equivalent to .any{ it.equalsIc(value)}
 */
fun Collection<String>.hasElementIc(value: String) = !this.isEmpty() && this.any { it.equalsIc(value) }
