/*
 * Three URL filtering modes, as plain constants with no data or logic.
 */
package com.zennorel.mobile.enums

enum class UrlFilterType {
    TriggeredWhitelist,
    BlackList,
    Whitelist
}
