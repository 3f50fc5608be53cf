/*
 * Battery level plus a charging flag; as a data class it compares by value and supports copy.
 */
package com.brabevel.core.management.models

data class BatteryInfo(val level: Int, val isCharging: Boolean)
