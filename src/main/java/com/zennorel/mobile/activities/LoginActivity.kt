/*
 * Drives the sign-in screen. onCreate resets session state, picks the server environment and its
 * branding, restores saved credentials into the form, sizes and loads the header image, and wires
 * the buttons and switches. Password, passcode and fingerprint sign-ins all go through EpicService
 * with the shared loginListener, and the screens they launch report back to onActivityResult. That
 * method stops the stopwatch started at each attempt, stores or clears remembered credentials,
 * logs the outcome and either moves on or calls showLoginError. The reprompt container is disabled
 * while a secondary sign-in is in flight and is re-enabled by each path that ends it.
 */
package com.zennorel.mobile.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Debug
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zennorel.mobile.BuildConfig
import com.zennorel.mobile.R
import com.zennorel.mobile.ZennoRelApplication
import com.zennorel.mobile.enums.AppActions
import com.zennorel.mobile.enums.ApplicationVersionState
import com.zennorel.mobile.enums.EpicEnvironmentOverrideOptions
import com.zennorel.mobile.enums.WebActions
import com.zennorel.mobile.extensions.containsIc
import com.zennorel.mobile.extensions.height
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.ExitActionHelper
import com.zennorel.mobile.helpers.HtmlHelper
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.Stopwatch
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.services.ChatbotService
import com.zennorel.mobile.services.ConfigService
import com.zennorel.mobile.services.EpicEnvironmentOverrideService
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.KeystoreService
import com.zennorel.mobile.services.NavigationService
import com.zennorel.mobile.services.UtilityService
import com.zennorel.mobile.services.WhatsNewService
import com.zennorel.mobile.services.XamarinAuth.AccountStore
import com.zennorel.mobile.viewModels.UserViewModel

import epic.mychart.android.library.api.authentication.WPAPIAuthentication
import epic.mychart.android.library.api.user.WPAPIUserManager

class LoginActivity : UCHActivity() {

    /**
     * Created in onCreate before any use. It reads the saved override server, which decides the
     * environment and the branding options applied below.
     */
    private lateinit var epicEnvironmentOverrideService: EpicEnvironmentOverrideService
    /**
     * Started at each sign-in attempt (password, passcode or fingerprint) and stopped in
     * onActivityResult. Its elapsed time is logged as LoginMs.
     */
    val loginStopwatch = Stopwatch()
    /**
     * Set only by the sign-in button and never cleared in this class. In logLoginDetails it takes
     * precedence over passcode and fingerprint when the LoginMethod is chosen.
     */
    private var isPasswordLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The portrait_only resource boolean locks the screen to portrait; otherwise the system
        // picks the orientation.
        requestedOrientation = if (resources.getBoolean(R.bool.portrait_only)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_login)

        // This is the default image URL. A saved override server's LoginImageURL option may
        // replace it, so it is a var that the height callback reads later.
        var login_image_url = ConfigurationInfo.loginImageUrl()

        // Each time the screen is created, this clears user state and the logging-out flag, then
        // tells ChatbotService that the auth state changed.
        UserViewModel.reset()
        ZennoRelApplication.instance.isLoggingOut = false
        ChatbotService.authChange()

        epicEnvironmentOverrideService = EpicEnvironmentOverrideService()

        // When a saved override server has a non-empty name, its URL becomes the environment and
        // config is fetched with true. A saved server with an empty name leaves the environment
        // alone and fetches no config here.
        if (epicEnvironmentOverrideService.checkIfSavedWebServerExists()) {
            val webServer = epicEnvironmentOverrideService.getSavedWebServer()
            if (!webServer.name.isNullOrEmpty()) {
                EpicService.setEpicEnvironment(webServer.url)
                ConfigService.fetchConfigEntries(true)
                // Options are matched by key. Loginbgcolor is parsed as a color for the scroll
                // view background, and a non-empty LoginImageURL replaces the default image URL.
                webServer.ArrayOfOptions?.options?.let { options ->
                    options.forEach { option ->
                        if (option.key == EpicEnvironmentOverrideOptions.Loginbgcolor.value) {
                            findViewById<ScrollView>(R.id.login_root_scrollview).setBackgroundColor(Color.parseColor(option.value))
                        }
                        if (option.key == EpicEnvironmentOverrideOptions.LoginImageURL.value) {
                            if (option.value.isNotEmpty()) {
                                login_image_url = option.value
                            }
                        }
                    }
                }
            }
        } else {
            EpicService.setEpicEnvironment("")
            ConfigService.fetchConfigEntries(true)
        }

        // Alternative login turns off keep-me-logged-in, so any stored password flag is cleared
        // before checkUserStore reads it back.
        if (UserViewModel.alternativeLoginEnabled) {
            clearKmli()
        }

        // This runs before the switch listeners are attached further down. Checking the restored
        // switches here therefore does not trigger the listeners' writes to the keystore.
        checkUserStore()

        // The environment is logged only when a debugger is attached or the build type passes
        // containsIc with "debug".
        if (Debug.isDebuggerConnected() || BuildConfig.BUILD_TYPE.containsIc("debug")) {
            val currentEpicEnvironment = EpicService.getEpicEnvironment()

            LogHelper.debug("Current Epic Environment = $currentEpicEnvironment")
        }


        // The image is sized once the root height is known: full width and half the height. For
        // example, a 1921 px root gives a 960 px image by integer division.
        findViewById<FrameLayout>(R.id.root_layout).height { height ->
            findViewById<ImageView>(R.id.login_image).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height / 2))

            // Login Background Imaging
            if (!TextUtils.isEmpty(login_image_url)) {

                // max-age=0 asks for revalidation, while max-stale=86400 allows a stale copy up to
                // one day old.
                val freshGlideUrl = GlideUrl(login_image_url, LazyHeaders.Builder()
                        .addHeader("Cache-Control", "max-stale=" + 86400 + ",max-age=0").build())
                // Glide's own disk and memory caches are skipped, so every launch goes through the
                // network layer with these headers.
                val freshRequest = Glide.with(this)
                        .load(freshGlideUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .listener(object : RequestListener<Drawable> {
                            // Logs the failure with the exception when Glide provides one, and
                            // otherwise as an App.Exception event. Returning false lets Glide go
                            // on to the error request.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                if (e != null) {
                                    val properties = hashMapOf("Error" to "Unable to load login image")
                                    LogHelper.errorWithProperties(e, properties)
                                } else {
                                    val properties = hashMapOf("Error" to "Unable to load login image")
                                    LogHelper.eventWithProperties("App.Exception", "LoginActivity.onCreate", properties)
                                }

                                return false
                            }

                            // Returning false lets Glide put the drawable into the target as
                            // usual.
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                return false
                            }
                        })

                // Same URL, but max-stale is 31536000 seconds (365 days). It is tried only if the
                // one-day request fails.
                val backupGlideUrl = GlideUrl(login_image_url, LazyHeaders.Builder()
                        .addHeader("Cache-Control", "max-stale=" + 31536000 + ",max-age=0").build())
                val backupRequest = Glide.with(this)
                        .load(backupGlideUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)

                // Fallback order is the fresh request, then the backup request, then the bundled
                // login_image drawable.
                freshRequest
                        .error(backupRequest.error(Glide.with(this).load(R.drawable.login_image)))
                        .into(findViewById(R.id.login_image))
            } else {
                // With no image URL, config entries are fetched with the default argument instead.
                ConfigService.fetchConfigEntries()
            }
        }

        // Each link logs "<action>.clicked" before NavigationService opens the matching web
        // action.
        findViewById<TextView>(R.id.forgot_username_button).setOnClickListener {
            LogHelper.event(WebActions.ForgotUsername.toString() + ".clicked")
            NavigationService.navigate(this, WebActions.ForgotUsername)
        }

        findViewById<TextView>(R.id.forgot_password_button).setOnClickListener {
            LogHelper.event(WebActions.ForgotPassword.toString() + ".clicked")
            NavigationService.navigate(this, WebActions.ForgotPassword)
        }

        findViewById<TextView>(R.id.sign_up_button).setOnClickListener {
            LogHelper.event(WebActions.Signup.toString() + ".clicked")
            NavigationService.navigate(this, WebActions.Signup)
        }

        // Guest mode goes straight to MainActivity and finishes this screen, so Back does not
        // return here.
        findViewById<TextView>(R.id.continue_as_guest_button).setOnClickListener {
            LogHelper.event(AppActions.ContinueAsGuest.toString() + ".clicked")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // Turning Remember Me off stores an empty username with RememberMe false and also clears
        // keep-me-logged-in. This matches the kmli listener below, which forces Remember Me on.
        findViewById<Switch>(R.id.remember_me_switch).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                var props = hashMapOf("Username" to "", "RememberMe" to false.toString())
                KeystoreService.put("", Constants.ids.rememberMeDataKey, props)

                clearKmli()
            }
        }

        // Keep Me Logged In depends on Remember Me, so checking it checks that switch too.
        // Unchecking it wipes the stored password and flag.
        findViewById<Switch>(R.id.kmli_switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<Switch>(R.id.remember_me_switch).isChecked = true
            } else {
                var props = hashMapOf("Password" to "", "KeepMeLoggedIn" to false.toString())
                KeystoreService.put("", Constants.ids.keepMeLoggedInDataKey, props)
            }
        }

        findViewById<TextView>(R.id.sign_in_button).setOnClickListener {
            // Both fields are trimmed before the emptiness check, so input made only of whitespace
            // counts as missing.
            val username = findViewById<EditText>(R.id.username_edit).text.trim().toString()
            val password = findViewById<EditText>(R.id.password_edit).text.trim().toString()

            if (username.isEmpty() || password.isEmpty()) {
                AlertDialog.Builder(this)
                        .setTitle(HtmlHelper.fromHtml(getString(R.string.required_missing)))
                        .setMessage(R.string.missing_fields_message)
                        .setPositiveButton(R.string.ok, null)
                        .show()
            } else {
                // A valid attempt shows the logging-in dialog, marks the method as password,
                // starts the login with loginListener and starts timing. The result comes back
                // through onActivityResult.
                uchDialog.show(R.string.logging_in, 0L)
                isPasswordLogin = true
                EpicService.doLogin(username, password, loginListener)
                loginStopwatch.start()
            }
        }

        // Sets which reprompt controls are visible, then shows the passcode prompt at once if
        // passcode login is enabled. Fingerprint is tried from onResume instead.
        checkToShowAlternativeLoginButton()
        checkForPasscodeLogin()

        var sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A leftover custom server preference is read and then removed with a synchronous commit,
        // so the default server is used. Its URL is logged.
        if (sharedPrefs.contains("wp_preference_custom_server")) {
            // check if they are currently on a custom epic web server
            var customserverurl = sharedPrefs.getString("wp_preference_custom_server", "") ?: ""

            // reset to the default epic web server
            sharedPrefs.edit().remove("wp_preference_custom_server").commit()

            var properties = hashMapOf("customServerUrl" to customserverurl)
            LogHelper.eventWithProperties("Login.HasCustomServer", "LoginActivity.onCreate", properties)
        }
    }

    /**
     * Fills the form from stored credentials, trying the keystore first and the account store
     * second. Each source returns after filling the form. An exception in the keystore step is
     * logged and lets the account store be tried.
     */
    private fun checkUserStore() {

        // check keystore for username & password
        try {
            // Finding data here means this is not a new install. The account store path below
            // marks the install as new.
            val json = KeystoreService.get("", Constants.ids.rememberMeDataKey)
            if (json.isNotEmpty()) {

                UserViewModel.setNewInstall(false)

                val back = json
                // The stored text is parsed as a map's toString form. For example,
                // "{Username=jdoe, RememberMe=true}" loses its braces and splits on commas into
                // "Username=jdoe" and " RememberMe=true". Each pair then splits on "=" and is
                // trimmed into the map.
                val pairs = back.replace("{", "").replace("}", "").split(",")
                val map = pairs.associate { pair -> pair.split("=").let { it[0].trim() to it[1].trim() } }
                findViewById<EditText>(R.id.username_edit).append(map["Username"].toString())


                // toBoolean is true only for "true", so an empty or "false" entry leaves the
                // switch off.
                findViewById<Switch>(R.id.remember_me_switch).isChecked = map["RememberMe"].toString().toBoolean()

                // check if password stored in keystore
                val kmliJson = KeystoreService.get("", Constants.ids.keepMeLoggedInDataKey)
                // The password entry is parsed the same way. It is read only after a
                // remembered-username entry was found.
                if (kmliJson.isNotEmpty()) {
                    val kmjLback = kmliJson
                    val kmliPairs = kmjLback.replace("{", "").replace("}", "").split(",")
                    val kmliMap = kmliPairs.associate { kmliPair -> kmliPair.split("=").let { it[0].trim() to it[1].trim() } }
                    findViewById<Switch>(R.id.kmli_switch).isChecked = kmliMap["KeepMeLoggedIn"].toString().toBoolean()
                    findViewById<EditText>(R.id.password_edit).append(kmliMap["Password"].orEmpty())
                }

                return
            }
        } catch (ex: Exception) {
            LogHelper.error(ex)
        }

        // check the account store for username & password
        try {
            // Reached when the keystore is empty or fails to parse. The install is marked new
            // before the account store is tried.
            UserViewModel.setNewInstall(true)
            val applicationContext: Context = ZennoRelApplication.instance.applicationContext
            val accountStore = AccountStore(applicationContext)
            if (accountStore.passwordFileExists) {
                val accounts = accountStore.FindAccountsForService(Constants.ids.serviceProvider)
                // Only the account whose username is "CurrentUser" is used. Without it, every
                // lookup hits an empty map, so the text fields get empty strings and the switches
                // end up off.
                val properties = accounts.firstOrNull { it.username == "CurrentUser" }?.properties ?: hashMapOf()

                findViewById<EditText>(R.id.username_edit).append(properties["Username"].orEmpty())
                findViewById<Switch>(R.id.remember_me_switch).isChecked = properties["RememberMe"].toString().toBoolean()
                findViewById<EditText>(R.id.password_edit).append(properties["Password"].orEmpty())
                findViewById<Switch>(R.id.kmli_switch).isChecked = properties["AutoLogin"].toString().toBoolean()

                return
            }
        } catch (ex: Exception) {
            LogHelper.error(ex)
        }
    }

    /**
     * Called from the reprompt tap. Passcode wins, because checkForFingerprintLogin does nothing
     * when passcode login is enabled.
     */
    private fun checkForSecondaryLogin() {
        checkForPasscodeLogin()
        checkForFingerprintLogin()
    }

    private fun checkForPasscodeLogin() {
        if (EpicService.isPasscodeLoginEnabled()) {
            promptForPasscode(getString(R.string.passcode_dialog_title))
        }
    }

    /**
     * Fingerprint login runs only when passcode login is off. It is called on every onResume,
     * including right after onCreate.
     */
    private fun checkForFingerprintLogin() {
        if (!EpicService.isPasscodeLoginEnabled() && EpicService.isBiometricAuthenticationEnabled()) {
            loginStopwatch.start()
            EpicService.doLoginWithFingerprint(loginListener)
            uchDialog.show(R.string.logging_in, 0L)
        }
    }

    /**
     * With alternative login, the Remember Me and keep-me-logged-in controls are hidden and the
     * reprompt container shows a keypad or fingerprint hint. Otherwise the switches are shown and
     * the container is hidden.
     */
    private fun checkToShowAlternativeLoginButton() {
        // 'Remember Me'
        if (UserViewModel.alternativeLoginEnabled) {
            if (findViewById<TextView>(R.id.remember_me_label) != null) findViewById<TextView>(R.id.remember_me_label).visibility = View.GONE
            findViewById<Switch>(R.id.remember_me_switch).visibility = View.GONE

            if (findViewById<TextView>(R.id.kmli_label) != null) findViewById<TextView>(R.id.kmli_label).visibility = View.GONE
            findViewById<Switch>(R.id.kmli_switch).visibility = View.GONE

            findViewById<LinearLayout>(R.id.reprompt_container).visibility = View.VISIBLE
            if (EpicService.isPasscodeLoginEnabled()) {
                findViewById<ImageView>(R.id.reprompt_image).setImageResource(R.drawable.white_keypad)
                findViewById<TextView>(R.id.reprompt_label).text = getString(R.string.passcode_reprompt)
            } else if (EpicService.isBiometricAuthenticationEnabled()) {
                findViewById<ImageView>(R.id.reprompt_image).setImageResource(R.drawable.white_fingerprint)
                findViewById<TextView>(R.id.reprompt_label).text = getString(R.string.fingerprint_reprompt)
            }

            // This method runs again from showLoginError, so the click listener is attached only
            // once.
            if (!findViewById<LinearLayout>(R.id.reprompt_container).hasOnClickListeners()) {
                findViewById<LinearLayout>(R.id.reprompt_container).setOnClickListener {
                    // The container disables itself until the attempt ends. The passcode dialog's
                    // dismissal, showLoginError, a fingerprint cancel and onResume each re-enable
                    // it.
                    findViewById<LinearLayout>(R.id.reprompt_container).isEnabled = false
                    if (EpicService.isPasscodeLoginEnabled()) {
                        LogHelper.event("LoginReprompt.Passcode")
                    } else if (EpicService.isBiometricAuthenticationEnabled()) {
                        LogHelper.event("LoginReprompt.TouchID")
                    }
                    checkForSecondaryLogin()
                }
            }
        } else {
            if (findViewById<TextView>(R.id.remember_me_label) != null) findViewById<TextView>(R.id.remember_me_label).visibility = View.VISIBLE
            findViewById<Switch>(R.id.remember_me_switch).visibility = View.VISIBLE

            if (findViewById<TextView>(R.id.kmli_label) != null) findViewById<TextView>(R.id.kmli_label).visibility = View.VISIBLE
            findViewById<Switch>(R.id.kmli_switch).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.reprompt_container).visibility = View.GONE
        }
    }

    /**
     * Called from onCreate before the switch listeners exist and from the Remember Me listener.
     * When it runs after the listeners are set up, unchecking the switch also fires the kmli
     * listener, which writes the same empty values.
     */
    private fun clearKmli() {
        // clear kmli on login views
        findViewById<Switch>(R.id.kmli_switch).isChecked = false

        // clear storage field
        var props = hashMapOf("Password" to "", "KeepMeLoggedIn" to false.toString())
        KeystoreService.put("", Constants.ids.keepMeLoggedInDataKey, props)
    }

    /**
     * Builds a numeric, password-style input dialog. The title also carries the error text when
     * re-prompting after a wrong passcode.
     */
    private fun promptForPasscode(title: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(title)

        val input = EditText(alertDialogBuilder.context)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Confirming starts timing, shows the logging-in dialog and sends the entered digits with
        // loginListener. An empty entry is sent as it is.
        alertDialogBuilder.setPositiveButton(R.string.login_upper_case) { dialog, _ ->
            loginStopwatch.start()
            dialog.dismiss()
            val passcode = input.text.toString()
            uchDialog.show(R.string.logging_in, 0L)
            EpicService.doLoginWithPasscode(passcode, loginListener)
        }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setView(input)
        // Any dismissal, whether confirm or cancel, re-enables the reprompt container.
        alertDialog.setOnDismissListener { findViewById<LinearLayout>(R.id.reprompt_container).isEnabled = true }
        alertDialog.show()
    }

    /**
     * Dismisses the progress dialog, refreshes the reprompt controls and re-enables them, then
     * picks a message based on the result.
     */
    private fun showLoginError(loginResult: WPAPIAuthentication.WPLoginResult) {
        uchDialog.dismiss()
        checkToShowAlternativeLoginButton()
        findViewById<LinearLayout>(R.id.reprompt_container).isEnabled = true

        // A wrong passcode reopens the passcode prompt with the error message as its title,
        // instead of showing an alert.
        if (loginResult == WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE) {
            promptForPasscode(loginResult.getErrorMessage(this))
        } else if (loginResult == WPAPIAuthentication.WPLoginResult.MAX_ATTEMPTS_EXCEEDED_CAN_RESET_PASSWORD) {
            // Too many failed passwords shows the fixed message plus the configured phone message,
            // and OK opens Forgot Password.
            val loginErrorMessageWithLoginErrorPhoneNumber = getString(R.string.max_incorrect_passwords) + "\n\n" + ConfigurationInfo.loginErrorPhoneNumberMessage()
            AlertDialog.Builder(this)
                    .setMessage(loginErrorMessageWithLoginErrorPhoneNumber)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        NavigationService.navigate(this, WebActions.ForgotPassword)
                    }
                    .show()
        } else {
            // An empty message from the result falls back to login_error. A non-empty phone
            // message is appended after a blank line.
            var loginErrorMessage = loginResult.getErrorMessage(this)
            if (loginErrorMessage.isEmpty()) {
                loginErrorMessage = getString(R.string.login_error)
            }

            if (ConfigurationInfo.loginErrorPhoneNumberMessage().isNotEmpty() && loginResult != WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_WRONG_PASSCODE) {
                loginErrorMessage += "\n\n" + ConfigurationInfo.loginErrorPhoneNumberMessage()
            }

            AlertDialog.Builder(this)
                    .setMessage(loginErrorMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show()
        }
    }

    /**
     * Logs the username, only the password's length, both switch states and the elapsed time. The
     * method is password if isPasswordLogin is set, otherwise passcode or fingerprint depending on
     * which is enabled, and it is absent if neither is. Failures add EpicLoginResult, and
     * exceptions are logged rather than thrown.
     */
    private fun logLoginDetails(isSuccess: Boolean, errorMessage: String) {
        try {
            val properties = hashMapOf(
                    "Username" to findViewById<EditText>(R.id.username_edit).text.toString(),
                    "PasswordLength" to findViewById<EditText>(R.id.password_edit).text.toString().length.toString(),
                    "KeepMeLoggedIn" to (findViewById<Switch>(R.id.kmli_switch).isChecked).toString(),
                    "RememberMe" to (findViewById<Switch>(R.id.remember_me_switch).isChecked).toString(),
                    "LoginMs" to loginStopwatch.elapsed().toString())
            if (isPasswordLogin) {
                properties += "LoginMethod" to "password"
            } else if (EpicService.isPasscodeLoginEnabled()) {
                properties += "LoginMethod" to "passcode"
            } else if (EpicService.isBiometricAuthenticationEnabled()) {
                properties += "LoginMethod" to "touch id"
            }

            var eventCode: String
            if (isSuccess) {
                eventCode = "Login.DetailsSuccess"
            } else {
                eventCode = "Login.DetailsFailure"
                properties += "EpicLoginResult" to errorMessage
            }
            LogHelper.eventWithProperties(eventCode, "LoginActivity.logLoginDetails", properties)
        } catch (ex: Exception) {
            LogHelper.error(ex)
        }
    }

    /**
     * Gives EpicService this activity as context and host. getFragment returns null and
     * startActivityForResult launches from the activity, so results arrive in onActivityResult
     * below.
     */
    private val loginListener = object : WPAPIAuthentication.IWPOnLoginListener {
        override fun getContext(): Context {
            return this@LoginActivity
        }

        override fun getFragmentActivity(): FragmentActivity {
            return this@LoginActivity
        }

        override fun startActivityForResult(intent: Intent?, requestCode: Int) {
            // Counts the screens the login flow opens. Any count above zero skips WhatsNewActivity
            // after success.
            UserViewModel.numLoginPopups += 1
            this@LoginActivity.startActivityForResult(intent, requestCode)
        }

        override fun getFragment(): Fragment? {
            return null
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            this@LoginActivity.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only the login and fingerprint request codes are handled. success stays null for limited
     * authentication and for a continuing login, so nothing is logged. A true or false value leads
     * to logLoginDetails, with the result's error message on failure.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginStopwatch.stop()
        if (requestCode == Constants.codes.loginRequestCode || requestCode == Constants.codes.fingerPrintLoginRequestCode) {
            var success: Boolean? = null
            var errorMessage = ""
            val loginResult = WPAPIAuthentication.getLoginResult(data)
            // The in-flight login task is cleared before the result is acted on.
            EpicService.loginTask = null

            if (resultCode == Activity.RESULT_OK) {
                // Limited authentication keeps the user on this screen, clears the password field
                // and saves no credentials.
                if (EpicService.authenticationStatus == WPAPIUserManager.AuthenticationStatus.LIMITED_AUTHENTICATION) {
                    uchDialog.dismiss()
                    findViewById<EditText>(R.id.password_edit).setText(null as CharSequence?)
                } else {
                    success = true

                    val username = findViewById<EditText>(R.id.username_edit).text.trim().toString()
                    val password = findViewById<EditText>(R.id.password_edit).text.toString().trim()

                    // The trimmed credentials are kept on UserViewModel for the session, whether
                    // or not they are saved.
                    UserViewModel.username = username
                    UserViewModel.password = password


                    // don't save login info if alternative login is enabled
                    if (!UserViewModel.alternativeLoginEnabled) {

                        // remember me storage handling

                        // remember username
                        var rememberMeprops = hashMapOf("Username" to if (findViewById<Switch>(R.id.remember_me_switch).isChecked) findViewById<EditText>(R.id.username_edit).text.toString().trim() else "", "RememberMe" to (if (findViewById<Switch>(R.id.remember_me_switch).isChecked) true.toString() else ""))
                        // When Remember Me is off, both Username and RememberMe are stored as
                        // empty strings. checkUserStore reads these back as a blank name and an
                        // unchecked switch.
                        KeystoreService.put("", Constants.ids.rememberMeDataKey, rememberMeprops)

                        // keep me logged in storage handling

                        // remember password
                        var kmliProps = hashMapOf("Password" to if (findViewById<Switch>(R.id.kmli_switch).isChecked) findViewById<EditText>(R.id.password_edit).text.toString().trim() else "", "KeepMeLoggedIn" to (if (findViewById<Switch>(R.id.kmli_switch).isChecked) true.toString() else ""))
                        // The password follows the same pattern: it is stored only while Keep Me
                        // Logged In is checked, and otherwise both entries are empty.
                        KeystoreService.put("", Constants.ids.keepMeLoggedInDataKey, kmliProps)
                    }

                    ChatbotService.authChange()
                    uchDialog.dismiss()

                    // WhatsNewActivity is shown only when new features are flagged and the flow
                    // opened no extra screens. For example, a numLoginPopups of 1 goes to
                    // MainActivity.
                    startActivity(Intent(this, if (WhatsNewService.displayNewFeatures && UserViewModel.numLoginPopups == 0) WhatsNewActivity::class.java else MainActivity::class.java))
                    finish()
                }
            } else if (resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
                // An ongoing flow returns this code. success stays null, so nothing is logged and
                // the logging-in dialog stays up.
                LogHelper.debug("LoginActivity: Ongoing")
            } else if (requestCode == Constants.codes.fingerPrintLoginRequestCode && (loginResult == WPAPIAuthentication.WPLoginResult.USER_CANCELED || loginResult == WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_BIOMETRIC_FAILED)) {
                success = false
                findViewById<LinearLayout>(R.id.reprompt_container).isEnabled = true
                uchDialog.dismiss()
            } else if (loginResult == WPAPIAuthentication.WPLoginResult.SERVER_ERROR) {
                // Server errors count as failures and are logged at once. The connectivity check
                // then decides asynchronously between the error alert and the no-connection hard
                // stop.
                success = false
                UtilityService.hasInternetConnection().subscribe { hasInternet ->
                    if (hasInternet) {
                        LogHelper.event("Connection.NoEpicLogin")
                        showLoginError(loginResult)
                    } else {
                        ConfigService.currentVersionState = ApplicationVersionState.NotConnected
                        // The hard stop is started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK drops the existing back stack.
                        val intent = Intent(ZennoRelApplication.instance.applicationContext, HardstopActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        ZennoRelApplication.instance.startActivity(intent)
                        finish()
                    }
                }
            } else {
                success = false
                showLoginError(loginResult)
            }

            if (success != null) {
                if (!success) {
                    errorMessage = loginResult.getErrorMessage(this)
                }

                logLoginDetails(success, errorMessage)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on first display and on every return, so fingerprint login is offered whenever the
        // screen resumes. ExitActionHelper then handles any deep link.
        checkForFingerprintLogin()

        ExitActionHelper.handleDeepLink(this)
        // Re-enables the reprompt in case an attempt left it disabled while the screen was hidden.
        findViewById<LinearLayout>(R.id.reprompt_container).isEnabled = true
    }
}
