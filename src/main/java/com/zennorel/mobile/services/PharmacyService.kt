/*
 * Submits the user's chosen pharmacy to the server and reports the outcome through a callback that
 * takes a success flag and a message. It first waits for a token from UserViewModel.getEpicToken,
 * then builds the request body and a bearer Authorization header, and enqueues the call
 * asynchronously. If APIService.getInstance() returns null, the ?. chain skips the request and the
 * callback is not invoked.
 */
package com.zennorel.mobile.services

import android.content.Context
import com.zennorel.mobile.R
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.models.AddPharmacyInfo
import com.zennorel.mobile.models.AddPharmacyResponse
import com.zennorel.mobile.viewModels.UserViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object PharmacyService {

    fun addPharmacy(context: Context, pharmacyId: String,  callback: (Boolean, String) -> Unit) {
        UserViewModel.getEpicToken() { token ->
            val addPharmacyInfo = AddPharmacyInfo()
            addPharmacyInfo.pharmacyId = pharmacyId

            val headers = hashMapOf("Authorization" to "Bearer $token")

            val api = APIService.getInstance()
            api?.submitAddPharmacy(ConfigurationInfo.setPreferredPharmacyUrl(), headers, addPharmacyInfo)?.enqueue(object: Callback<AddPharmacyResponse> {
                override fun onFailure(call: Call<AddPharmacyResponse>, t: Throwable) {
                    callback(false, context.getString(R.string.general_unable_to_contact_server))
                }

                override fun onResponse(
                    call: Call<AddPharmacyResponse>,
                    response: Response<AddPharmacyResponse>
                ) {
                    val body = response.body()
                    if (body != null) {
                        // A null message from the server becomes an empty string, so callers
                        // always receive a non-null String.
                        callback(body.isSuccess, body.message ?: "")
                    } else {
                        // Retrofit returns a null body for non-2xx statuses as well as for
                        // unparseable ones, so server errors also end up here.
                        callback(false, context.getString(R.string.general_invalid_server_response))
                    }
                }
            })
        }
    }
}
