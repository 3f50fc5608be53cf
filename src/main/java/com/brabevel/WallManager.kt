/*
 * Answers whether a venue has wall content.
 */
package com.brabevel

import com.brabevel.core.management.models.Venue

interface WallManager {
    fun hasContent(venue: Venue): Boolean
}
