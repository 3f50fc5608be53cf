/*
 * Holds INVALID_VENUE and the positioning service's three run states.
 */
package com.brabevel.core.positioning.model

object PositioningTypes {
    const val INVALID_VENUE = -1

    enum class PositioningServiceState {
        NOT_RUNNING, RUNNING, PAUSED
    }
}
