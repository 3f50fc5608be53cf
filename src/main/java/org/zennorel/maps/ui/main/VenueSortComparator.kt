/*
 * Orders venues by ascending internal identifier; for example ids 3 and 1 give a positive result,
 * so 1 sorts first.
 */
package org.zennorel.maps.ui.main

import com.brabevel.core.management.models.Venue

// Sorts venues by their internal identifier
internal class VenueSortComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Both arguments are cast to Venue, so any other element type makes sorting throw
        // ClassCastException.
        return compareValues((a as Venue).getInternalIdentifier(), (b as Venue).getInternalIdentifier())
    }
}
