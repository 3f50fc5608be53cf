/*
 * Fetches location lists per location type from the department API and caches them in a shared
 * map. The map is published through liveDataLocations. fetchLocations holds the lock only while
 * the request is built and enqueued. The map is filled later in the Retrofit callbacks, outside
 * the lock.
 */
package com.zennorel.mobile.services

import androidx.lifecycle.MutableLiveData
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.Location
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LocationService {

    private val lock = Object()
    /**
     * This cache is keyed by location type, and the same map instance is posted on every update.
     */
    private val results = HashMap<String, List<Location>>()
    var liveDataLocations = MutableLiveData<Map<String, List<Location>>>()

    /**
     * Thread safe load locations from api
     */
    fun fetchLocations(locationType: String){
        synchronized(lock) {
            doLoad(locationType)
        }
    }

    /**
     * Loads all locations from api server
     */
    private fun doLoad(locationType: String) {
        try {
            val locationUrl = ConfigurationInfo.departmentApiUrl() + locationType
            // This is true only when departmentApiUrl() adds at least one character; otherwise no
            // request is sent and LiveData is not updated.
            if (locationUrl.length > locationType.length) {
                APIService.getInstance()?.getLocations(locationUrl)?.enqueue(object : Callback<List<Location>> {

                    override fun onResponse(call: Call<List<Location>>, response: Response<List<Location>>) {
                        val departments = response.body()
                        if (response.isSuccessful) {
                            // A null or empty list leaves both the cache and LiveData unchanged.
                            if (departments != null && departments.isNotEmpty()) {
                                results[locationType] = departments
                                liveDataLocations.value = results
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<Location>>, t: Throwable) {
                        LogHelper.error(t)
                        // On failure, the current cache is re-posted so observers still get a
                        // value.
                        liveDataLocations.value = results
                    }
                })
            }
        }
        catch (e: Exception) {
            LogHelper.error(e)
            liveDataLocations.value = results
        }
    }
}
