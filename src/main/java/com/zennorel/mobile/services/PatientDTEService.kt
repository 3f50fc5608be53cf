/*
 * Sends an employer PIN to the patient DTE endpoint, with a bearer token from UserViewModel. The
 * outcome is reported as true or false through the callback.
 */
package com.zennorel.mobile.services

import com.zennorel.mobile.extensions.getResponse
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.viewModels.UserViewModel

object PatientDTEService {

    private val lock = Object()

    /**
     * put employer pin within the epic background
     */
    fun putEmployerPin(pin: String, callback: (Boolean) -> Unit){

        UserViewModel.getEpicToken { jwt ->
            synchronized(lock) {
                val jsonBody = hashMapOf("Pin" to pin)
                val dtUrl = ConfigurationInfo.patientDteUrl()
                val requestHeaders = HashMap<String, String>().apply {
                    put("Authorization", "Bearer $jwt")
                }
                // If APIService.getInstance() returns null, no request is made and the callback is
                // never invoked.
                APIService.getInstance()?.postEmployerPin(dtUrl, requestHeaders, jsonBody)?.let { call ->
                    call.getResponse("postEmployerPin") {refPin ->
                        refPin?.let {
                            // Any non-null response body counts as success.
                            callback(true)
                        } ?: run {
                            LogHelper.event("DTESignup.Error")
                            callback(false)
                        }
                    }
                }
            }
        }
    }
}
