/*
 * Location categories, each holding its short code in value, such as "er".
 */
package com.zennorel.mobile.enums

enum class LocationTypes(val value: String) {
    EmergencyRoomType("er"),
    UrgentCareType("uc"),
    PharmacyType("pharmacy")
}
