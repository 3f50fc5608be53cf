package com.brabevel.core.interaction.impl

import android.content.Context
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.interaction.InteractionManager
import com.brabevel.core.interaction.ble.BluetoothSanityCoordinator
import com.brabevel.core.interaction.ble.advertiser.BleDeviceAdvertiser
import com.brabevel.core.interaction.ble.scanner.BleDeviceScanner
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.UserManager
import com.brabevel.core.util.CppSharedPtr

/** Device-to-device interaction over Bluetooth; this app does not use it. */
internal class InteractionManagerImpl(
    private val nativeRef: CppSharedPtr,
    private val context: Context,
    private val configurationManager: ConfigurationManager,
    private val userManager: UserManager,
    private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator,
    private val bluetoothSanityCoordinator: BluetoothSanityCoordinator,
    private val scanner: BleDeviceScanner,
    private val advertiser: BleDeviceAdvertiser
) : InteractionManager
