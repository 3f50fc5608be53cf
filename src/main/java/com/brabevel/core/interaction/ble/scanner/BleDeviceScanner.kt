/*
 * Holds a context, the beacon handler and the settings for device scanning.
 */
package com.brabevel.core.interaction.ble.scanner

import android.content.Context
import com.brabevel.BeaconHandler
import com.brabevel.BleScannerConfig

class BleDeviceScanner(private val context: Context, private val beaconHandler: BeaconHandler, private val config: BleScannerConfig)
