/*
 * Interface for a venue's points of interest: all of them, those on one level, their distinct
 * types, or a text search.
 */
package com.brabevel.core.management;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.poi.models.PoiContainer;

import java.util.List;

public interface PoiManager {
    PoiContainer getPois(Venue venue);

    PoiContainer getPois(Level level);

    List<String> getAllPoiTypes(Venue venue);

    PoiContainer searchPois(Venue venue, String query);
}
