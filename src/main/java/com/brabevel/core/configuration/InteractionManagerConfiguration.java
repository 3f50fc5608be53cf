/*
 * Exposes the Bluetooth interaction settings: service and characteristic UUIDs, advertise and scan
 * timings, and failure thresholds. Each value is read by its own fixed key from the native
 * interaction section on every call. The Android-specific values are the kind held by
 * BleAdvertiserConfig and BleScannerConfig.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class InteractionManagerConfiguration extends ConfigurationSection {

  protected InteractionManagerConfiguration(final CppSharedPtr cppSharedPtr) {
    super(cppSharedPtr);
  }

  public String getBluetoothServiceUuidBeacon() {
    // UUIDs come back as plain strings from native and are not parsed here.
    return getString("bluetoothServiceUuidBeacon");
  }

  public String getBluetoothServiceUuidServiceAdvertisingAndroid() {
    return getString("bluetoothServiceUuidServiceAdvertisingAndroid");
  }

  /**
   * An iOS advertising UUID is kept beside the Android one, so both can be read.
   */
  public String getBluetoothServiceUuidServiceAdvertisingIos() {
    return getString("bluetoothServiceUuidServiceAdvertisingIos");
  }

  public String getBluetoothServiceUuidCharDeviceId() {
    return getString("bluetoothServiceUuidCharDeviceId");
  }

  public String getBluetoothServiceUuidCharRssiAtOneMeter() {
    return getString("bluetoothServiceUuidCharRssiAtOneMeter");
  }

  public float getDeviceAdvertiseDurationAndroid() {
    // Durations are read as raw floats with no unit conversion.
    return getFloat("deviceAdvertiseDurationAndroid");
  }

  public float getDeviceAdvertiseSilenceDurationAndroid() {
    return getFloat("deviceAdvertiseSilenceDurationAndroid");
  }

  public int getDeviceAdvertiseSanityCycleThresholdAndroid() {
    // Thresholds and counts are plain integers and are not range-checked here.
    return getInteger("deviceAdvertiseSanityCycleThresholdAndroid");
  }

  public float getDeviceScannerScanDurationAndroid() {
    return getFloat("deviceScannerScanDurationAndroid");
  }

  public float getDeviceScannerSilenceDurationAndroid() {
    return getFloat("deviceScannerSilenceDurationAndroid");
  }

  public int getDeviceScannerSanityCycleThresholdAndroid() {
    return getInteger("deviceScannerSanityCycleThresholdAndroid");
  }

  public int getGattConnectionReadFailureCount() {
    // These two counts are the GATT failure limits carried into BleScannerConfig.
    return getInteger("gattConnectionReadFailureCount");
  }

  public int getGattDiscoveryFailureCount() {
    return getInteger("gattDiscoveryFailureCount");
  }
}
