/*
 * Holds a context and the advertiser settings for device advertising.
 */
package com.brabevel.core.interaction.ble.advertiser

import android.content.Context
import com.brabevel.BleAdvertiserConfig

class BleDeviceAdvertiser(private val context: Context, private val config: BleAdvertiserConfig)
