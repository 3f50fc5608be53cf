/*
 * Exposes read-only geofencing settings as typed getters over a ConfigurationSection built from
 * the given CppSharedPtr. Each getter passes one fixed key string to the inherited getFloat,
 * getBoolean or getInteger and returns the result unchanged, with no caching, defaults or range
 * checks here. MutableGeofenceManagerConfiguration writes the same keys, so a key string must stay
 * identical in both classes for a set value to be read back.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class GeofenceManagerConfiguration extends ConfigurationSection {

  /**
   * Protected, so instances come from subclasses or this package; the handle is handed straight to
   * ConfigurationSection.
   */
  protected GeofenceManagerConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  /**
   * Each key is the method name without its get prefix and with a lowercase first letter; keep
   * that pattern when adding a setting.
   */
  public float getRegionTimeoutInterval() {
    return getFloat("regionTimeoutInterval");
  }

  public boolean getIsPoiTriggersEnabled() {
    return getBoolean("isPoiTriggersEnabled");
  }

  public boolean getIsGpsGeofencingEnabled() {
    return getBoolean("isGpsGeofencingEnabled");
  }

  public boolean getIsGpsGeofencingNativeOnly() {
    return getBoolean("isGpsGeofencingNativeOnly");
  }

  public float getGeofenceWindowDurationInSeconds() {
    return getFloat("geofenceWindowDurationInSeconds");
  }

  public float getCheckTriggerDistanceThresholdInMeters() {
    return getFloat("checkTriggerDistanceThresholdInMeters");
  }

  public float getSignificantGPSChangeThresholdInMeters() {
    return getFloat("significantGPSChangeThresholdInMeters");
  }

  /**
   * Foreground and background scan settings are separate int keys; nothing here ties a scan period
   * to its between-scan period.
   */
  public int getScanPeriodForeground() {
    return getInteger("scanPeriodForeground");
  }

  public int getBetweenScanPeriodForeground() {
    return getInteger("betweenScanPeriodForeground");
  }

  public int getScanPeriodBackground() {
    return getInteger("scanPeriodBackground");
  }

  public int getBetweenScanPeriodBackground() {
    return getInteger("betweenScanPeriodBackground");
  }

  public float getGeofenceDistanceToleranceForEnter() {
    return getFloat("geofenceDistanceToleranceForEnter");
  }

  public float getGeofenceDistanceToleranceForExit() {
    return getFloat("geofenceDistanceToleranceForExit");
  }

  public float getGeofenceRecheckingPeriodInSeconds() {
    return getFloat("geofenceRecheckingPeriodInSeconds");
  }

  public float getGeofenceIgnorePeriodSinceLastTriggerInSeconds() {
    return getFloat("geofenceIgnorePeriodSinceLastTriggerInSeconds");
  }

  public float getLocationWorstAccuracyAccepted() {
    return getFloat("locationWorstAccuracyAccepted");
  }

  public float getLocationGoodEnoughAccuracyAccepted() {
    return getFloat("locationGoodEnoughAccuracyAccepted");
  }

  public float getGeofencesToRegisterMaxDistanceInMeters() {
    return getFloat("geofencesToRegisterMaxDistanceInMeters");
  }

  /**
   * The per-platform limits are plain separate keys, and this class picks none of them by
   * platform.
   */
  public int getBeaconGeofencesToRegisterMaxCountIos() {
    return getInteger("beaconGeofencesToRegisterMaxCountIos");
  }

  public int getGeofencesToRegisterMaxCountIos() {
    return getInteger("geofencesToRegisterMaxCountIos");
  }

  public int getGeofencesToRegisterMaxCountAndroid() {
    return getInteger("geofencesToRegisterMaxCountAndroid");
  }

  public boolean getShouldUploadGeofenceStateUpdates() {
    return getBoolean("shouldUploadGeofenceStateUpdates");
  }
}
