/*
 * Callback that receives each PathUpdate along with an id string.
 */
package com.brabevel.core.map.widget.path

interface PathUpdateListener {
    fun onPathUpdated(update: PathUpdate, id: String)
}
