/*
 * Loads the patient's demographics with a token from UserViewModel. A successful result is stored
 * through UserViewModel.setPatientDemographics. fetchDemographics holds the lock only during
 * doLoad's synchronous part. The token lookup and the HTTP response arrive later, outside the
 * lock. Errors are logged and never reported to the caller.
 */
package com.zennorel.mobile.services

import com.zennorel.mobile.extensions.enqueue
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.RetryCallback
import com.zennorel.mobile.models.PatientDemographics
import com.zennorel.mobile.viewModels.UserViewModel
import retrofit2.Call
import retrofit2.Response

object PatientDemographicsService {
    private val lock = Object()

    /**
     * Thread safe load patient demographics from api
     */
    fun fetchDemographics() {
        synchronized(lock) {
            doLoad()
        }
    }

    /**
     * Load patient demographics from api server
     */
    private fun doLoad() {
        try {
            val epicPatientUrl = ConfigurationInfo.patientDemographicsUrl()
            // An empty configured URL skips the request entirely.
            if (epicPatientUrl.isNotEmpty()) {
                UserViewModel.getEpicToken { jwt ->
                    jwt?.let {
                        val requestHeaders = HashMap<String, String>()
                        requestHeaders["Authorization"] = "Bearer $jwt"
                        APIService.getInstance()?.getPatientDemographics(epicPatientUrl, requestHeaders)
                            ?.enqueue(object : RetryCallback<PatientDemographics>(2) {
                                override fun onResponse(call: Call<PatientDemographics>, response: Response<PatientDemographics>) {
                                    val demographics = response.body()
                                    // An unsuccessful response or an empty body is ignored without
                                    // logging.
                                    if (response.isSuccessful && demographics != null) {
                                        UserViewModel.setPatientDemographics(demographics)
                                    }
                                }

                                override fun onFailure(call: Call<PatientDemographics>, t: Throwable) {
                                    LogHelper.error(t)
                                }
                            })
                    }
                }
            }
        }
        catch (e: Exception) {
            // This catch covers only exceptions thrown while setting up the call, not those raised
            // later inside the callbacks.
            LogHelper.error(e)
        }
    }
}
