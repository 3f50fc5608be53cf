/*
 * Adds write access to the geofencing settings read by GeofenceManagerConfiguration. Each setter
 * stores its argument under one fixed key through the inherited setString, setBoolean, setFloat or
 * setInteger, with no validation, so any value, including negative numbers or null strings, is
 * passed on as given. For every key the parent also reads, the setter uses the same key string and
 * the same value type as the getter, which keeps a set-then-get pair consistent.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * This class - contains geofencing manager configuration options.
 */
public class MutableGeofenceManagerConfiguration extends GeofenceManagerConfiguration {

  /**
   * Same protected, handle-passing constructor as the parent; it adds no state of its own.
   */
  protected MutableGeofenceManagerConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  /**
   * No getter of GeofenceManagerConfiguration reads welcomePushMessage, shouldNotifyEnterExit or
   * exitPushMessage, so these three keys are write-only through these two classes.
   */
  public void setWelcomePushMessage(final String value) {
    setString("welcomePushMessage", value);
  }

  public void setShouldNotifyEnterExit(final boolean value) {
    setBoolean("shouldNotifyEnterExit", value);
  }

  public void setExitPushMessage(final String value) {
    setString("exitPushMessage", value);
  }

  /**
   * Stored with setFloat because getRegionTimeoutInterval reads it with getFloat; changing the
   * type on one side alone would make the pair disagree.
   */
  public void setRegionTimeoutInterval(final float value) {
    setFloat("regionTimeoutInterval", value);
  }

  public void setIsPoiTriggersEnabled(final boolean value) {
    setBoolean("isPoiTriggersEnabled", value);
  }

  public void setIsGpsGeofencingEnabled(final boolean value) {
    setBoolean("isGpsGeofencingEnabled", value);
  }

  public void setIsGpsGeofencingNativeOnly(final boolean value) {
    setBoolean("isGpsGeofencingNativeOnly", value);
  }

  public void setGeofenceWindowDurationInSeconds(final float value) {
    setFloat("geofenceWindowDurationInSeconds", value);
  }

  public void setCheckTriggerDistanceThresholdInMeters(final float value) {
    setFloat("checkTriggerDistanceThresholdInMeters", value);
  }

  public void setSignificantGPSChangeThresholdInMeters(final float value) {
    setFloat("significantGPSChangeThresholdInMeters", value);
  }

  /**
   * The four scan settings use setInteger to match the int getters, so a fractional value must be
   * converted before the call.
   */
  public void setScanPeriodForeground(final int value) {
    setInteger("scanPeriodForeground", value);
  }

  public void setBetweenScanPeriodForeground(final int value) {
    setInteger("betweenScanPeriodForeground", value);
  }

  public void setScanPeriodBackground(final int value) {
    setInteger("scanPeriodBackground", value);
  }

  public void setBetweenScanPeriodBackground(final int value) {
    setInteger("betweenScanPeriodBackground", value);
  }

  public void setGeofenceDistanceToleranceForEnter(final float value) {
    setFloat("geofenceDistanceToleranceForEnter", value);
  }

  public void setGeofenceDistanceToleranceForExit(final float value) {
    setFloat("geofenceDistanceToleranceForExit", value);
  }

  public void setGeofenceRecheckingPeriodInSeconds(final float value) {
    setFloat("geofenceRecheckingPeriodInSeconds", value);
  }

  public void setGeofenceIgnorePeriodSinceLastTriggerInSeconds(final float value) {
    setFloat("geofenceIgnorePeriodSinceLastTriggerInSeconds", value);
  }

  public void setLocationWorstAccuracyAccepted(final float value) {
    setFloat("locationWorstAccuracyAccepted", value);
  }

  public void setLocationGoodEnoughAccuracyAccepted(final float value) {
    setFloat("locationGoodEnoughAccuracyAccepted", value);
  }

  public void setGeofencesToRegisterMaxDistanceInMeters(final float value) {
    setFloat("geofencesToRegisterMaxDistanceInMeters", value);
  }

  public void setBeaconGeofencesToRegisterMaxCountIos(final int value) {
    setInteger("beaconGeofencesToRegisterMaxCountIos", value);
  }

  public void setGeofencesToRegisterMaxCountIos(final int value) {
    setInteger("geofencesToRegisterMaxCountIos", value);
  }

  public void setGeofencesToRegisterMaxCountAndroid(final int value) {
    setInteger("geofencesToRegisterMaxCountAndroid", value);
  }

  /**
   * Every key GeofenceManagerConfiguration reads has a setter in this class, down to this last
   * one.
   */
  public void setShouldUploadGeofenceStateUpdates(final boolean value) {
    setBoolean("shouldUploadGeofenceStateUpdates", value);
  }

}
