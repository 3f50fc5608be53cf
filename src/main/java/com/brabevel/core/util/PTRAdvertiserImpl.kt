package com.brabevel.core.util

import com.brabevel.AdvertiserFunction
import com.brabevel.core.management.interfaces.Advertiser
import java.util.Collections
import java.util.HashSet

/**
 * Listener set shared across threads; add and remove lock on the set itself, so registering the
 * same listener twice keeps one entry.
 */
open class PTRAdvertiserImpl<T> : Advertiser<T> {

  @JvmField
  val listeners: MutableSet<T> = Collections.synchronizedSet(HashSet<T>())

  /**
   * Registers a listener
   *
   * @param listener the listener to add
   */
  override fun addListener(listener: T) {
    listeners.add(listener)
  }

  /**
   * Unregisters a listener
   *
   * @param listener the listener to remove
   */
  override fun removeListener(listener: T) {
    listeners.remove(listener)
  }

  /**
   * Advertises an event to the listeners
   * @param advertiserFunction the function invoked for each registered listener
   */
  fun advertise(advertiserFunction: AdvertiserFunction<T>) {
    // Iterating a synchronized set needs its own lock on the set, or a concurrent add or remove
    // would throw ConcurrentModificationException; a copy is iterated, so a listener may add or
    // remove listeners, itself too, inside advertise.
    synchronized(listeners) {
      listeners.toList().forEach {
        val listener = it
        advertiserFunction.advertise(listener)
      }
    }
  }
}
