/*
 * Sends a tech-support message to a configured endpoint and reports progress and outcome through
 * two LiveData objects instead of a return value. The message holds the sender name, the
 * configured destination address, the subject and the memo. isProcessing is set to true before the
 * request is enqueued and back to false in both callbacks. submitSuccess is set exactly once for
 * each completed or failed call.
 */
package com.zennorel.mobile.services

import androidx.lifecycle.MutableLiveData
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TechSupportService {

    private val lock = Any()

    fun submitTechSupportIssue(
        name: String,
        subject: String,
        memoString: String,
        submitSuccess: MutableLiveData<Boolean>,
        isProcessing: MutableLiveData<Boolean>
    ) {
        LogHelper.event("TechSupport.Submitted")

        // The lock covers only building and enqueuing the request. Enqueue returns immediately, so
        // two submissions can still have requests in flight at the same time.
        synchronized(lock) {
            val params = hashMapOf(
                "from" to name,
                "sendTo" to ConfigurationInfo.techSupportEmail(),
                "subject" to subject,
                "memo" to memoString
            )

            val getConfigUrl = ConfigurationInfo.techSupportApiUrl()

            // LiveData.value may only be set on the main thread, so this method must be called
            // from the main thread.
            isProcessing.value = true

            val api = APIService.getInstance()
            api?.submitTechSupportIssue(getConfigUrl, params)
                ?.enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        LogHelper.error(t)
                        submitSuccess.value = false
                        isProcessing.value = false
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        val body = response.body()?.string() ?: ""

                        LogHelper.eventWithProperties(
                            "API Response",
                            "TechSupportService.submitTechSupportIssue.onResponse",
                            hashMapOf(
                                "code" to response.code().toString(),
                                "message" to response.message(),
                                "body" to body
                            )
                        )

                        // Success needs both a 2xx status and a body containing "success". For
                        // example, a 200 response whose body reads "error" yields false. A 500
                        // yields false because body() is null, which leaves an empty string.
                        submitSuccess.value = response.isSuccessful && body.contains("success")
                        isProcessing.value = false
                    }
                })
        }
    }
}
