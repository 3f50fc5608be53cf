package com.zennorel.mobile

import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.activities.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's start: the splash screen reads the config and routes on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class StartTest {
    private lateinit var session: AppSession

    @Before
    fun start() {
        session = AppSession()
    }

    @After
    fun stop() {
        session.stop()
    }

    @Test
    fun signedOutTheStartOpensTheLogin() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        AppSession.follow(LoginActivity::class.java)
    }
}
