package org.zennorel.maps.ui.main

private const val ARGS = "args"

private const val CHANNEL_ID = "org.zennorel.wayfinding"

private const val LOG_POSITION_INFORMATION = "logPositionInformation"

/**
 * Same id as used in TriggerNotificationRunnable, so notifications replace one another.
 */
private const val NOTIFICATION_ID = 876

private const val USE_JOYSTICK = "useJoystick"

private const val VIBRATION_DURATION = 500L
