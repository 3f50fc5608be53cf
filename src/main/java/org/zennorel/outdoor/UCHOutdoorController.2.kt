package org.zennorel.outdoor

/**
 * Zoom used for the initial campus overview, wider than the follow-me zoom.
 */
private const val CAMPUS_INITIAL_ZOOM_LEVEL = 15f
private const val FOLLOW_ME_ZOOM_LEVEL = 18f
