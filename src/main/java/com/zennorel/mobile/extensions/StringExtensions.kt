/*
 * Small string helpers: case-insensitive matching, empty-to-null conversion, key/value lookup in
 * query-like text, and host checks against the configured domain.
 */
package com.zennorel.mobile.extensions

import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.Constants
import java.net.URL

fun String.parseUrl(): ParsedUrl? {
    val url = ParsedUrl(this)
    return if (!url.valid) { null } else url
}

/**
 * An empty filter matches every string.
 */
fun String.containsIc(filter: String) =
    filter.isEmpty() || this.indexOf(filter, startIndex = 0, ignoreCase = true) >= 0

fun String.equalsIc(other: String) = this.equals(other, ignoreCase = true)

fun String.ignoreEmpty() = if (this == "") null else this

fun String.getKeyValue(key: String, keySep: String = "=", valueSep: String = "&"): String? {
    val subs = this.split(valueSep).map { it.split(keySep) }
    // A key with no separator, like "a" in "a&b=2", yields an empty string, while a missing key
    // yields null.
    return subs.firstOrNull { it[0] == key }?.let { if (it.size < 2) "" else it[1] };
}

fun String.isUchDomainUrl(): Boolean {
    try {
        val url = URL(this) // Can throw exception.
        val host = url.host ?: return false
        // The leading dot is stripped so that both the bare host and any subdomain ending in
        // ".host" match.
        val uchHost = Constants.urls.uchHost.trimStart('.')
        return host.equals(uchHost, ignoreCase = true) ||
            host.endsWith(".$uchHost", ignoreCase = true)
    } catch (e: Exception) {
        LogHelper.error(e)
    }
    return false
}
