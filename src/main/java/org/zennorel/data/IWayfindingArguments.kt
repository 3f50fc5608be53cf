/*
 * Serializable wayfinding inputs: appointments, a poi string and a logging callback.
 */
package org.zennorel.data

import java.io.Serializable

interface IWayfindingArguments : Serializable {
    val appointments: Array<WayfindingAppointment>

    fun sendToLog(eventName: String, props: HashMap<String, String>)

    val poi: String
}
