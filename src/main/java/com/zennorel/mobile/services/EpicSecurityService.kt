/*
 * Keeps a cached, observable list of security feature names for each patient and answers access
 * checks against it. getSecurityList throttles reloads and starts doLoad, which gets a token and
 * sends one request for all patients. The response callback then replaces the cached list.
 * hasSecurityFeature only reads whatever list is cached at the time, so checks made before a load
 * finishes return MISSING_SECURITY.
 */
package com.zennorel.mobile.services

import androidx.lifecycle.MutableLiveData

import com.google.gson.annotations.SerializedName
import com.zennorel.mobile.enums.EpicSecurityFeatures
import com.zennorel.mobile.extensions.enqueue
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.RetryCallback
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.viewModels.UserViewModel

import epic.mychart.android.library.api.general.WPAccessResult
import epic.mychart.android.library.api.patient.IWPPatient

import retrofit2.Call
import retrofit2.Response

object EpicSecurityService {
  var epicSecurityList = MutableLiveData<ArrayList<EpicSecurityList>>()
  private var nextUpdate: Long = 0
  private val lock = Any()

  /**
   * Access is granted only when the cached entry for this patient lists the feature's value
   * string. A null id, an unknown patient or a missing feature all give MISSING_SECURITY.
   */
  fun hasSecurityFeature(patientId: String?, features: EpicSecurityFeatures): WPAccessResult {
    if (patientId == null) return WPAccessResult.MISSING_SECURITY

    var result = WPAccessResult.MISSING_SECURITY
    val pType = epicSecurityList.value?.find { feature -> feature.patientId == patientId }
    pType?.let {
      if (it.features.contains(features.value)) {
        result = WPAccessResult.ACCESS_ALLOWED
      }
    }
    return result
  }

  fun getSecurityList(patientList: List<IWPPatient>, forceRefresh: Boolean = false) {
    val isLoggedIn = EpicService.isLoggedIn()
    synchronized(lock) {
      // Logging out clears the cache, so later checks are denied.
      if (!isLoggedIn) {
        epicSecurityList.value = ArrayList()
        return
      }
      // Reload at most once per throttle window unless a refresh is forced
      if (System.currentTimeMillis() < nextUpdate && !forceRefresh) return
      // The window is set before the load starts, so a failed load still blocks unforced reloads
      // until it passes.
      nextUpdate = System.currentTimeMillis() + Constants.extras.thirtySecondsInMilliseconds
      doLoad(patientList)
    }
  }

  private fun doLoad(patients: List<IWPPatient>) {
    val securityList = ArrayList<EpicSecurityList>()
    var concatPatientIds = ""
    for (patient in patients) {
      val epicSecurity = EpicSecurityList().apply {
        patientId = patient.accountId
      }
      securityList.add(epicSecurity)
      // Account ids are joined with "_" to form the request path
      concatPatientIds = if (concatPatientIds.isEmpty()) patient.accountId else "${concatPatientIds}_${patient.accountId}"
    }
    try {
      UserViewModel.getEpicToken { epicToken ->
        if (epicToken == null) {
          LogHelper.event("${this::class.java.simpleName}.NoSecurityList")
          return@getEpicToken
        }
        val url =
            "${ConfigurationInfo.patientSecurityFeatureUrl()}/$concatPatientIds"
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer $epicToken"
        APIService.getInstance()?.getEpicSecurity(url, headers)?.enqueue(object : RetryCallback<List<EpicSecurityList>>(2) {
          override fun onResponse(call: Call<List<EpicSecurityList>>, response: Response<List<EpicSecurityList>>) {
            if (response.isSuccessful) {
              // A successful reply replaces the whole cache, and a null body becomes an empty
              // list.
              epicSecurityList.value = ArrayList(response.body() as List<EpicSecurityList>? ?: ArrayList())
            } else {
              // On an error reply the previous list is kept, and the event is logged only when
              // nothing is cached.
              if (epicSecurityList.value.isNullOrEmpty()) {
                LogHelper.event("${this@EpicSecurityService::class.java.simpleName}.NoSecurityList")
              }
            }
          }

          override fun onFailure(call: Call<List<EpicSecurityList>>, t: Throwable) {
            LogHelper.error(t)
            LogHelper.event("${this@EpicSecurityService::class.java.simpleName}.NoSecurityList")
          }
        })
      }
    } catch (e: Exception) {
      LogHelper.error(e)
    }
  }

  /**
   * Gson fills these fields from the PatientId and Features keys, and the defaults stay when a key
   * is absent.
   */
  class EpicSecurityList {
    @SerializedName("PatientId")
    var patientId: String = ""

    @SerializedName("Features")
    var features: ArrayList<String> = ArrayList()
  }
}
