/*
 * Base receiver. onReceive only forwards to the subclass's onIntentReceived, and subclasses pass
 * results on to listeners of their own type L.
 */
package com.brabevel.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * A receiver of the SDK that hands what it receives on to its listeners. Receivers declared in the
 * manifest need no registering; the others register themselves.
 */
abstract class PointrBroadcastReceiver<L : PointrBroadcastReceiver.Listener> : BroadcastReceiver() {
    @JvmField
    protected val listeners = PTRAdvertiserImpl<L>()

    fun addListener(listener: L) = listeners.addListener(listener)

    fun removeListener(listener: L) = listeners.removeListener(listener)

    override fun onReceive(context: Context, intent: Intent) = onIntentReceived(context, intent)

    protected abstract fun onIntentReceived(context: Context, intent: Intent)

    /**
     * Does nothing by default; a subclass that registers at runtime overrides it.
     */
    protected open fun register(context: Context) {}

    interface Listener
}
