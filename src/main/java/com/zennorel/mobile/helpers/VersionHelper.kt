package com.zennorel.mobile.helpers

import com.zennorel.mobile.models.Version

object VersionHelper {
    fun currentVersion() : Version {
        return Version("5.3.542")
    }

    /**
     * Returns true when the given version is equal to or newer than the current one.
     */
    fun warningVersionCompare(newVersion: String): Boolean {
        val version:Version = Version(newVersion)
        val compareTo = currentVersion().versionObj.compareTo(version.versionObj)
        return when {
            compareTo == 0 -> true // Versions match
            compareTo > 0 -> false // new version is less than current
            compareTo < 0 -> true // new version is greater than current
            else -> false
        }
    }

    /**
     * Returns true only when the given version is strictly newer than the current one; equal
     * versions pass.
     */
    fun minimumVersionCompare(newVersion: String): Boolean {
        val version:Version = Version(newVersion)
        val compareTo = currentVersion().versionObj.compareTo(version.versionObj)
        return when {
            compareTo == 0 -> false // Versions match
            compareTo > 0 -> false // new version is less than current
            compareTo < 0 -> true // new version is greater than current
            else -> false
        }
    }
}
