package org.zennorel.maps.ui.components

/** ID of the first star view. */
internal const val FIRST_STAR_ID = 2

/** Child index just after the last star view. */
internal const val LAST_STAR_ID = 7
