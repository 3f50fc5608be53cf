/*
 * Declares the Retrofit HTTP endpoints the app calls and hands out implementations backed by one
 * shared Retrofit client. Each method takes its full or relative address through @Url, so one
 * client serves several hosts, and relative addresses resolve against the configured base URL.
 * Callers get a Call from getInstance() and must execute or enqueue it themselves. The Json and
 * Xml markers are kept at runtime so the converter factory can see which body format each method
 * is tagged with.
 */
package com.zennorel.mobile.services

import com.zennorel.mobile.models.AddPharmacyInfo
import com.zennorel.mobile.models.AddPharmacyResponse
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.GeofenceCustom
import com.zennorel.mobile.models.Location
import com.zennorel.mobile.models.PatientDemographics
import com.zennorel.mobile.models.PatientQueueInfo
import com.zennorel.mobile.models.PatientQueueResponse
import com.zennorel.mobile.models.PrioritizedAnnoucement
import com.zennorel.mobile.models.WebServerInfo

import kotlin.annotation.AnnotationRetention

import okhttp3.ResponseBody

import org.zennorel.data.WayfindingAppointment

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface APIService {
    /**
     * Runtime retention keeps this marker visible to Retrofit, which passes each method's
     * annotations to converter factories when it picks a response converter.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Json
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Xml
    @Json
    @GET
    fun getPrioritizedAnnouncement(@Url url: String): Call<PrioritizedAnnoucement>
    @Json
    @POST
    fun submitAddPharmacy(@Url url: String, @HeaderMap headers: HashMap<String,String>, @Body pharmacyInfo: AddPharmacyInfo): Call<AddPharmacyResponse>
    @Json
    @POST
    fun submitPatientQueue(@Url url: String, @Body patientQueueInfo: PatientQueueInfo): Call<PatientQueueResponse>
    @Json
    @POST
    fun submitTechSupportIssue(@Url url: String, @Body info: MutableMap<String, String>): Call<ResponseBody>
    @Json
    @GET
    fun getBadgeCounts(@Url url: String, @HeaderMap headers: HashMap<String, String>): Call<List<BadgeService.BadgeItem>>
    @Json
    @GET
    fun getGeofenceLocations(@Url url:String): Call<List<GeofenceCustom>>
    @Json
    @GET
    fun getPatientDemographics(@Url url:String, @HeaderMap headers: HashMap<String, String>): Call<PatientDemographics>
    @Json
    @GET
    fun getWayfindingLocations(@Url url:String): Call<Array<WayfindingAppointment>>
    @Json
    @GET
    fun getEpicSecurity(@Url url:String, @HeaderMap headers: HashMap<String, String>): Call<List<EpicSecurityService.EpicSecurityList>>
    @Json
    @GET
    fun getConfig(@Url url:String): Call<List<HashMap<String, String>>>
    @Json
    @GET
    fun getLocations(@Url url:String): Call<List<Location>>
    @Xml
    @GET
    fun getWebServers(@Url url:String): Call<WebServerInfo>
    /**
     * Unlike the other endpoints, this one carries neither the Json nor the Xml marker.
     */
    @POST
    fun postEmployerPin(@Url url:String, @HeaderMap headers: HashMap<String,String>, @Body body: Map<String, String>): Call<ResponseBody>

    companion object {
        // Built lazily on the first getInstance() call and reused afterwards; @Volatile makes the
        // assigned client visible to other threads.
        @Volatile
        private var retrofit: Retrofit? = null

        fun getInstance(): APIService? {
            synchronized(this) {
                if (retrofit == null) {
                    synchronized(this) {
                        retrofit = buildRetrofit()
                    }
                }
                // A new service proxy is created on every call, but all proxies share the one
                // Retrofit client and its converter and call adapter factories.
                return retrofit?.create(APIService::class.java)
            }
        }

        private fun buildRetrofit(): Retrofit {
            return Retrofit.Builder()
                    .baseUrl(Constants.urls.configApiBaseUrl)
                    .addConverterFactory(DualConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()

        }
    }
}
