/*
 * Both callbacks have empty defaults, so an implementation overrides only the ones it needs.
 */
package com.brabevel.core.pathfinding.session

import com.brabevel.core.pathfinding.model.Path

interface PathSessionListener {
    fun onPathSessionCalculatedPath(pathSession: PathSession, calculatedPath: Path) {}

    fun onPathSessionUpdatedState(pathSession: PathSession, sessionState: PathSessionState) {}
}
