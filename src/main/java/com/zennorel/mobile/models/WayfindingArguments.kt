/*
 * Holds a point of interest and a list of appointments to satisfy IWayfindingArguments, and routes
 * that interface's log events to LogHelper under a fixed "Wayfinding" category.
 */
package com.zennorel.mobile.models

import com.zennorel.mobile.helpers.LogHelper
import org.zennorel.data.IWayfindingArguments
import org.zennorel.data.WayfindingAppointment
import java.util.HashMap

class WayfindingArguments : IWayfindingArguments {

    constructor(poi: String, appointments: Array<WayfindingAppointment>) {
        this.poi = poi
        this.appointments = appointments
    }

    override var poi: String
    override val appointments: Array<WayfindingAppointment>

    /**
     * Passes the event name and properties through unchanged and always adds "Wayfinding" as
     * LogHelper's second argument.
     */
    override fun sendToLog(eventName: String, properties: HashMap<String, String>) {
        LogHelper.eventWithProperties(eventName, "Wayfinding", properties)
    }
}
