package com.zennorel.mobile.enums

/**
 * Only Ready means announcement data is usable; Error and Disabled mean none.
 */
enum class AnnouncementStatus {
    Disabled, // the announcement system is disabled
    Error, // error retrieving data
    Loading, // In the process of retrieving the data
    Ready // Announcement data is retrieved and current
}
