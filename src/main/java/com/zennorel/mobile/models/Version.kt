/*
 * Wraps a dotted numeric version string. The constructor validates and trims it once, and every
 * property re-parses the stored string into integer segments on each read.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.R
import com.zennorel.mobile.ZennoRelApplication

//throw IAE if versionString is invalid
class Version(version: String) {
    private var versionString: String = version

    init {
        // Rejects an empty string with IllegalArgumentException before any index is used.
        require(version.isNotEmpty()) { "Argument version is null" }
        var startIndex = 0

        //Skip leading and trailing whitespace
        var indexFound = false
        var endIndex = version.length - 1
        // Two-phase scan: first advances startIndex past leading characters at or below ' ', then
        // walks endIndex back past trailing ones. For example, "  1.2.3 " gives startIndex 2 and
        // endIndex 6, so the trimmed string is "1.2.3".
        while (startIndex <= endIndex) {
            val isSpace = if (!indexFound) version[startIndex] <= ' ' else version[endIndex] <= ' '
            if (!indexFound) {
                if (!isSpace) indexFound = true else startIndex++
            } else {
                if (!isSpace) break
                endIndex--
            }
        }
        // Only the first character is checked here; other segments are validated only when the
        // getters call toInt, which throws for a segment such as "x".
        require(version.substring(startIndex..endIndex)[0].isDigit()) {
            "Argument version is not a valid version string"
        }
        versionString = version.substring(startIndex..endIndex)
    }

    // Derived from versionString; assigned values are ignored
    var versionArray: List<Int>
        get() = versionString.split(".").map { it.toInt() }
        set(value) {}
    /**
     * Needs at least two segments and uses only major and minor, so "4.1.7" becomes
     * KotlinVersion(4, 1).
     */
    var versionObj: KotlinVersion
        get() = KotlinVersion(versionArray[0], versionArray[1])
        set(value) {}
    val majorMinorVersion get(): String = "${versionArray[0]}.${versionArray[1]}"
    var versionDisplayName: String
        get() {
            var versionStr = ZennoRelApplication.instance.getString(R.string.version) + " " + versionArray[0] + "." + versionArray[1]
            if (versionArray.size == 3) {
                versionStr = "${versionStr}.${versionArray[2]}"
            }
            return versionStr
        }
        set(value) {}
}
