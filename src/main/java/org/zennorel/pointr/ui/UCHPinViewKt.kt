@file:JvmName("UCHPinViewKt")

package org.zennorel.pointr.ui

/**
 * Passed to ZennoRelDataMapper.typeToIconString in place of a POI type for pins that carry an
 * appointment.
 */
const val APPOINTMENT_TYPE = "appointment"
