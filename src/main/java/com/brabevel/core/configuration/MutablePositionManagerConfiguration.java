/*
 * Adds write access to the position settings read by PositionManagerConfiguration. Each setter
 * writes its argument under one fixed key via the inherited setBoolean, setFloat or setInteger
 * with no checks, using the same key string and type as the matching getter.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * This class - contains position manager configuration options.
 */
public class MutablePositionManagerConfiguration extends PositionManagerConfiguration {

  /**
   * Protected like the parent constructor; the handle goes unchanged to ConfigurationSection.
   */
  protected MutablePositionManagerConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  public void setIsCoreBluetoothEnabled(final boolean value) {
    setBoolean("isCoreBluetoothEnabled", value);
  }

  public void setIsCoreLocationEnabled(final boolean value) {
    setBoolean("isCoreLocationEnabled", value);
  }

  public void setThresholdForFadingPositionInSeconds(final float value) {
    setFloat("thresholdForFadingPositionInSeconds", value);
  }

  public void setThresholdForLosingPositionInSeconds(final float value) {
    setFloat("thresholdForLosingPositionInSeconds", value);
  }

  public void setThresholdForInvalidatingPosition(final float value) {
    setFloat("thresholdForInvalidatingPosition", value);
  }

  /**
   * No setter exists here for isBackgroundPositioningEnabled, sensorSamplingPeriodInSeconds or
   * gpsDistanceFilter, so those three keys can only be read through these classes.
   */
  public void setIsGpsTrackingEnabledInForeground(final boolean value) {
    setBoolean("isGpsTrackingEnabledInForeground", value);
  }

  public void setIsGpsTrackingEnabledInBackground(final boolean value) {
    setBoolean("isGpsTrackingEnabledInBackground", value);
  }

  public void setIsFusionEnabled(final boolean value) {
    setBoolean("isFusionEnabled", value);
  }

  public void setBeaconSilenceTimeInSeconds(final float value) {
    setFloat("beaconSilenceTimeInSeconds", value);
  }

  public void setMovementInfoReportingEnabled(final boolean value) {
    setBoolean("movementInfoReportingEnabled", value);
  }

  /**
   * Accuracy modes and activityType are raw int codes; no mapping or range check is applied before
   * storing.
   */
  public void setGpsAccuracyModeInBackground(final int value) {
    setInteger("gpsAccuracyModeInBackground", value);
  }

  public void setGpsAccuracyModeInForeground(final int value) {
    setInteger("gpsAccuracyModeInForeground", value);
  }

  public void setActivityType(final int value) {
    setInteger("activityType", value);
  }

  /**
   * Each interval has separate foreground and background keys, plus normal and fastest variants;
   * setting one never updates another.
   */
  public void setGpsUpdateIntervalInSecondsInForeground(final float value) {
    setFloat("gpsUpdateIntervalInSecondsInForeground", value);
  }

  public void setGpsUpdateIntervalInSecondsInBackground(final float value) {
    setFloat("gpsUpdateIntervalInSecondsInBackground", value);
  }

  public void setGpsFastestUpdateIntervalInSecondsInForeground(final float value) {
    setFloat("gpsFastestUpdateIntervalInSecondsInForeground", value);
  }

  public void setGpsFastestUpdateIntervalInSecondsInBackground(final float value) {
    setFloat("gpsFastestUpdateIntervalInSecondsInBackground", value);
  }

  /**
   * Stored with setBoolean to match getShouldAllowLandscapeDeviceOrientations.
   */
  public void setShouldAllowLandscapeDeviceOrientations(final boolean value) {
    setBoolean("shouldAllowLandscapeDeviceOrientations", value);
  }


}
