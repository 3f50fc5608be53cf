/*
 * Data class holding whether an announcement is available and its text.
 */
package com.zennorel.mobile.models

data class PrioritizedAnnoucement(
    var announcment_available: Boolean = false,
    var announcment_text: String = ""
)
