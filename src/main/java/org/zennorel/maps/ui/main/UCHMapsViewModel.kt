package org.zennorel.maps.ui.main

const val PARKING_KEY = "parking"

/**
 * Capitalised, unlike PARKING_KEY, so the two keys match different strings.
 */
const val GARAGE_EXTRADATA_KEY = "Parking"

const val VALET_KEY = "valet"

const val LANDMARK_KEY = "landmark"

const val STAFF_RESTROOM = "Staff Restroom"

const val CAMPUS_ID = 1

const val OTHER_VENUE = "other"

const val CONFERENCE = "conference"

const val GARAGE = "garage"

const val OTHER_ID = 2

const val DESTINATION_TYPE = "Destination"
