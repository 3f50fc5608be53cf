package org.zennorel.pointr.map

/**
 * Facility and level ids used as defaults by the map controller.
 */
const val MAIN_FACILITY_ID: Int = 1
const val DEFAULT_LEVEL_TO_SHOW: Int = 1
/**
 * Instruction texts for navigation prompts.
 */
const val ROTATE_BACK = "Turn around"
const val FOLLOW_LINE = "Follow the line"
