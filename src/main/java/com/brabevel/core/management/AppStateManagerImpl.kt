/*
 * Counts started activities across the whole application to choose between foreground and
 * background, seeding the state from the process importance at construction. The start and stop
 * callbacks move the counter. Only a real change stores the new state and notifies listeners
 * through the inherited advertiser, always with performance mode 0.
 */
package com.brabevel.core.management

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * Follows whether the app has a started activity: state 2 while it has (foreground), 3 while it
 * has none (background).
 */
internal class AppStateManagerImpl(private val nativeRef: CppSharedPtr, context: Context) :
    PTRAdvertiserImpl<AppStateManager.Listener>(), AppStateManager, Application.ActivityLifecycleCallbacks {

    /**
     * Going from one activity to another starts the new one before stopping the old one, so the
     * count runs 1 to 2 to 1 with no state change.
     */
    private var startedActivities = 0

    @Volatile
    private var state = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        .let { if (it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 2 else 3 }

    /**
     * Registers on the Application so that every activity is counted; a context whose
     * applicationContext is not an Application fails the cast.
     */
    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun getAppState(): Int = state

    private fun changeState(newState: Int) {
        if (state == newState) return
        state = newState
        advertise { it.onAppStateManagerChangeState(newState, 0) }
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) changeState(2)
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0) changeState(3)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
