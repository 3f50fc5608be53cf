/*
 * Sets up the process-wide application: it stores itself as a singleton, starts analytics and
 * crash reporting, initializes the keystore and the MyChart library, and registers as the
 * library's idle-timeout, logout and deep-link listener. Activity lifecycle callbacks then drive
 * the app: a resume refreshes configuration, badges and deep links, a stop cancels any pending
 * login task, and a MainActivity reference is held from its start to its stop. The isLoggingOut
 * flag links the logout callbacks to onActivityResumed, so deep links wait until logout finishes.
 * A process lifecycle observer refreshes configuration and resets the idle timer each time the app
 * returns to the foreground.
 */
package com.zennorel.mobile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.zennorel.mobile.activities.HardstopActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.MainActivity
import com.zennorel.mobile.activities.SplashActivity
import com.zennorel.mobile.helpers.ExitActionHelper
import com.zennorel.mobile.helpers.NotificationHelper
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.ChatbotService
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.KeystoreService
import com.zennorel.mobile.viewModels.UserViewModel
import epic.mychart.android.library.api.authentication.WPAPIAuthentication
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary
import epic.mychart.android.library.api.timer.WPAPIIdleTimer
import java.io.File

class ZennoRelApplication : Application(), Application.ActivityLifecycleCallbacks, WPAPIIdleTimer.IWPOnIdleTimeoutListener, WPAPIAuthentication.IWPOnLogoutListener, WPAPIDeepLinkManager.IWPDeepLinkActionListener {

    private var currentActivity: FragmentActivity? = null
    private val foregroundBackgroundListener = ForegroundBackgroundListener()
    var isLoggingOut = false
    var mainActivity: MainActivity? = null

    companion object {
        lateinit var instance: ZennoRelApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because ForegroundBackgroundListener reaches the application only
        // through instance.
        instance = this

        // The guard keeps AppCenter from being started a second time if it is already configured.
        if (!AppCenter.isConfigured()) {
            AppCenter.start(this, Constants.ids.appCenterSecret, Analytics::class.java, Crashes::class.java)
        }

        KeystoreService.initializeKeyStore(applicationContext)
        WPAPIMyChartLibrary.initializeMyChartLibrary(this)
        // The library has to be initialized on the line above; if getMyChartLibrary still returns
        // null, the !! throws and onCreate fails.
        WPAPIMyChartLibrary.getMyChartLibrary()!!.let {
            it.setIdleTimeoutActivityClass(LoginActivity::class.java)
            WPAPIIdleTimer.addTimeoutListener(this)
            WPAPIAuthentication.setOnLogoutListener(this)
            WPAPIDeepLinkManager.setDeepLinkActionListener(this)
        }
        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(foregroundBackgroundListener)

        // Workaround for Google bug 154855417: delete the cached ZoomTables.data once
        val sharedPreferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)

        // The "fixed" key makes the delete run only once, and it stays that way until the app's
        // data is cleared.
        if (!sharedPreferences.contains("fixed")) {
            File(filesDir, "ZoomTables.data").delete()
            sharedPreferences.edit()
                .putBoolean("fixed", true)
                .apply()
        }

        NotificationHelper.createChannel(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityPaused(activity: Activity) {
        // The timeout listener is removed on pause and added back on resume, so idle timeouts are
        // taken only while an activity is resumed.
        WPAPIIdleTimer.removeTimeoutListener(this)
    }

    override fun onActivityResumed(activity: Activity) {
        WPAPIIdleTimer.addTimeoutListener(this)

        // These two activities still get the timeout listener, but they skip the config fetch, the
        // MainActivity refreshes and deep-link handling.
        if (activity is SplashActivity || activity is HardstopActivity) return

        ConfigService.fetchConfigEntries()

        if (activity is MainActivity) {
            BadgeService.refreshBadgeCounts(activity.userViewModel.patientList, false)
            EpicService.checkForAppointmentArrival()
            ChatbotService.updatePrioritizedAnnouncement()
        }

        // isLoggingOut is true from onLogoutStarted until onLogoutFinished, and no deep link is
        // handled during that window.
        if (activity is FragmentActivity && !isLoggingOut) {
            ExitActionHelper.handleDeepLink(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        (activity as? FragmentActivity)?.let {
            currentActivity = it
        }

        if (activity is MainActivity) {
            this.mainActivity = activity
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop of any activity, not just MainActivity, cancels the login task with interruption
        // allowed and clears it.
        if (EpicService.loginTask != null) {
            EpicService.loginTask!!.cancel(true)
            EpicService.loginTask = null
        }

        if (activity is MainActivity) {
            mainActivity = null
        }
    }

    // Called when the user has been idle past the time limit; restarts the Epic idle timer
    override fun onIdleTimeout() {
        resetEpicTimer()
    }

    override fun onIdleTimeoutComplete() { }

    // Called before the user gets logged out
    override fun onLogoutStarted(activity: Activity) {
        isLoggingOut = true
    }

    // Called when the user gets successfully logged out
    override fun onLogoutFinished(activity: Activity?) {
        activity?.let {
            // This cast requires an AppCompatActivity; any other activity type throws
            // ClassCastException.
            UserViewModel.clearCurrentPatient(it as AppCompatActivity)

            val intent = Intent(activity, LoginActivity::class.java)
            // Combining CLEAR_TASK with NEW_TASK empties the current task, so LoginActivity
            // becomes its root and Back cannot return to the logged-out screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent, null)
            activity.finish()
        }

        // The flag is cleared even when activity is null, in which case no navigation happens.
        isLoggingOut = false
    }

    // Resets the Epic timeout timer
    fun resetEpicTimer() {
        WPAPIIdleTimer.resetTimer()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    override fun onActivityDestroyed(activity: Activity) { }
    override fun canDismissUI() { }
    override fun shouldUseCustomUI(): Boolean = false
    override fun onDeepLinkInvoked(params: Map<String, String>): Boolean = false

    /**
     * The ON_START and ON_STOP events here come from ProcessLifecycleOwner, so they fire for the
     * whole app, not for a single activity. For example, coming back from the background runs
     * appToForeground and then onActivityResumed, which fetches config entries twice.
     */
    class ForegroundBackgroundListener : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun appToForeground() {
            ConfigService.fetchConfigEntries()
            instance.resetEpicTimer()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun appToBackground() { }
    }
}
