/*
 * Exposes position settings as typed getters over a ConfigurationSection built from a CppSharedPtr
 * handle. Each getter passes one fixed key string to the inherited getBoolean, getFloat or
 * getInteger and returns the value untouched. MutablePositionManagerConfiguration writes the same
 * keys, so renaming a key here without the same change there splits one setting into two.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class PositionManagerConfiguration extends ConfigurationSection {

  /**
   * Protected, so callers get instances through subclasses or this package.
   */
  protected PositionManagerConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  public boolean getIsCoreBluetoothEnabled() {
    return getBoolean("isCoreBluetoothEnabled");
  }

  public boolean getIsCoreLocationEnabled() {
    return getBoolean("isCoreLocationEnabled");
  }

  public float getThresholdForFadingPositionInSeconds() {
    return getFloat("thresholdForFadingPositionInSeconds");
  }

  public float getThresholdForLosingPositionInSeconds() {
    return getFloat("thresholdForLosingPositionInSeconds");
  }

  public float getThresholdForInvalidatingPosition() {
    return getFloat("thresholdForInvalidatingPosition");
  }

  /**
   * This key, sensorSamplingPeriodInSeconds and gpsDistanceFilter are read here but have no setter
   * in the mutable subclass.
   */
  public boolean getIsBackgroundPositioningEnabled() {
    return getBoolean("isBackgroundPositioningEnabled");
  }

  public boolean getIsGpsTrackingEnabledInForeground() {
    return getBoolean("isGpsTrackingEnabledInForeground");
  }

  public boolean getIsGpsTrackingEnabledInBackground() {
    return getBoolean("isGpsTrackingEnabledInBackground");
  }

  public boolean getIsFusionEnabled() {
    return getBoolean("isFusionEnabled");
  }

  public float getBeaconSilenceTimeInSeconds() {
    return getFloat("beaconSilenceTimeInSeconds");
  }

  public float getSensorSamplingPeriodInSeconds() {
    return getFloat("sensorSamplingPeriodInSeconds");
  }

  public boolean getMovementInfoReportingEnabled() {
    return getBoolean("movementInfoReportingEnabled");
  }

  /**
   * Returns the stored int code as is; any meaning of the number is decided by the caller.
   */
  public int getGpsAccuracyModeInBackground() {
    return getInteger("gpsAccuracyModeInBackground");
  }

  public int getGpsAccuracyModeInForeground() {
    return getInteger("gpsAccuracyModeInForeground");
  }

  public int getActivityType() {
    return getInteger("activityType");
  }

  /**
   * Foreground and background intervals are independent keys, so callers must choose by app state
   * themselves.
   */
  public float getGpsUpdateIntervalInSecondsInForeground() {
    return getFloat("gpsUpdateIntervalInSecondsInForeground");
  }

  public float getGpsUpdateIntervalInSecondsInBackground() {
    return getFloat("gpsUpdateIntervalInSecondsInBackground");
  }

  public float getGpsFastestUpdateIntervalInSecondsInForeground() {
    return getFloat("gpsFastestUpdateIntervalInSecondsInForeground");
  }

  public float getGpsFastestUpdateIntervalInSecondsInBackground() {
    return getFloat("gpsFastestUpdateIntervalInSecondsInBackground");
  }

  public float getGpsDistanceFilter() {
    return getFloat("gpsDistanceFilter");
  }

  public boolean getShouldAllowLandscapeDeviceOrientations() {
    return getBoolean("shouldAllowLandscapeDeviceOrientations");
  }

}
