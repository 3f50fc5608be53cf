/*
 * Runnable that asks the maps fragment to select the pin matching the first appointment in the
 * wayfinding arguments.
 */
package org.zennorel.maps.ui.main

import org.zennorel.data.IWayfindingArguments

internal class SelectFirstAppointmentRunnable(
    private val arguments: IWayfindingArguments,
    private val fragment: UCHMapsFragment
) : Runnable {
    override fun run() {
        // first() throws NoSuchElementException when the appointments array is empty.
        fragment.selectPinByAppointment(this.arguments.appointments.first())
    }
}
