/*
 * Holds the licence keys per environment in an EnumMap filled by copying the entries of the
 * constructor's map.
 */
package com.brabevel.core.management.models;

import java.util.EnumMap;
import java.util.Map;

/**
 * The licence key of each environment.
 */
public class LicenseKeyMap {
    private final Map<PointrEnvironment, String> licenseKeyMap = new EnumMap<>(PointrEnvironment.class);

    public LicenseKeyMap(Map<PointrEnvironment, String> licenseKeys) {
        licenseKeyMap.putAll(licenseKeys);
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public Map<PointrEnvironment, String> getLicenseKeyMap() {
        return licenseKeyMap;
    }
}
