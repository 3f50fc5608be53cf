/*
 * Stores a selected override web server and a phonebook URL in the app's private shared
 * preferences, and downloads a list of web servers from an XML phonebook URL. Every method opens
 * the preferences itself and the class keeps no fields, so separate instances see the same data.
 * ConfigService reads the saved server to find a custom config URL. processPhonebook reports its
 * result through a callback carrying a success flag and the server list, and shows a toast and
 * logs the error on any failure.
 */
package com.zennorel.mobile.services

import android.content.Context
import android.widget.Toast
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.WebServer
import com.zennorel.mobile.models.WebServerInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EpicEnvironmentOverrideService {

    /**
     * A missing key and an empty stored string both count as no saved server.
     */
    fun checkIfSavedWebServerExists(): Boolean {
        val prefs = ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
        val savedWebServer = prefs.getString(Constants.ids.epicEnvPrefKey, "")
        return !(savedWebServer.isNullOrEmpty())
    }

    fun getSavedWebServer(): WebServer {
        val prefs = ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
        val savedWebServer = prefs.getString(Constants.ids.epicEnvPrefKey, "")
        // A missing value is passed on as an empty string. Callers such as ConfigService check
        // checkIfSavedWebServerExists first.
        return WebServer.Deserialize(savedWebServer ?: "")
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * an immediate getSavedWebServer sees the new value.
     */
    fun saveWebServer(server: WebServer) {
        ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
                .edit()
                .putString(Constants.ids.epicEnvPrefKey, server.toStringSerialize())
                .apply()
    }

    fun clearSavedWebServer() {
        ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
            .edit()
            .remove(Constants.ids.epicEnvPrefKey)
            .apply()
    }

    /**
     * Returns an empty string when no phonebook URL has been saved.
     */
    fun getPhonebookUrl(): String {
        val prefs = ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
        return prefs.getString(Constants.ids.epicEnvUrlPrefKey, "") ?: ""
    }

    fun savePhonebookUrl(phonebook: String) {
        ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
                .edit()
                .putString(Constants.ids.epicEnvUrlPrefKey, phonebook)
                .apply()
    }

    fun clearPhonebookUrl() {
        ZennoRelApplication.instance.applicationContext.getSharedPreferences(Constants.ids.sharedPreferencesName, Context.MODE_PRIVATE)
            .edit()
            .remove(Constants.ids.epicEnvUrlPrefKey)
            .apply()
    }

    /**
     * The callback runs once on each path. The one exception is when no API instance is available:
     * then nothing is enqueued and the callback never runs.
     */
    fun processPhonebook(url: String, callback: (result: Boolean, servers: List<WebServer>) -> Unit) {
        var serverList = ArrayList<WebServer>()
        val properties =  HashMap<String, String>()
        properties["Url"] = url

        // Only catches exceptions thrown while the request is being set up and enqueued; the
        // response callbacks run later, outside this try.
        try {
            // A case-sensitive suffix check, so a URL ending in "XML" is rejected without any
            // request being made.
            if (url.endsWith("xml")) {
                val getWebServersCall = APIService.getInstance()?.getWebServers(url)
                getWebServersCall?.enqueue(object: Callback<WebServerInfo?> {
                    override fun onResponse(call: Call<WebServerInfo?>, response: Response<WebServerInfo?>) {
                        val xml = response.body()
                        // Success needs a 2xx status, a parsed body and a non-empty webServers
                        // list. An empty phonebook is treated as a failure.
                        if (response.isSuccessful && xml != null && !xml.outer?.webServers.isNullOrEmpty()) {
                            serverList = ArrayList(xml.outer?.webServers!!)
                            callback.invoke(true, serverList)
                        } else {
                            Toast.makeText(ZennoRelApplication.instance.applicationContext, "Failed to load Phonebook. Please provide a valid Url.", Toast.LENGTH_SHORT).show()
                            // The properties map adds the requested URL to the logged error.
                            LogHelper.errorWithProperties(Error("Unable to parse XML Url"), properties)
                            // On every failure path serverList is still the empty list created at
                            // the start.
                            callback.invoke(false, serverList)
                        }
                    }

                    override fun onFailure(call: Call<WebServerInfo?>, t: Throwable) {
                        Toast.makeText(ZennoRelApplication.instance.applicationContext, "Failed to load Phonebook.", Toast.LENGTH_SHORT).show()
                        LogHelper.errorWithProperties(t, properties)
                        callback.invoke(false, serverList)
                    }
                })
            } else {
                Toast.makeText(ZennoRelApplication.instance.applicationContext, "Failed to load Phonebook. Please provide a valid Url.", Toast.LENGTH_SHORT).show()
                LogHelper.error(Error("No valid Url provided"))
                callback.invoke(false, serverList)
            }
        }
        catch (e: Exception) {
            Toast.makeText(ZennoRelApplication.instance.applicationContext, "Failed to load Phonebook.", Toast.LENGTH_SHORT).show()
            LogHelper.errorWithProperties(e, properties)
            callback.invoke(false, serverList)
        }
    }
}
