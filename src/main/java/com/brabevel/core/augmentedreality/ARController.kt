/*
 * A marker type for the AR controller; it has no members.
 */
package com.brabevel.core.augmentedreality

interface ARController
