/*
 * Keeps the chatbot's announcement prompt and status for the app, publishes both through LiveData,
 * and opens the chatbot in a web view. After a sign-in change, authChange clears the cached URLs
 * and asks EpicService for a token URL. Assigning that URL to announcementUrl starts
 * updatePrioritizedAnnouncement, which enqueues an API request. Its callback either stores the
 * prompt (making the status Ready), marks the status Error, or on 401 calls authChange again. The
 * updateRequired timestamp limits these fetches to one per 30 seconds unless a caller forces a
 * refresh.
 */
package com.zennorel.mobile.services

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AnnouncementStatus
import com.zennorel.mobile.extensions.ignoreEmpty
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.Stopwatch
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.PrioritizedAnnoucement
import com.zennorel.mobile.models.WebActionProperties
import com.zennorel.mobile.viewModels.UserViewModel
import java.util.HashMap
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ChatbotService {

    /**
     * Observers receive values read back through the announcementPrompt and announcementStatus
     * getters, so they see the derived values rather than the raw private fields.
     */
    var announcementPrompt_LiveData: MutableLiveData<String> = MutableLiveData()
    var announcementStatus_LiveData: MutableLiveData<AnnouncementStatus> = MutableLiveData()
    /**
     * Every login and primary-user check in this object goes through whichever instance is
     * assigned here.
     */
    var userViewModel: UserViewModel = UserViewModel()

    // private
    private var _announcementPrompt: String? = null
    /**
     * Epoch milliseconds when the next fetch becomes due; 0 means it is due now.
     */
    private var _nextUpdate: Long = 0
    private var _announcementUrl: String = ""
    private var _announcementStatus: AnnouncementStatus = AnnouncementStatus.Error
    private var _chatbotUrl: String = ""
    /**
     * Guards only the double-checked claim of a pending update, not the asynchronous response
     * handling.
     */
    private val _lock = Object()

    // initialization
    init {
        // Pushes initial values only when the chatbot would be shown to the current user.
        if (displayChatbot) {
            announcementStatus_LiveData.value = announcementStatus
            announcementPrompt_LiveData.value = announcementPrompt
        }
    }

    // get
    val displayChatbot: Boolean
        get() = if (userViewModel.isLoggedIn()) {
            // Signed-in users need both the configuration flag and primary status; guests depend
            // only on the guest flag.
            ConfigurationInfo.displayAuthChatBot() && userViewModel.isPrimary()
        } else {
            ConfigurationInfo.displayGuestChatBot()
        }

    // set
    var updateRequired: Boolean
        get() = System.currentTimeMillis() >= _nextUpdate
        set(required) {
            // For example, setting false at time 1,000,000 stores 1,030,000, so updateRequired
            // reads false until 30 seconds have passed.
            _nextUpdate = if (required) {
                0
            } else {
                System.currentTimeMillis() + 30000L
            }
        }

    var chatbotUrl: String
        get() = _chatbotUrl
        set(url) {
            // Only caches the URL; unlike announcementUrl, setting it triggers no fetch.
            if (url != _chatbotUrl) {
                _chatbotUrl = url
            }
        }

    var announcementUrl: String
        get() = _announcementUrl
        set(url) {
            // Assigning the same non-empty URL again does nothing, while any change, or any
            // assignment while the field is empty, forces an immediate fetch attempt.
            if (url != _announcementUrl || _announcementUrl == "") {
                _announcementUrl = url
                updateRequired = true
                updatePrioritizedAnnouncement()
            }

        }

    var announcementStatus: AnnouncementStatus
        get() = if (!userViewModel.isLoggedIn()) {
            // Guests always read Error, whatever is stored.
            AnnouncementStatus.Error
        } else {
            _announcementStatus
        }
        set(status) {
            val oldStatus = _announcementStatus
            // Clamps the requested status: guests are stored as Error and non-primary users as
            // Disabled.
            _announcementStatus = when {
                !userViewModel.isLoggedIn() -> AnnouncementStatus.Error
                !userViewModel.isPrimary() -> AnnouncementStatus.Disabled
                else -> status
            }

            // Only a real change clears the prompt (unless moving to Ready) and notifies
            // observers, so the getter's fallback text can take over.
            if (_announcementStatus != oldStatus) {
                // keep the current prompt only when changing to ready, otherwise clear it
                _announcementPrompt =
                    if (status == AnnouncementStatus.Ready) _announcementPrompt ?: "" else ""
                announcementStatus_LiveData.value = announcementStatus // Notify the livedata
                announcementPrompt_LiveData.value = announcementPrompt // Notify the livedata
            }
        }

    /**
     * When no stored prompt is usable, the getter falls back to the loading text while Loading,
     * otherwise to the default prompt. The default is formatted with the nickname for signed-in
     * users, and the replace turns a result like "Hi !" into "Hi!".
     */
    var announcementPrompt: String
        get() = _announcementPrompt?.ignoreEmpty()
            ?: if (_announcementStatus == AnnouncementStatus.Loading) {
                ConfigurationInfo.chatbotLoadingPrompt()
            } else {
                String.format(
                    ConfigurationInfo.chatbotDefaultPrompt(),
                    if (userViewModel.isLoggedIn()) (userViewModel.currentEpicPatient?.nickname) else ""
                ).replace(
                    " !",
                    "!"
                )
            }
        set(prompt) {
            // This setter forces Ready directly, skipping the status setter's clamping. It
            // notifies status observers only if the status was not already Ready and the prompt
            // differs.
            var wasNotReady = _announcementStatus != AnnouncementStatus.Ready
            _announcementStatus = AnnouncementStatus.Ready
            if (prompt != _announcementPrompt) {
                _announcementPrompt = prompt.trim()
                announcementPrompt_LiveData.value = announcementPrompt // Notify the livedata
                if (wasNotReady) {
                    announcementStatus_LiveData.value = announcementStatus // Notify the livedata
                }
            }
        }

    // functions
    fun launchFullScreenChatbot(activity: FragmentActivity, trigger: String? = null) {
        // Guests read Error, not Disabled, so they can still open the guest chatbot.
        if (announcementStatus != AnnouncementStatus.Disabled) {
            // Marks announcements and badges stale so they refresh after the web view is used.
            updateRequired = true
            BadgeService.updateRequired = true

            // The trigger is added with "?" or "&" depending on whether the URL already has a
            // query, e.g. ".../chat?a=1" gets "&custom_properties[triggers]=x". A null URL opens
            // an empty address.
            getChatbotUrl() { url ->
                val finalUrl = if (trigger != null && url != null) {
                    "$url${if (url.contains("?")) "&" else "?"}custom_properties[triggers]=${trigger}"
                } else {
                    url ?: ""
                }

                NavigationService.launchGenericWebView(
                    WebActionProperties(
                        finalUrl,
                        activity.getString(R.string.livi),
                        allowBack = true
                    ),
                    activity
                )
            }
        }
    }

    /**
     * Guests use the configured guest URL, and signed-in users use the cached chatbotUrl when it
     * is set. Otherwise a token URL is requested from EpicService.
     */
    private fun getChatbotUrl(callback: (String?) -> Unit) {
        if (!userViewModel.isLoggedIn()) {
            callback(ConfigurationInfo.chatbotGuestUrl())
        } else if (this.chatbotUrl != "") {
            callback(this.chatbotUrl)
        } else {
            EpicService.getEpicTokenUrl(Constants.ids.avaamoFHIRIntegrationFDIID) { callback(it) }
        }
    }

    /**
     * Status is left unchanged here. Clearing the prompt to null makes observers receive the
     * loading or default text.
     */
    fun authChange() {
        _announcementUrl = ""
        _chatbotUrl = ""
        updateRequired = true
        _announcementPrompt = null
        announcementPrompt_LiveData.value = announcementPrompt // Notify the livedata

        if (displayChatbot && userViewModel.isLoggedIn()) {
            // The assignment goes through the announcementUrl setter, which starts the fetch; a
            // null result becomes "".
            EpicService.getEpicTokenUrl(Constants.ids.avaamoPaFHIRIntegrationFDIID) {
                announcementUrl = it ?: ""
            }
        }
    }

    fun updatePrioritizedAnnouncement() {
        try {
            // Only returns Disabled when the chatbot is hidden and the user is not primary.
            if (!displayChatbot && !userViewModel.isPrimary()) {
                this.announcementStatus = AnnouncementStatus.Disabled
                return
            }

            if (!userViewModel.isLoggedIn()) {
                this.announcementStatus = AnnouncementStatus.Error
                return
            }
            // The outer check avoids taking the lock in the common case. The inner re-check
            // ensures only one caller claims the update.
            if (updateRequired) {
                synchronized(_lock) {
                    if (updateRequired) {
                        // With an empty URL, updateRequired stays true, so a later call can still
                        // fetch.
                        if (announcementUrl != "") {
                            // Clearing this before the request starts the 30-second window, so
                            // repeated calls during a slow response do not send duplicates.
                            updateRequired = false
                            // Switches to Loading only from Error, so a Ready prompt stays visible
                            // during a refresh.
                            if (this.announcementStatus == AnnouncementStatus.Error) {
                                this.announcementStatus = AnnouncementStatus.Loading
                            }

                            val properties = HashMap<String, String>()
                            properties["Url"] = this.announcementUrl
                            // A random id per request lets the logged event be correlated.
                            properties["LogId"] = UUID.randomUUID().toString()
                            val sw = Stopwatch()
                            sw.start()

                            // If getInstance returns null, nothing is sent, and the next attempt
                            // waits for the 30-second window.
                            APIService.getInstance()
                                ?.getPrioritizedAnnouncement(this.announcementUrl)
                                ?.enqueue(object : Callback<PrioritizedAnnoucement?> {
                                    override fun onResponse(
                                        call: Call<PrioritizedAnnoucement?>,
                                        response: Response<PrioritizedAnnoucement?>
                                    ) {
                                        val statusCode = response.code()
                                        // A missing body becomes an empty announcement, so a 200
                                        // with no body stores an empty prompt.
                                        val payload = response.body() ?: PrioritizedAnnoucement(false, "")
                                        properties["StatusCode"] = statusCode.toString()

                                        when (statusCode) {
                                            200 -> {
                                                // Assigning the prompt also sets Ready; reading it
                                                // back logs the text observers will see, including
                                                // any fallback.
                                                announcementPrompt =
                                                    payload.announcment_text ?: ""
                                                properties["Prompt"] = announcementPrompt.ifEmpty {
                                                    "Failed to parse Prioritized Announcement"
                                                }
                                            }
                                            401 -> {
                                                // Resets state and requests a fresh token URL, whose
                                                // assignment starts a new fetch.
                                                authChange()
                                            }
                                            else -> {
                                                // Through the status setter, Error also clears the
                                                // stored prompt.
                                                announcementStatus = AnnouncementStatus.Error
                                                properties["Prompt"] =
                                                    "Failed to retrieve Prioritized Announcement: ${
                                                        statusCode
                                                    }"
                                            }
                                        }

                                        // Reads the current announcementUrl, which may already
                                        // have been reset by the 401 branch; missing parameters
                                        // are logged as "".
                                        val uri = Uri.parse(announcementUrl)
                                        properties["PatientId"] =
                                            uri.getQueryParameter("patientId") ?: ""
                                        properties["Launch"] = uri.getQueryParameter("launch") ?: ""
                                        sw.stop()
                                        properties["Duration"] = sw.elapsed().toString()
                                        LogHelper.eventWithProperties(
                                            "UpdatePrioritizedAnnouncement",
                                            "updatePrioritizedAnnouncement",
                                            properties
                                        )
                                    }

                                    override fun onFailure(
                                        call: Call<PrioritizedAnnoucement?>,
                                        t: Throwable
                                    ) {
                                        // Failures only log the exception; the status and
                                        // updateRequired are left as they were, and no timing
                                        // event is recorded.
                                        LogHelper.error(t)
                                        sw.stop()
                                    }
                                })
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            // Covers only exceptions thrown while starting the request, not those raised later
            // inside the callback.
            LogHelper.error(ex)
        }
    }
}
