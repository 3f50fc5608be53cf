package com.brabevel.core.bluetooth.models

/** One reading of a beacon, at [timestamp] in milliseconds. */
class RawBeaconData(
    val major: Short,
    val minor: Short,
    val uuid: String,
    val rssi: Int,
    val extras: Map<String, String>,
    val timestamp: Long
)
