/*
 * Holds the Bluetooth scanner's UUIDs, timings, cycle threshold and GATT failure limits; these are
 * the same settings InteractionManagerConfiguration reads.
 */
package com.brabevel

data class BleScannerConfig(
    val beaconServiceUuid: String,
    val advertisingServiceUuid: String,
    val deviceIdCharacteristicUuid: String,
    val rssiAtOneMeterCharacteristicUuid: String,
    val scanDuration: Float,
    val silenceDuration: Float,
    val sanityCycleThreshold: Int,
    val gattConnectionReadFailureCount: Int,
    val gattDiscoveryFailureCount: Int
)
