/*
 * Because the class already extends FloatingActionButton, it holds a PTRAdvertiserImpl and passes
 * adding, removing and advertising to it. Subclasses call advertise with a block that the
 * advertiser runs for the registered listeners.
 */
package com.brabevel.core.map.ui

import android.content.Context
import android.util.AttributeSet
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.PTRAdvertiserImpl
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** A floating action button that tells its listeners of what happens to it. */
open class PTRFloatingActionButton<T>(context: Context, attributeSet: AttributeSet?, defStyle: Int) :
    FloatingActionButton(context, attributeSet, defStyle), Advertiser<T> {
    private val advertiser = PTRAdvertiserImpl<T>()

    override fun addListener(listener: T) = advertiser.addListener(listener)

    override fun removeListener(listener: T) = advertiser.removeListener(listener)

    fun advertise(block: (T) -> Unit) = advertiser.advertise { block(it) }
}
