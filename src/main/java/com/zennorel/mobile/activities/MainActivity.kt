/*
 * Drives the home screen: a horizontal quick-nav strip, a right-side drawer menu run by
 * MenuHelper, a news web view, an optional sliver web view and an optional chatbot banner. Most
 * updates arrive through LiveData: the person observer refreshes the name, menus, badges, security
 * list and sliver whenever the selected patient changes, while the chatbot observers swap the
 * banner image and text. isLoggedIn records that the person observer has already handled a
 * non-null person, so later firings count as patient switches and onResume can spot a lost login.
 * UCHMainWebView routes both URL-loading callbacks into one handleUrl with a redirect flag.
 */
package com.zennorel.mobile.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.zennorel.mobile.R
import com.zennorel.mobile.enums.AnnouncementStatus
import com.zennorel.mobile.helpers.ConfigurationInfo
import com.zennorel.mobile.helpers.LogHelper
import com.zennorel.mobile.helpers.MenuHelper
import com.zennorel.mobile.helpers.UserDefaults
import com.zennorel.mobile.models.Constants
import com.zennorel.mobile.services.BadgeService
import com.zennorel.mobile.services.ChatbotService
import com.zennorel.mobile.services.EpicSecurityService
import com.zennorel.mobile.services.EpicService
import com.zennorel.mobile.services.GeofenceService
import com.zennorel.mobile.viewModels.UserViewModel
import com.zennorel.mobile.views.UCHWebView
import epic.mychart.android.library.api.shared.IWPPerson
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : UCHActivity() {

    // Obtained through ViewModelProviders in onCreate; several methods build fresh UserViewModel()
    // instances instead, while this field supplies login state, patient lists and the person
    // LiveData.
    lateinit var userViewModel: UserViewModel
    // Looked up in onCreate; the proxy popup's dismiss listener hides it again.
    private lateinit var background_dimmer: View
    // False until the person observer handles its first non-null person; afterwards it gates badge
    // and sliver updates and makes onResume return to SplashActivity if the view model reports no
    // login.
    private var isLoggedIn = false
    private var isRedirected: Boolean = false
    // Created in onCreate before any drawer callback, hamburger tap or person update can reach it.
    private lateinit var menuHelper: MenuHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A resource flag picks portrait lock or free rotation, so resource qualifiers can choose
        // per device.
        requestedOrientation =
            if (resources.getBoolean(R.bool.portrait_only)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        setContentView(R.layout.activity_main)

        //load the userviewmodel
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        val horizontal_recycler_view =
            findViewById<RecyclerView>(R.id.horizontal_recycler_view).apply {
                this.layoutManager = LinearLayoutManager(
                    this@MainActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            }
        val expandable_menu = findViewById<ExpandableListView>(R.id.expandable_menu)
        val hamburger_icon_badge = findViewById<TextView>(R.id.hamburger_icon_badge)
        menuHelper =
            MenuHelper(this, expandable_menu, hamburger_icon_badge, horizontal_recycler_view)

        // Scrolls to the last quick-nav item, e.g. position 4 for an adapter of 5 items.
        horizontal_recycler_view.scrollToPosition(menuHelper.quickNavAdapter.itemCount - 1)

        // OnCreateRunnable runs on the strip 2000 ms later, after the scroll above has been
        // posted.
        horizontal_recycler_view.postDelayed(
            OnCreateRunnable(horizontal_recycler_view),
            2000
        )

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The toggle is kept for its drawer callbacks; its built-in indicator is disabled below,
        // and the custom hamburger view opens the drawer instead.
        val toggle = object : ActionBarDrawerToggle(
            this,
            drawer_layout,
            toolbar,
            R.string.menu_open,
            R.string.menu_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                // Triggered once the drawer closes
                menuHelper.closeAllGroups()

                super.onDrawerClosed(drawerView)
            }
        }
        toggle.isDrawerIndicatorEnabled = false
        drawer_layout.addDrawerListener(toggle)
        // Aligns the toggle with the drawer's current open or closed state.
        toggle.syncState()

        hamburger.setOnClickListener(hamburgerClickListener)

        // Tapping the badge behaves the same as tapping the hamburger icon.
        hamburger_icon_badge.setOnClickListener(hamburgerClickListener)

        // Shown only for two or more patients; INVISIBLE keeps its space in the layout.
        patient_name_arrow.visibility =
        if (userViewModel.patientList.size > 1) View.VISIBLE
        else View.INVISIBLE

        patient_name_button.setOnClickListener {
            // The drawer is closed first so the proxy popup is not covered by it.
            if (userViewModel.hasProxies) {
                drawer_layout.closeDrawer(Gravity.END)
                openProxyOptions()
            }
        }

        // Sets up the sliver before the person observer, whose callback may refresh and relayout
        // it.
        initSliver()

        // The name falls back from nickname to name to an empty string when the person or both
        // fields are null.
        userViewModel.person.observe(this, Observer<IWPPerson> { person ->
            setPatientName(person?.nickname ?: person?.name ?: "")

            menuHelper.closeAllGroups()

            if (drawer_layout.isDrawerOpen(Gravity.END))
                drawer_layout.closeDrawer(Gravity.END)

            if (userViewModel.isPrimary && ChatbotService.announcementStatus == AnnouncementStatus.Disabled) {
                ChatbotService.updateRequired = true
            }

            // Everything below runs only for a non-null person.
            person?.let {
                menuHelper.updateMenus()
                EpicService.checkForAppointmentArrival()
                ChatbotService.updatePrioritizedAnnouncement()

                val liveDataBadges = BadgeService.liveDataBadges.value
                // On the first pass isLoggedIn is still false, so badges are applied here only on
                // later patient switches.
                if (isLoggedIn && liveDataBadges != null)
                    menuHelper.updateMenuBadges(liveDataBadges)
                // Both calls pass !isLoggedIn, i.e. true on the first pass and false afterwards,
                // and read patientList from a new UserViewModel instance.
                EpicSecurityService.getSecurityList(UserViewModel().patientList, !isLoggedIn)
                BadgeService.refreshBadgeCounts(UserViewModel().patientList, !isLoggedIn)

                // The sliver is refreshed here only on patient switches; onResume covers the first
                // load.
                if (isSliverEnabled() && isLoggedIn) {
                    refreshSliver()
                    updateSliverLayout()
                }
                UserViewModel.setPatientDemographics()
                // Set last so every check above still sees the first-pass state.
                isLoggedIn = true
            }

        })

        // Pushing the current Epic person feeds the person observer above; the !! requires a
        // logged-in view model to hold currentEpicPerson.
        if (userViewModel.isLoggedIn) {
            UserViewModel.setCurrentPerson(userViewModel.currentEpicPerson!!, this)
        }

        // Observers and the click handler are registered only when the chatbot is shown; otherwise
        // the banner is removed from the layout.
        if (ChatbotService.displayChatbot) {
            ChatbotService.announcementStatus_LiveData
                .observe(this, Observer<AnnouncementStatus> { status ->
                    chatbotStatusChanged(status)
                })

            ChatbotService.announcementPrompt_LiveData
                .observe(this, Observer<String> { prompt ->
                    chatbotPromptChanged(prompt)
                })

            chatbotView.setOnClickListener {
                LogHelper.event("Chatbot.clicked")
                ChatbotService.launchFullScreenChatbot(this)
            }

            // Applies the current status and prompt directly as well as through the observers.
            chatbotStatusChanged(ChatbotService.announcementStatus)
            chatbotPromptChanged(ChatbotService.announcementPrompt)
        } else {
            chatbotView.visibility = View.GONE
        }

        background_dimmer = findViewById(R.id.background_dimmer)
        initNewsClient()
        wait_layout.setOnClickListener(WaitLayoutClickListener)
        wait_layout.visibility = View.VISIBLE

        // View.setOnScrollChangeListener needs API 23, hence the check above LOLLIPOP_MR1 (22).
        // Any horizontal offset is reset to x = 0 while the vertical position is kept, so the news
        // page only scrolls vertically.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            news_view.setOnScrollChangeListener { _: View, scrollX: Int, scrollY: Int, _: Int, _: Int ->
                if (scrollX != 0)
                    news_view.scrollTo(0, scrollY)
            }
        }

        // Runs last, once the view model and views are ready.
        showLoginFeaturesAnnouncement()
    }

    private fun updateGeofences() {
        // Registration happens only when geofences are configured, a user is logged in and
        // loadGeofenceList reports success in its callback.
        if (!ConfigurationInfo.displayGeofences())
            return

        if (UserViewModel().isLoggedIn)
            GeofenceService.loadGeofenceList { loaded ->
                if (loaded)
                    GeofenceService.registerGeofences(this)
            }

    }

    private fun chatbotPromptChanged(prompt: String) {
        val chatbotLabel = findViewById<TextView>(R.id.chatbotLabel)
        chatbotLabel.text = prompt
    }

    private fun chatbotStatusChanged(status: AnnouncementStatus) {

        // Error, Loading and Ready each load a GIF from their own configured URL, skipping disk
        // and memory caches and sending a Cache-Control header against stale copies, so the
        // animation is fetched fresh every time; other statuses leave the image as it is.
        when (status) {
            AnnouncementStatus.Error -> {
                val url = GlideUrl(
                    ConfigurationInfo.liviErrorImageUrl(),
                    LazyHeaders.Builder().addHeader("Cache-Control", "max-stale=0,max-age=0")
                        .build()
                )
                Glide.with(this).asGif().load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(chatbotImage)
            }
            AnnouncementStatus.Loading -> {
                val url = GlideUrl(
                    ConfigurationInfo.liviLoadingImageUrl(),
                    LazyHeaders.Builder().addHeader("Cache-Control", "max-stale=0,max-age=0")
                        .build()
                )
                Glide.with(this).asGif().load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(chatbotImage)
            }
            AnnouncementStatus.Ready -> {
                val url = GlideUrl(
                    ConfigurationInfo.liviReadyImageUrl(),
                    LazyHeaders.Builder().addHeader("Cache-Control", "max-stale=0,max-age=0")
                        .build()
                )
                Glide.with(this).asGif().load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(chatbotImage)
            }
            else ->
            {}
        }
        // The banner is hidden only for Disabled, and the spinner shows only while Loading.
        chatbotView.visibility =
            if (status == AnnouncementStatus.Disabled) View.GONE
            else View.VISIBLE

        chatbotSpinner.visibility =
            if (status == AnnouncementStatus.Loading) View.VISIBLE
            else View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Blanking the page stops the news content while paused; onResume reloads the blog URL
        // through refreshHome.
        news_view.loadUrl("about:blank")
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {

        super.onResume()

        // Any dialog left open from before is dismissed on return.
        uchDialog.dismiss()


        // Logged in earlier in this activity but not anymore: the patient is cleared and
        // SplashActivity starts in a new task that replaces the back stack.
        if (isLoggedIn && !userViewModel.isLoggedIn) {

            UserViewModel.clearCurrentPatient(this)
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent,null)
            finish()
        }

        refreshHome()
        if (isSliverEnabled())
            refreshSliver()

        updateGeofences()
    }

    // Authenticated and guest users each have their own configuration flag for the sliver.
    fun isSliverEnabled() : Boolean = if (UserViewModel().isLoggedIn) ConfigurationInfo.displayHomePageSliverAuthenticated() else ConfigurationInfo.displayHomePageSliverGuest()

    private fun refreshHome() {
        news_view.loadUrl(ConfigurationInfo.blogHttpsUrl())
    }

    // Authenticated: waits for an Epic token in a callback, then loads the authenticated URL with
    // a Bearer Authorization header. Guest: the URL arrives through a callback and loads with no
    // extra header.
    private fun refreshSliver() {
        if (UserViewModel().isLoggedIn) {
            val url = UserViewModel().getSliverUrlAuthenticated()
            UserViewModel.getEpicToken { token ->
                val headers = mapOf(Pair("Authorization", "Bearer ${token ?: ""}"))
                sliver_view.loadUrl(url, headers)
            }
        } else
            UserViewModel().getSliverUrlGuest {
                sliver_view.loadUrl(it)
            }
    }

    private fun initNewsClient() {

        // JavaScript is on and caching is off, so each refreshHome fetches current content.
        news_view.settings.javaScriptEnabled = true

        news_view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        news_view.webViewClient = NewsWebViewClient(this)
    }

    private fun initSliver() {
        // The security observer and web client are installed only if the sliver is enabled at
        // creation; the layout update below still runs, so a disabled sliver starts hidden.
        if (isSliverEnabled()) {
            EpicSecurityService.epicSecurityList.observe(
                this,
                Observer<ArrayList<EpicSecurityService.EpicSecurityList>> { list ->
                    updateSliverLayout()
                })
            sliver_view.webViewClient = SliverWebViewClient(this)
        }
        updateSliverLayout()
    }

    private fun updateSliverLayout() {
        // Visible only when the sliver is enabled and checkSliverSecurity passes.
        sliver_view.visibility =
            if (!isSliverEnabled() || !UserViewModel().checkSliverSecurity())
                View.GONE
            else View.VISIBLE
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(Gravity.END))
            drawer_layout.closeDrawer(Gravity.END)
        else {
            super.onBackPressed()
        }
    }

    // Shared base for the home web view clients; subclasses decide in handleUrl whether a URL is
    // taken over.
    abstract inner class UCHMainWebView : UCHWebView() {

        /**
         * One-shot flag: the legacy callback reads it and resets it to true, so a subclass can set
         * it false to mark only the next URL as not a redirect.
         */
        protected var compatibleIsRedirect = true

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val isRedirect = compatibleIsRedirect
            compatibleIsRedirect = true
            // Below API 24 (N) the legacy callback goes to handleUrl; from N on the request-based
            // overload below is used and this one defers to the superclass.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && url != null) handleUrl(
                url,
                isRedirect
            )
            else super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // isRedirect exists only from API 24, so older versions treat any navigation without a
            // user gesture as a redirect.
            val isRedirect =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) !request.hasGesture() else request.isRedirect
            val url = request.url.toString()
            return handleUrl(url, isRedirect)
        }

        protected abstract fun handleUrl(url: String, isRedirect: Boolean): Boolean
    }

    private fun showLoginFeaturesAnnouncement() {
        val loginFeaturesAnnouncementKey: String? = UserDefaults.getString(
            Constants.ids.loginFeaturesAnnouncementKey
        )
        val alternativeLoginEnabled =
            UserViewModel.alternativeLoginEnabled
        val workflowDisabled =
            loginFeaturesAnnouncementKey != null
        // True only when alternative login is off, no announcement key is stored and the feature
        // flag is on; e.g. false, null and true give true.
        val launchLoginFeaturesActivity: Boolean = (!alternativeLoginEnabled
                && !workflowDisabled
                && Constants.featureFlags.enableLoginFeaturesAnnouncement)

        // The popup counter limits the announcement to one launch while it stays at zero.
        if (launchLoginFeaturesActivity
            && userViewModel.isLoggedIn
            && UserViewModel.getNumLoginPopups() == 0
        ) {
            UserViewModel.setNumLoginPopups(UserViewModel.getNumLoginPopups() + 1)

            val intent = Intent(this, LoginFeaturesActivity::class.java)
            intent.putExtra("username", UserViewModel.getUsername())
            intent.putExtra("password", UserViewModel.getPassword())
            startActivity(intent)
        }
        // Runs on every path, after the intent has already copied the password.
        UserViewModel.setPassword(null)
    }

    private fun setPatientName(patientName: String) {
        val patient_name = findViewById<TextView>(R.id.patient_name_text)
        patient_name.text = patientName
    }

    private val hamburgerClickListener = View.OnClickListener {
        if (drawer_layout.isDrawerOpen(Gravity.END)) {
            drawer_layout.closeDrawer(Gravity.END)
        } else {
            // Update menus in case anything has changed
            menuHelper.updateMenus()
            drawer_layout.openDrawer(Gravity.END)
        }
    }

    private fun openProxyOptions() {

        val popupList = ListPopupWindow(this)

        // The popup is built only for two or more persons; each row map holds the display name
        // under NAME and the person under PATIENT.
        if (userViewModel.personList.size > 1) {
            val data = userViewModel.personList.map { person ->
                hashMapOf(
                    "NAME" to person.name,
                    "PATIENT" to person
                )
            }

            val fromMapKey = arrayOf("NAME")
            val textViewResourceId = intArrayOf(R.id.proxy_text)

            popupList.apply {
                isModal = true
                anchorView = findViewById(R.id.toolbar)
                // Width is 60% of the screen, e.g. 1080 px gives 648 px.
                width = (Resources.getSystem().displayMetrics.widthPixels * 0.6).toInt()
                // Over ten entries the height is capped at ten 44 dp rows: at density 2.75 a row
                // is 121 px, so 1210 px.
                if (data.size > 10) {
                    height =
                        (Resources.getSystem().displayMetrics.density * 44).toInt() * 10
                }
                setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.SubmenuBackground1
                        )
                    )
                )
                setAdapter(
                    ProxyAdapter(
                        data, this@MainActivity, data, R.layout.proxy_entry,
                        fromMapKey, textViewResourceId,
                        this@MainActivity
                    )
                )
                setOnItemClickListener(ProxyItemClickListener(popupList, data, this@MainActivity))
                // Dismissing the popup in any way hides the background dimmer.
                setOnDismissListener(PopupWindow.OnDismissListener {
                    background_dimmer.visibility = View.GONE
                })
                show()
            }
        }
    }
}
