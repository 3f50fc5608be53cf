/*
 * Passes each set of four sensor arrays unchanged to one native call on the shared handle. The
 * Kotlin side does no checking, so the array lengths are whatever the caller supplies.
 */
package com.brabevel.core.sensor

import android.content.Context
import com.brabevel.core.util.CppSharedPtr

/** Feeds motion sensor readings to the native positioning. */
class SensorDataSupplierImpl(private val nativeRef: CppSharedPtr, private val context: Context) {

    fun processSensorData(acceleration: FloatArray, rotationRate: FloatArray, magnetic: FloatArray, rotationVector: FloatArray) =
        processSensorData0(nativeRef, acceleration, rotationRate, magnetic, rotationVector)

    private external fun processSensorData0(
        nativeRef: CppSharedPtr, acceleration: FloatArray, rotationRate: FloatArray, magnetic: FloatArray, rotationVector: FloatArray
    )
}
