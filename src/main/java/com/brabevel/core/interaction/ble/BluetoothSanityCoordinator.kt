/*
 * Holds the interaction configuration for Bluetooth sanity checks.
 */
package com.brabevel.core.interaction.ble

import com.brabevel.core.configuration.InteractionManagerConfiguration

class BluetoothSanityCoordinator(private val configuration: InteractionManagerConfiguration)
