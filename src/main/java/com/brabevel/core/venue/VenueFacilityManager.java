/*
 * Looks up facilities and venues either by internal integer id or by external string id, lists all
 * venues, and returns the mapped beacons for one venue, facility and level. Its Listener adds
 * nothing to PTRListener.
 */
package com.brabevel.core.venue;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.MappedBeacon;
import com.brabevel.core.management.models.Venue;

import java.util.Set;

public interface VenueFacilityManager {
    Facility getFacility(int facilityInternalIdentifier);

    Facility getFacility(String facilityExternalIdentifier);

    Venue getVenue(int venueInternalIdentifier);

    Venue getVenue(String venueExternalIdentifier);

    Set<Venue> getVenues();

    Set<MappedBeacon> getMappedBeacons(int venueId, int facilityId, int levelId);

    interface Listener extends PTRListener {
    }
}
