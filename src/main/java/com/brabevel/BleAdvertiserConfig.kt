/*
 * Holds the Bluetooth advertiser's UUIDs, durations and cycle threshold as immutable values.
 */
package com.brabevel

data class BleAdvertiserConfig(
    val beaconServiceUuid: String,
    val advertisingServiceUuid: String,
    val deviceIdCharacteristicUuid: String,
    val advertiseDuration: Float,
    val silenceDuration: Float,
    val sanityCycleThreshold: Int
)
