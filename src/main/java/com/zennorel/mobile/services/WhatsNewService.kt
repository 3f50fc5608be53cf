/*
 * Decides whether the "what's new" feature images should be shown for the current app version and
 * downloads them. The versionToShow getter compares a stored key of the form "version|count" with
 * the current version and configured image count, and remembers the result until
 * setDisplayNewFeatures resets it. displayNewFeatures combines that result with a feature flag.
 * getNewFeatures then fetches the images one at a time over HTTP and hands the decoded bitmaps to
 * the caller once.
 */
package com.zennorel.mobile.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.Stopwatch
import com.zennorel.mobile.helpers.UserDefaults
import com.zennorel.mobile.helpers.VersionHelper
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.viewModels.UserViewModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object WhatsNewService {
    /**
     * Null means not yet computed. An empty string means the feature is hidden, and any other
     * value is the version to show.
     */
    var versionToShow: String? = null
        get() {
            if (field == null) {
                val viewedVersion = UserDefaults.getString(Constants.ids.newFeaturesKey)
                field = ""        // this means that the feature is not shown
                val appVersion = _appVersion

                // For example, with version "4.1" and 3 configured images, a stored "4.1|3"
                // matches, so the value stays empty and nothing is logged.
                if (viewedVersion != "$appVersion|$_versionImageCount") {
                    _versionImageCount = _versionImageCount.coerceAtMost(5)
                    if (_versionImageCount > 0) {
                        field = appVersion
                    }
                    else {
                        // With no images configured, the current key is stored so that the feature
                        // stays hidden on later launches.
                        setDisplayNewFeatures(false)
                    }

                    // log that the feature is shown or not
                    val name = "WhatsNewService." + if (field != "") "Shown" else "NotShown"
                    LogHelper.eventWithProperties(name, "",
                        hashMapOf(
                            "appVersion" to appVersion,
                            "viewedVersion" to (viewedVersion ?: "not set"),
                            "versionImageCount" to _versionImageCount.toString(),
                            "newInstall" to (UserViewModel.isNewInstall()?.toString() ?: "unknown")
                        ))
                }
            }

            return field
        }
        private set

    private val _appVersion = VersionHelper.currentVersion().majorMinorVersion
    private var _versionImageCount = ConfigurationInfo.newFeatureImageCount(_appVersion)

    val displayNewFeatures: Boolean
        get() {
            // Reading versionToShow here triggers its lazy computation on first use.
            var flag = !versionToShow.isNullOrEmpty()
            flag = flag && Constants.featureFlags.enabledWhatsNew
            return flag
        }


    fun setDisplayNewFeatures(newValue: Boolean) {
        // Storing "1.0|0" makes the stored key differ from the current one on the next fresh
        // computation. In this process, versionToShow stays empty because the getter only
        // recomputes when its value is null.
        val key = if (newValue) "1.0|0" else "$_appVersion|$_versionImageCount"
        UserDefaults.setString(Constants.ids.newFeaturesKey, key)
        LogHelper.debug("set displayNewFeatures = $key")
        versionToShow = ""
    }

    /**
     * The callback fires exactly once, with every image loaded before the first stop condition. It
     * runs on the thread that handles the HTTP response or on the thread that hit the request
     * error.
     */
    fun getNewFeatures(callback: (List<Bitmap>) -> Unit) {
        val httpImageLoader = HttpImageLoader(callback)
        httpImageLoader.getNextImage()
    }

    /**
     * Downloads images in sequence: the index of the next image equals the number already loaded,
     * and each request starts only after the previous one succeeds.
     */
    private class HttpImageLoader(private val callback: (List<Bitmap>) -> Unit): Callback {
        private val _timer = Stopwatch().start()
        private val _callTimer = Stopwatch()
        private val _images = ArrayList<Bitmap>()
        private var _url = ""

        fun getNextImage() {
            _url = ConfigurationInfo.newFeatureUrl(_appVersion, _images.size)
            try {
                val request = Request.Builder()
                    .url(_url)
                    .build()
                val client = OkHttpClient()
                val call = client.newCall(request)
                _callTimer.start()
                call.enqueue(this)
            }
            catch (e: Exception) {
                // An exception here, such as a malformed URL, ends the sequence early with the
                // images gathered so far.
                LogHelper.debug("could not call image url ${_images.size}$_versionImageCount [$_url]: ${e.message}")
                callback.invoke(_images)
            }
        }

        // success
        override fun onResponse(call: Call, response: Response) {
            try {
                val bytes =
                    if (response.code != 200 || response.body == null) null
                    else response.body!!.bytes()
                val value =
                    if (bytes == null) null
                    else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // A non-200 status, a missing body or bytes that cannot be decoded all leave value
                // null, which falls through to the final callback.
                if (value != null) {
                    _images.add(value)
                    LogHelper.eventWithProperties("WhatsNew.ImageLoaded", "", hashMapOf("message" to "image loaded [${_images.size}$_versionImageCount${_callTimer.display}",
                        "cardDimensions" to "${value.width}${value.height}",
                        "url" to _url))
                    // When the count reaches _versionImageCount, control falls through to the
                    // single callback below.
                    if (_images.size < _versionImageCount) {
                        // go get the next image
                        getNextImage()
                        return
                    }
                }
            }
            catch (e: Exception) {
                // After a conversion error, the callback still runs with the images loaded so far.
                LogHelper.errorWithProperties(e, hashMapOf("location" to "could not convert to image [${_images.size}$_versionImageCount${_callTimer.display}"))
                // ignore conversion errors
            }
            LogHelper.debug("loaded ${_images.size} images from cdn: ${_timer.display}")
            callback.invoke(_images)
        }

        // failure
        override fun onFailure(call: Call, e: IOException) {
            LogHelper.eventWithProperties("WhatsNew.CouldNotLoadImage", "", hashMapOf(
                "error" to (e.localizedMessage ?: ""),
                "message" to "could not load image [${_images.size}$_versionImageCount${_callTimer.display}",
                "url" to _url,
                "timer" to _callTimer.display))
            // stop trying at first failure. ignore the error
            callback.invoke(_images)
        }
    }
}
