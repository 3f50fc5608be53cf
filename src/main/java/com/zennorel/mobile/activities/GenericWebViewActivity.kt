/*
 * Shows a configured web page in a WebView, using the WebActionProperties passed in the launch
 * intent. onCreate reads those properties, wires up back, close and download handling and sets the
 * cookie policy, then calls loadURL. loadURL installs a WebViewClient that sends every navigation
 * through handleUrl (dialer, in-app actions, URL filters, external apps) and a WebChromeClient
 * that opens a file chooser for page uploads. The chooser result comes back through
 * onActivityResult to attachmentPathCallback, which is answered once and then cleared. Permission
 * results come back through onRequestPermissionsResult, which replays the stored download or
 * reopens the chooser.
 */
package com.zennorel.mobile.activities

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.view.OneShotPreDrawListener

import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.BaseActionEnum
import com.zennorel.mobile.enums.UrlFilterType
import com.zennorel.mobile.extensions.containsIc
import com.zennorel.mobile.extensions.hasElementIc
import com.zennorel.mobile.extensions.isUchDomainUrl
import com.zennorel.mobile.extensions.parseUrl
import com.zennorel.mobile.extensions.ParsedUrl
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.ImageAttachment
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.models.ActionWithParams
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.models.WebActionProperties
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.viewModels.UserViewModel
import com.zennorel.mobile.views.UCHWebView

import epic.mychart.android.library.api.webview.WPAPIWebViewManager

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class GenericWebViewActivity : UCHActivity() {
    private lateinit var _webView: WebView
    /**
     * Holds the WebView's pending upload request from onShowFileChooser until onActivityResult or
     * the denied branch of showFileChooser answers it and sets it back to null.
     */
    private var attachmentPathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Width of the title view, measured before its text is set; onPageFinished compares the
     * measured title text against it to decide whether the padding view fits.
     */
    var initalTitleWidth = 0
    /**
     * Activity that resolves a plain http link to the configured host. handleUrl compares each
     * link's resolved handler with it to tell whether the link would only open in a browser, so it
     * can stay in this WebView.
     */
    private var defaultWebIntent: ComponentName? = null
    private var _imageAttachment: ImageAttachment? = null
    /**
     * Assigning this property deletes the previous attachment first, so each new or null value
     * discards the old file.
     */
    private var imageAttachment: ImageAttachment?
        get() = _imageAttachment
        set(value) {
            _imageAttachment?.delete()
            _imageAttachment = value
        }
    /**
     * Temporary copy of a picked PDF, deleted in onStop.
     */
    private var _tempAttachmentFile: File? = null
    /**
     * Set false by onPageStarted and true by onPageFinished. While false, onLoadResource keeps the
     * wait overlay visible, so resources loaded after the page finishes do not bring it back.
     */
    private var isRedirected = false
    /**
     * Becomes true the first time a URL matches the TriggeredWhitelist filter list and stays true
     * for the life of the activity.
     */
    private var triggeredVariable = false
    lateinit var webActionProperties: WebActionProperties
    /**
     * Stores the latest download so it can run after onRequestPermissionsResult grants write
     * access.
     */
    var _downloadFile: (() -> Unit)? = null

    companion object {
        /**
         * Request codes are distinct, so onActivityResult and onRequestPermissionsResult can tell
         * which flow returned.
         */
        const val FILECHOOSER_PERMISSIONS_RESULTCODE = 8002
        const val FILECHOOSER_RESULTCODE = 8001
        const val WRITE_ACCESS_PERMISSIONS_RESULTCODE = 8003
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_generic_web_view)
        // The cast throws if the extra is missing, so this activity cannot start without
        // WebActionProperties.
        webActionProperties = this.intent?.extras?.get(Constants.extras.webActionProperties) as WebActionProperties
        val title = webActionProperties.title
        findViewById<TextView>(R.id.generic_title).apply {
            // Runs before the first draw, so the width is taken while the title is still empty,
            // and only then is the configured title set.
            OneShotPreDrawListener.add(this) {
                initalTitleWidth = this.width
                findViewById<TextView>(R.id.generic_title).text = title ?: ""
            }
        }
        _webView = findViewById(R.id.generic_web_view)

        // The system back gesture and the toolbar back button both go through backClicked.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backClicked()
            }
        })

        findViewById<LinearLayout>(R.id.generic_back_button_holder).setOnClickListener { backClicked() }
        _webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            _downloadFile = { downloadFile(url, userAgent, contentDisposition, mimetype) }
            // Below Android Q, saving to the public Downloads folder needs WRITE_EXTERNAL_STORAGE.
            // Without it, the permission is requested and the stored closure runs from
            // onRequestPermissionsResult. Otherwise the download starts at once.
            if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_ACCESS_PERMISSIONS_RESULTCODE)
            } else {
                _downloadFile?.invoke()
            }
        }
        findViewById<TextView>(R.id.close_button).setOnClickListener{
            finish()
        }
        // Resolves a plain http link for the host, which identifies the activity that would open
        // ordinary web links.
        defaultWebIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://${Constants.urls.uchHost}")).resolveActivity(packageManager)

        // The empty listener makes the wait overlay take all taps, so the page underneath cannot
        // be touched while it loads.
        findViewById<RelativeLayout>(R.id.wait_layout).setOnClickListener { }
        (findViewById<RelativeLayout>(R.id.wait_layout)).visibility = View.VISIBLE
        val cookieManager = CookieManager.getInstance()

        // Cookies are refused while the find-doctor start URL loads, and onPageFinished accepts
        // them again. CookieManager is process-wide, so this affects every WebView in the app.
        if (webActionProperties.startUrl == ConfigurationInfo.findDoctorUrl()) {
            cookieManager.setAcceptCookie(false)
        } else {
            cookieManager.setAcceptCookie(true)
        }
        loadURL()
    }
    fun downloadFile(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?) {
        var filename = ""
        try {
            // The name comes from the Content-Disposition header, the URL and the mime type. If
            // anything below throws, the log still shows the name, or an empty one if this call
            // failed.
            filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
            // The WebView's cookies and user agent are sent with the request, so the server sees
            // the same session as the page.
            val request = DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimetype)
                .addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                .addRequestHeader("User-Agent", userAgent)
                .setDescription(getString(R.string.downloading_file))
                .setTitle("$filename  (ZennoRel)")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zennorel/$filename")
            // The file is saved under a subfolder of the public Downloads directory, and a
            // notification shows when it finishes.
            @Suppress("DEPRECATION")
            request.allowScanningByMediaScanner()
            val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(request)
            Toast.makeText(this, getString(R.string.downloading_file), Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            // Any failure here, such as an unparsable URL or unavailable storage, is logged with
            // the page context and shown as a toast instead of crashing.
            LogHelper.errorWithProperties(
                e, hashMapOf(
                    "url" to url,
                    "filename" to filename,
                    "pageUrl" to (webActionProperties.startUrl ?: ""),
                    "pageTitle" to (webActionProperties.title ?: "")
                )
            )
            Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_LONG).show()
        }
    }
    private fun backClicked() {
        // Steps back through WebView history only when allowBack is set and history exists; in
        // every other case the activity closes.
        when {
            webActionProperties.allowBack -> when {
                _webView.canGoBack() -> _webView.goBack()
                else -> finish()
            }
            else -> finish()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.generic_web_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.generic_web_view).onResume()
    }

    override fun onStop() {
        super.onStop()
        // Removes the attachment files made for uploads once the activity stops.
        imageAttachment?.delete()
        _tempAttachmentFile?.delete()
    }

    override fun onDestroy() {
        super.onDestroy()
        // In isUrlForMode, the jump-token launch lock in WPAPIWebViewManager is ended when the
        // activity is destroyed.
        if (webActionProperties.isUrlForMode) {
            WPAPIWebViewManager.endJumpTokenLaunchLock()
        }

    }

    private fun loadURL() {
        val webView: WebView = findViewById(R.id.generic_web_view)
        val startUrl: String? = webActionProperties.startUrl

        // A missing or empty start URL is logged and the activity finishes.
        if (startUrl.isNullOrEmpty()) {
            LogHelper.error(Exception("No URL was provided."))
            this.finish()
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        // Both shouldOverrideUrlLoading overloads go through handleUrl. Returning true means the
        // app handled the URL and the WebView does not load it.
        val webViewClient = object : UCHWebView() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(view, url, false)
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // Credentials are supplied only when the feature flag is on and the host is in the
                // list, compared ignoring case. They come from a stored Base64 value, decoded and
                // split on ":" into user and password. In any other case the handler is not
                // called.
                if (Constants.featureFlags.enableBasicAuthentication && Constants.urls.basicAuthDomains.hasElementIc(host ?: "")) {
                    val userId = Base64.decode(Constants.ids.basicAuthId, Base64.DEFAULT).toString(Charsets.UTF_8).split(":")
                    handler?.proceed(userId[0], userId[1])
                }
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, webResourceRequest: WebResourceRequest): Boolean {
                // Requests that are not for the main frame count as popups.
                val isPopup = !webResourceRequest.isForMainFrame
                val url: String = webResourceRequest.url.toString()

                return handleUrl(view, url, isPopup)
            }

            // Checks run in order: tel: links open the dialer, recognised app-action URLs go to
            // NavigationService, and everything else goes through the URL filters and then an
            // ACTION_VIEW intent. It returns false only when no app resolves the link, or when
            // adding the mobile flag leaves the URL unchanged; false lets the WebView load the URL
            // itself.
            fun handleUrl(view: WebView, url: String, isPopup: Boolean): Boolean {
                LogHelper.debug(url)

                return when {
                    url.startsWith("tel:") -> {
                        val telIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        startActivity(telIntent)
                        true
                    }

                    else -> {
                        val actionParams = ActionWithParams(url)
                        if (actionParams.isValid) {
                            if (actionParams.action == AppActions.ReAuthenticate) {
                                // Before a ReAuthenticate action, a restart message is shown for
                                // 2000 ms.
                                uchDialog.show(getString(R.string.chatbot_restarting), 2000)
                            }
                            val properties = hashMapOf(
                                "From" to webActionProperties.title.toString()
                            )
                            LogHelper.eventWithProperties("exit.${actionParams}", "GenericWebViewActivity.handleUrl", properties)
                            NavigationService.navigate(this@GenericWebViewActivity, actionParams)
                            true
                        } else {
                            // When the filters reject a URL, the method still returns true, so the
                            // load is dropped. The filter methods have already navigated away and
                            // finished.
                            if (checkUrlFilters(url)) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                                // Sub-frame requests to non-ZennoRel URLs are treated as popups and handed to another app
                                val mayBePopup = !url.isUchDomainUrl() && isPopup

                                // If no app can handle the link, returning false lets the WebView
                                // try to load it.
                                val resolved = intent.resolveActivity(packageManager) ?: return false

                                when {
                                    // Non-popup links that would only go to the browser stay in
                                    // the WebView with the mobile flag added. If the flagged URL
                                    // equals the original (the flag is already there), returning
                                    // false loads it as requested. Otherwise the original load is
                                    // cancelled and the flagged URL is loaded instead.
                                    !mayBePopup && resolved == defaultWebIntent -> {
                                        val mobileUrl = url.parseUrl()?.addMobileFlag().toString()

                                        when {
                                            mobileUrl == url -> return false

                                            else -> view.loadUrl(mobileUrl)
                                        }
                                    }
                                    else -> startActivity(intent)
                                }
                            }

                            true
                        }
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Resets for each navigation, so the overlay can show again for the new page.
                isRedirected = false
            }

            override fun onLoadResource(view: WebView?, url: String?){
                // onLoadResource runs for every subresource, which keeps the overlay up until
                // onPageFinished sets isRedirected.
                if(!isRedirected){
                    (findViewById<RelativeLayout>(R.id.wait_layout)).visibility = View.VISIBLE
                }
                // With no configured title, the page's own title is shown.
                if (webActionProperties.title == null) {
                    findViewById<TextView>(R.id.generic_title).text = webView.title
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    isRedirected = true
                    (findViewById<RelativeLayout>(R.id.wait_layout)).visibility = View.GONE
                    ConfigurationInfo.epicHomePage()
                    if (webActionProperties.title == null) {
                        findViewById<TextView>(R.id.generic_title).text = webView.title
                    }
                    // A URL matching the invalid-page pattern (compared in lower case) sends the
                    // user to the exit action, which defaults to ClosePage. Any action other than
                    // ClosePage finishes this activity before navigating.
                    val regex = ConfigurationInfo.invalidPageRegex()
                    if (url != null && regex != null && regex.containsMatchIn(url.lowercase(Locale.getDefault()))) {
                        LogHelper.event("EpicHomePage.Redirect")
                        val exitAction: BaseActionEnum = webActionProperties.exitAction ?: AppActions.ClosePage
                        if (exitAction != AppActions.ClosePage) {
                            this@GenericWebViewActivity.finish()
                        }
                        NavigationService.navigate(this@GenericWebViewActivity, exitAction)
                    } else if (webView.canGoBack() && webActionProperties.allowBack && webActionProperties.addCloseButton) {
                        findViewById<TextView>(R.id.close_button).visibility = View.VISIBLE
                        findViewById<View>(R.id.padding_view).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.close_button).visibility = View.GONE
                        // The padding view is hidden when the title text measures wider than the
                        // initial width. For example, text measuring 300 px against an initial
                        // width of 240 gives GONE, so the title gets the space.
                        findViewById<View>(R.id.padding_view).visibility =
                            if (findViewById<TextView>(R.id.generic_title).paint.measureText(findViewById<TextView>(R.id.generic_title).text.toString())
                                > initalTitleWidth
                            ) View.GONE else View.VISIBLE
                    }

                    // The first finished find-doctor page turns cookies back on after onCreate
                    // turned them off.
                    if (webActionProperties.startUrl == ConfigurationInfo.findDoctorUrl()) {
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                    }

                } catch (ex: Exception) {
                    // Any failure while updating the UI after a page loads is logged instead of
                    // crashing the activity.
                    LogHelper.error(ex)
                }
            }
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true commits this activity to answering the callback later, through
                // onActivityResult or with an empty array.
                attachmentPathCallback = filePathCallback
                // Storage and camera permissions are needed before the chooser is shown
                if (checkFileChooserPermissions()) {
                    showFileChooser()
                } else {
                    ActivityCompat.requestPermissions(
                        this@GenericWebViewActivity,
                        fileChooserPermissions(),
                        FILECHOOSER_PERMISSIONS_RESULTCODE
                    )
                }
                return true
            }
        }

        // The start URL is loaded with the mobile flag added.
        val parsedUrl: ParsedUrl? = startUrl?.parseUrl()?.addMobileFlag()
        val url = parsedUrl.toString()

        // The token is fetched asynchronously and the page loads inside the callback with a Bearer
        // Authorization header; a null token gives an empty bearer value.
        if (webActionProperties.aesTokenEnabled) {
            UserViewModel.getEpicToken { token ->
                webView.loadUrl(url, mapOf("Authorization" to "Bearer ${token ?: ""}"))
            }
        } else {
            webView.loadUrl(url)
        }
    }

    /**
     * True lets handleUrl go on. False means the filter has already navigated to the exit action
     * and finished. Without a filter type, every URL is allowed.
     */
    fun checkUrlFilters(url: String): Boolean {
        return when (webActionProperties.urlFilterType) {
            UrlFilterType.BlackList -> allowBasedOnBlackList(url)
            UrlFilterType.TriggeredWhitelist -> allowBasedOnTriggeredWhiteList(url)
            UrlFilterType.Whitelist -> allowBasedOnWhiteList(url)
            else -> true
        }
    }

    private fun allowBasedOnBlackList(url: String): Boolean {
        val blacklistBypass = ConfigurationInfo.blacklistBypass()
        if (url.isNotEmpty()) {
            // Bypass entries come first: any match, ignoring case, allows the URL even if it is
            // also blacklisted.
            for (i in blacklistBypass) {
                if (url.containsIc(i)) {
                    return true
                }
            }

            // Any blacklist substring match, ignoring case, exits. For example, the entry "logout"
            // matches ".../Logout?x", which navigates to exitAction and closes the page.
            webActionProperties.urlFilterList?.forEach {
                if (url.containsIc(it)) {
                    val exitAction: BaseActionEnum? = webActionProperties.exitAction
                    NavigationService.navigate(this, exitAction!!)
                    finish()
                    return false
                }
            }
        }
        return true
    }

    private fun allowBasedOnTriggeredWhiteList(url: String): Boolean {
        if (url.isNotEmpty()) {
            // Until the trigger is set, every URL is allowed. After that, a URL matching no entry
            // exits. With a null list, none() gives null, which is not true, so the URL is
            // allowed.
            if (triggeredVariable) {
                if (webActionProperties.urlFilterList?.none { url.containsIc(it) } == true) {
                    val exitAction: BaseActionEnum? = webActionProperties.exitAction
                    NavigationService.navigate(this, exitAction!!)
                    finish()
                    return false
                }
            } else {
                // The first matching URL sets the trigger but is itself allowed.
                webActionProperties.urlFilterList?.forEach {
                    if (url.containsIc(it)) {
                        triggeredVariable = true
                    }
                }
            }
        }
        return true
    }

    private fun allowBasedOnWhiteList(url: String): Boolean {
        // Whitelist filtering is not implemented; every URL is allowed
        return true
    }

    /**
     * Both storage and camera access must be granted before the chooser is shown without a prompt.
     */
    private fun fileChooserPermissions() = mutableListOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ).apply {
        add(Manifest.permission.CAMERA)
    }.toTypedArray()

    fun checkFileChooserPermissions() = fileChooserPermissions().all {
        ActivityCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    fun showFileChooser() {
        val context: Context = this

        // From Android Q on, the chooser always opens. Below Q it needs write access; without it,
        // the upload is answered with an empty array so the page's file input is not left waiting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val fileChooserIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE)

            // Given mime types, the picker accepts any type and is limited by EXTRA_MIME_TYPES;
            // without them, only images are offered.
            webActionProperties.fileChooserMimeTypes?.let {
                fileChooserIntent.type = "*/*"
                fileChooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, it)
            } ?: run {
                fileChooserIntent.type = "image/*"
            }

            val intentList = mutableListOf<Intent>()
            Intent.createChooser(fileChooserIntent, getString(R.string.choose_image_source)).apply {
                // A camera option is added only when camera access is granted. A new
                // ImageAttachment supplies the output Uri and is stored in imageAttachment, which
                // deletes any earlier attachment.
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val imageAttachment = ImageAttachment(context)
                    intentList.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                        putExtra(MediaStore.EXTRA_OUTPUT, imageAttachment.getUri(context))
                    })
                    putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        intentList.toTypedArray<Intent>()
                    )
                    this@GenericWebViewActivity.imageAttachment = imageAttachment
                }
            }.also {
                // The result comes back to onActivityResult under FILECHOOSER_RESULTCODE.
                startActivityForResult(it, FILECHOOSER_RESULTCODE)
            }
        } else {
            attachmentPathCallback?.onReceiveValue(arrayOf())
            attachmentPathCallback = null
        }

    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        LogHelper.debug("onActivityResult webview")
        if (requestCode == FILECHOOSER_RESULTCODE) {
            var fileUri: Uri? = null
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // Picked images become an ImageAttachment, PDFs are copied to a temporary file,
                // and other types pass through unchanged. A camera capture usually returns no
                // data, so the imageAttachment set in showFileChooser is the one used.
                intent.data?.let {
                    contentResolver.getType(it).let { mimeType ->
                        when {
                            mimeType != null && mimeType.startsWith("image/") ->
                                imageAttachment = ImageAttachment(it)

                            mimeType == "application/pdf" -> {
                                imageAttachment = null
                                // The PDF is copied into the app's external files directory so the
                                // WebView receives a file Uri; the copy is kept in
                                // _tempAttachmentFile for deletion in onStop.
                                contentResolver.openInputStream(it)?.let { inputStream ->
                                    fileUri = File
                                        .createTempFile(
                                            "pdf_attachment",
                                            ".pdf",
                                            File(getExternalFilesDir(null), "mycharttemp")
                                        ).apply {
                                            deleteOnExit()
                                            inputStream.copyTo(FileOutputStream(this))
                                            _tempAttachmentFile = this
                                        }.let { Uri.fromFile(it) }
                                }
                            }

                            else -> {
                                imageAttachment = null
                                fileUri = it
                            }
                        }
                    }

                }
            } else if (resultCode != Activity.RESULT_OK) {
                // A result other than OK drops the pending attachment, so a cancelled camera shot
                // is not uploaded.
                imageAttachment = null
                LogHelper.eventWithProperties(
                    "GenericWebViewActivity.Attachment.Error",
                    "GenericWebViewActivity.onActivityResult()",
                    hashMapOf("description" to "Image picker intent returned invalid result code")
                )
            }

            // Any image, picked or captured, is replaced by its recompressed version, and the
            // setter deletes the previous one.
            fileUri = imageAttachment?.let {
                imageAttachment = it.recompress(this, 25)
                // Falls back to the earlier Uri if recompression fails
                imageAttachment?.getUri(this) ?: fileUri
            } ?: fileUri

            fileUri?.let {
                val uris = arrayOf(it)
                attachmentPathCallback
                    ?.onReceiveValue(uris)
                LogHelper.event("GenericWebViewActivity.Attachment.Success")
            } ?: run {
                // With no Uri, the upload is answered with an empty array. The error dialog shows
                // for 3000 ms only when the user did not cancel.
                attachmentPathCallback?.onReceiveValue(arrayOf())
                if (resultCode != Activity.RESULT_CANCELED) {
                    LogHelper.eventWithProperties(
                        "GenericWebViewActivity.Attachment.Error",
                        "GenericWebViewActivity.onActivityResult()",
                        hashMapOf(
                            "description" to "Unable to attach file",
                            "intent" to intent.toString(),
                            "imageAttachmentIsNull" to (imageAttachment == null).toString(),
                            "outputUri" to fileUri.toString()
                        )
                    )
                    uchDialog.show(
                        R.string.webview_attachment_error,
                        3000
                    )
                }
            }

            // Cleared so a later result cannot reach a callback that has already been answered.
            attachmentPathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The stored download runs only when write access was granted. File-chooser results reopen
        // the chooser whatever the outcome, and showFileChooser handles the denied case.
        if (requestCode == WRITE_ACCESS_PERMISSIONS_RESULTCODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            _downloadFile?.invoke()
        } else if (requestCode == FILECHOOSER_PERMISSIONS_RESULTCODE) {
            showFileChooser()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
