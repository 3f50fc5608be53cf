/*
 * Exercises GenericWebViewActivity, the app's web view screen. Each test has NavigationService
 * open a web action from a FindCareActivity host, then drives the page's WebViewClient,
 * WebChromeClient and download listener through Robolectric shadows, standing in for WebView. The
 * checks cover the address loaded, links that exit to login, the dialer or another action, the SSL
 * error page, downloads, and the file chooser with and without permissions. No test signs in, so
 * stop only closes the servers.
 */
package com.zennorel.mobile

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebView
import com.zennorel.mobile.activities.FindCareActivity
import com.zennorel.mobile.activities.GenericWebViewActivity
import com.zennorel.mobile.activities.LoginActivity
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.services.NavigationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The in-app browser, opened by the web actions through NavigationService. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZennoRelApplication::class)
class GenericWebViewTest {
    private lateinit var session: AppSession
    /**
     * A getter returning the application's shadow, used to read started activities and to grant
     * permissions.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        session = AppSession()
        loadConfig(session)
    }

    @After
    fun stop() {
        session.stop()
    }

    /**
     * navigate starts the screen by intent; follow builds it once the app has asked for it.
     */
    private fun open(action: BaseActionEnum): GenericWebViewActivity {
        NavigationService.navigate(Robolectric.buildActivity(FindCareActivity::class.java).setup().get(), action)
        return AppSession.follow(GenericWebViewActivity::class.java)
    }

    private val GenericWebViewActivity.web: WebView get() = findViewById(R.id.generic_web_view)

    /**
     * Calls the client as WebView would for a clicked link; true means the app handled the link
     * itself.
     */
    private fun GenericWebViewActivity.follow(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)

    @Test
    fun aWebActionOpensItsPage() {
        // Pages are served from the app server with ?mobile=1 appended.
        assertEquals(session.app.url() + "/pages/privacy?mobile=1", shadowOf(open(WebActions.PrivacyPolicy).web).lastLoadedUrl)
    }

    @Test
    fun aBlacklistedPageOrAnInvalidPageExitsToTheLogin() {
        val page = open(WebActions.ForgotPassword)
        // Help pages under login are allowed, so the page stays open.
        page.follow(session.app.url() + "/pages/help/login")
        assertTrue(!page.isFinishing)
        page.follow(session.app.url() + "/pages/login")
        // The looper's clock is moved 600 ms so the delayed exit to login runs.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(page.isFinishing)
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component?.className)

        val expired = open(WebActions.Signup)
        // An expired page ends the screen as soon as it finishes loading, with no link followed.
        shadowOf(expired.web).webViewClient.onPageFinished(expired.web, session.app.url() + "/pages/expired")
        assertTrue(expired.isFinishing)
    }

    @Test
    fun aPhoneLinkDialsAndExitOrDeepLinksGoToNavigation() {
        val page = open(WebActions.FrequentlyAskedQuestions)
        // A tel: link is handled by starting the dialer.
        assertTrue(page.follow("tel:5550100"))
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)

        // A link recognized as an app action opens its page in a new web view screen.
        assertTrue(page.follow("https://exit.avaamo.com/findadoctor"))
        assertEquals(session.app.url() + "/pages/find-a-doctor?mobile=1", shadowOf(AppSession.follow(GenericWebViewActivity::class.java).web).lastLoadedUrl)

        // signed out, an Epic link asks to sign in first
        assertTrue(page.follow("epichttp://messages"))
        // Runs the posted work that shows the dialog.
        ShadowLooper.idleMainLooper()
        assertEquals(page.getString(R.string.verify_login_prompt), dialogMessage())
    }

    @Test
    fun anSslErrorShowsTheErrorPageOnlyForTheAppsHosts() {
        val page = open(WebActions.TermsAndConditions)
        val client = shadowOf(page.web).webViewClient
        // Counts cancel calls; both errors below must cancel the load.
        var cancelled = 0
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled++
            }
        }
        // Any certificate will do here; only the error's url decides the outcome.
        val certificate = SslCertificate("a", "b", "c", "d")
        // For a host outside the app's, the load is cancelled and the page stays as it was.
        client.onReceivedSslError(page.web, handler, SslError(SslError.SSL_UNTRUSTED, certificate, "https://elsewhere.example/"))
        assertEquals(session.app.url() + "/pages/terms?mobile=1", shadowOf(page.web).lastLoadedUrl)
        // For a host the app uses, the load is cancelled and the bundled error page is loaded.
        client.onReceivedSslError(page.web, handler, SslError(SslError.SSL_EXPIRED, certificate, "https://www.provider.example/"))
        assertEquals("file:///android_res/raw/simple_error.html", shadowOf(page.web).lastLoadedUrl)
        assertEquals(2, cancelled)
    }

    @Test
    fun aDownloadGoesToTheDownloadManager() {
        val page = open(WebActions.GuestBillPay)
        val url = session.app.url() + "/images/login.png"
        // The file name comes from the Content-Disposition header.
        shadowOf(page.web).downloadListener.onDownloadStart(url, "agent", "attachment; filename=bill.png", "image/png", 10)
        val downloads = shadowOf(page.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals(url, shadowOf(downloads.getRequest(0)).uri.toString())
        // Saved under a zennorel folder with that file name.
        assertTrue(shadowOf(downloads.getRequest(0)).destination.path!!.endsWith("zennorel/bill.png"))
    }

    @Test
    fun theFileChooserHandsThePickedFileToThePage() {
        val page = open(WebActions.GuestEstimates)
        // With both permissions granted, the chooser opens at once.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        var picked: Array<Uri>? = null
        // The picked files reach the page through this callback.
        shadowOf(page.web).webChromeClient.onShowFileChooser(page.web, ValueCallback { picked = it }, null)
        val chooser = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Nothing is handed over until the chooser returns.
        assertNull(picked)
        val file = Uri.parse("content://files.example/estimate.txt")
        // A single picked file arrives as the result's data.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked!!.toList())
    }

    @Test
    fun theFileChooserOpensWhenTheOldStoragePermissionIsDenied() {
        val page = open(WebActions.GuestEstimates)
        // No permissions are granted here, so the screen asks for them first.
        shadowOf(page.web).webChromeClient.onShowFileChooser(page.web, ValueCallback { }, null)
        // Even when both are denied, the chooser still opens.
        page.onRequestPermissionsResult(GenericWebViewActivity.FILECHOOSER_PERMISSIONS_RESULTCODE,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).nextStartedActivityForResult.intent.action)
    }
}
