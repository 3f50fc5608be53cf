/*
 * Runs the login screen as a pager with one login page per server, and can add more servers picked
 * from a phonebook dialog grouped by country. Username-and-password logins and token logins hand
 * an OrganizationLogin to LoginHelper. The outcome comes back as local broadcasts, which
 * loginReceiver routes to onLoginEvent. That method shows or hides the loading dialog, shows
 * errors, or finishes with RESULT_OK. The pages call back into the public methods here to change
 * the header, the switch button, the overflow menu, accessibility and dialogs. In
 * organization-selection mode, picking a server only returns its org id.
 */
package epic.mychart.android.library.prelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The login screen that pages through the servers the user chose (a web or native login form
 * each, LoginViewHandler), and lets them pick another from the phonebook. Started with
 * EXTRA_AUTO_START_ORG_SELECTION it only picks an organization and returns its id.
 */
public class LoginActivity extends MyChartActivity implements TextWatcher {
    /**
     * Each method carries a fixed int so the choice can be stored as a number and read back later.
     */
    public enum SecondaryLoginMethod {
        NONE(0), PASSCODE(1), BIOMETRIC(2);

        private final int value;

        SecondaryLoginMethod(int value) {
            this.value = value;
        }

        public int getIntValue() {
            return value;
        }

        /**
         * Any stored number that matches no constant, for example 5, falls back to NONE. As a
         * result, shouldShowPasswordLogin shows the password form again.
         */
        public static SecondaryLoginMethod toSecondaryLoginMethod(int value) {
            for (SecondaryLoginMethod method : values()) {
                if (method.value == value) {
                    return method;
                }
            }
            return NONE;
        }
    }

    /**
     * These extras keys are written by putLoginExtras and read back in onCreate. Both sides must
     * use the same strings.
     */
    private static final String EXTRA_INDEX = "LoginActivity#index";
    private static final String EXTRA_SERVERS = "LoginActivity#servers";
    private static final int MENU_SETTINGS = 1;

    View headerView;
    private ViewPager pager;
    private LoginPagerAdapter adapter;
    private ArrayList<WebServer> webServers;
    private Button switchButton;
    private boolean restoringSession;
    private boolean passwordLoginVisible = true;
    private boolean overflowMenuVisible = true;
    private boolean onboardingShown;
    private String pendingUrl;
    /**
     * Receives LoginHelper's login events for as long as the activity lives. It is registered in
     * onCreate and unregistered in onDestroy, so no events reach a destroyed activity.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginEvent(intent);
        }
    };

    public static Intent makeIntent(Context context, int selectedIndex, ArrayList<WebServer> servers) {
        return putLoginExtras(new Intent(context, LoginActivity.class), selectedIndex, servers);
    }

    /**
     * Lets a caller that builds its own Intent add the same extras that makeIntent adds.
     */
    public static Intent putLoginExtras(Intent intent, int selectedIndex, ArrayList<WebServer> servers) {
        return intent.putExtra(EXTRA_INDEX, selectedIndex).putParcelableArrayListExtra(EXTRA_SERVERS, servers);
    }

    /** The web login reached a page that ends the web session. */
    public static boolean isExitPage(WebView webView) {
        // A page with no URL becomes "" and never counts as an exit page. The URL is lower-cased
        // with a fixed locale, so ".../Home/Logout" still matches "/home/logout".
        String url = webView.getUrl() == null ? "" : webView.getUrl().toLowerCase(Locale.US);
        return url.contains("/bye.asp") || url.contains("/logout.ashx") || url.contains("/home/logout");
    }

    @Override
    protected boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_login);
        headerView = findViewById(R.id.wp_login_header);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.wp_login_actionbar);
            switchButton = actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button);
            switchButton.setOnClickListener(v -> showOrganizationSwitcher());
            // Branded apps hide the switch button. The button object still exists, so the enable
            // and onboarding calls further down still reach it.
            switchButton.setVisibility(MyChartManager.isBrandedApp() ? View.GONE : View.VISIBLE);
        }
        ArrayList<WebServer> servers = getIntent().getParcelableArrayListExtra(EXTRA_SERVERS);
        // If the extra is missing, the list starts empty and the switcher opens automatically at
        // the end of onCreate.
        webServers = servers == null ? new ArrayList<>() : servers;
        adapter = new LoginPagerAdapter(this, webServers);
        pager = findViewById(R.id.wp_login_pager);
        pager.setAdapter(adapter);
        // The page is selected without animation, and before the listener is added. So
        // onPageSelected does not run for the starting page.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the selected page is marked active. Every other page is deactivated before
                // the selected page and its neighbours are refreshed.
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.setItemActive(i, i == position);
                }
                adapter.updateItemAndNeighbors(true, position);
            }
        });
        // The receiver is registered before the switcher can open. Any login started from this
        // screen can therefore report back.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(LoginHelper.loginEventAction));
        // The phonebook dialog opens by itself when there is no server to page through, or when
        // the caller only wants an organization chosen.
        if (webServers.isEmpty() || getIntent().getBooleanExtra(IAuthenticationComponentAPI.EXTRA_AUTO_START_ORG_SELECTION, false)) {
            showOrganizationSwitcher();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    public int getLoginIndex() {
        return pager.getCurrentItem();
    }

    /**
     * Every login call builds its OrganizationLogin the same way: from the server and the language
     * of the current locale.
     */
    private OrganizationLogin organizationLogin(WebServer server) {
        return OrganizationLogin.create(this, server, LocaleUtil.getLocale().getLanguage(), null);
    }

    /** Logs in with the typed username and password. */
    public void attemptLogin(WebServer server, TextView usernameView, TextView passwordView) {
        // The username is trimmed but the password is not, because spaces can belong to a
        // password. An input that is blank after trimming counts as empty, so the alert shows and
        // no login starts.
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showAlert(getString(R.string.wp_login_empty_fields, server.getUsernameLabel(this), server.getPasswordLabel(this)), "", false);
            return;
        }
        LoginHelper.loginWithUsernamePassword(this, organizationLogin(server), username, password, server.getRememberUsernameSetting());
    }

    /** Logs in with the device's token once the passcode or biometric check passed. */
    public void attemptSecondaryLogin(WebServer server, String username, SecondaryLoginMethod method, String token,
                                      LoginViewHandler handler, LoginViewHandler.LoginViewHolder holder) {
        // The method is saved before the login starts. Whatever the result,
        // shouldShowPasswordLogin then hides the password form on later visits until the method is
        // set back to NONE.
        LoginPreferences.setSecondaryLoginMethod(method);
        // The biometric flag is true only for BIOMETRIC. PASSCODE and NONE both send false.
        LoginHelper.loginWithDeviceToken(this, organizationLogin(server), username, token, method == SecondaryLoginMethod.BIOMETRIC);
    }

    /** Logs in with the token of a SAML login the web page finished. */
    public void startSamlLogin(WebServer server, String username, String token, boolean isImprovedToken) {
        LoginHelper.loginWithToken(this, organizationLogin(server), username, token, isImprovedToken);
    }

    private void onLoginEvent(Intent intent) {
        // LoginHelper sends START_LOGIN first, then either LOGIN_ERROR or LOGIN_SUCCESS. Other
        // codes are ignored.
        switch (LoginHelper.getLoginEventCode(intent)) {
            case START_LOGIN:
                showLoadingDialog(getString(R.string.wp_loadingdialog_general));
                break;
            case LOGIN_ERROR:
                hideLoadingDialog();
                LoginHelper.LoginResultCode code = LoginHelper.getLoginResultCode(intent);
                // The failing server is looked up by org id among the pager's servers. If it is
                // not in that list, no message can be built and no alert shows. An error code that
                // gives no message also stays silent.
                WebServer server = findServer(LoginHelper.getOrgIdFromIntent(intent));
                OrganizationLogin login = server == null ? null : organizationLogin(server);
                String message = login == null ? null : code.getErrorMessage(this, login);
                if (message != null) {
                    showAlert(message, code.getErrorTitle(this, login), false);
                }
                break;
            case LOGIN_SUCCESS:
                hideLoadingDialog();
                // On success the activity marks itself as logging out before it finishes with
                // RESULT_OK. The caller then takes over the logged-in session.
                setLoggingOut();
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Servers are matched by org id, not by object identity. A phonebook copy of a server that is
     * already paged therefore finds the existing entry. Returns null when nothing matches.
     */
    private WebServer findServer(String orgId) {
        for (WebServer server : webServers) {
            if (StringUtils.isEqual(server.getOrgId(), orgId)) {
                return server;
            }
        }
        return null;
    }

    /** The phonebook's organizations, by country, to choose from. */
    public void showOrganizationSwitcher() {
        LoginOrganizations.fetchWebServer(this, new LoginOrganizations.ServerLookupListener() {
            @Override
            public void onServersLoaded(ServerListResult<WebServer> result) {
                // The TreeMap keeps the groups sorted by country display name. Servers with no
                // country go under "", which sorts before every named country.
                Map<String, ArrayList<WebServer>> byCountry = new TreeMap<>();
                for (WebServer server : result.getItems()) {
                    String country = StringUtils.isNullOrWhiteSpace(server.getCountry()) ? "" : LocaleUtil.getCountryDisplayName(server.getCountry());
                    byCountry.computeIfAbsent(country, key -> new ArrayList<>()).add(server);
                }
                ExpandableListView list = new ExpandableListView(LoginActivity.this);
                list.setAdapter(new WebServerExpandableListAdapter(LoginActivity.this, byCountry));
                // Groups are expanded by position, 0 to size-1, so every country opens at once.
                for (int i = 0; i < byCountry.size(); i++) {
                    list.expandGroup(i);
                }
                AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.wp_switch_organizations_button).setView(list).show();
                // The listener is set after show(), which is why it can dismiss the dialog it was
                // built in before choosing the server.
                list.setOnChildClickListener((parent, view, group, child, id) -> {
                    dialog.dismiss();
                    chooseServer((WebServer) parent.getExpandableListAdapter().getChild(group, child));
                    return true;
                });
            }

            @Override
            public void onServerError(LoadError error) {
                // A phonebook load failure goes to the shared error handling. The second argument
                // is false, so the activity stays open.
                handleLoadError(error, false);
            }
        });
    }

    private void chooseServer(WebServer server) {
        // In organization-selection mode the chosen org id is returned to the caller under the
        // authentication component's extra key. Nothing is saved and the pager does not change.
        if (getIntent().getBooleanExtra(IAuthenticationComponentAPI.EXTRA_AUTO_START_ORG_SELECTION, false)) {
            setResult(RESULT_OK, new Intent().putExtra(com.brivitra.patientengagement.authentication.login.activities.LoginActivity.EXTRA_ORG_ID, server.getOrgId()));
            finish();
            return;
        }
        // The org id is recorded in the preferences before the server is shown, whether it is new
        // or already paged.
        LoginPreferences.addWebServerOrgId(server.getOrgId());
        int index = webServers.indexOf(findServer(server.getOrgId()));
        // A new server is appended and the adapter notified before the pager moves. For example,
        // with two servers paged, a new one lands at index 2 and the pager scrolls there.
        if (index < 0) {
            webServers.add(server);
            adapter.notifyDataSetChanged();
            index = webServers.size() - 1;
        }
        pager.setCurrentItem(index, true);
    }

    public void updateNavigationState(WebView webView, boolean canGoBack) {
        // Rebuilding the menu runs onPrepareOptionsMenu again, so the settings item follows the
        // latest overflowMenuVisible.
        invalidateOptionsMenu();
    }

    /** The header shows over the login page, not over pages the web login moved on to. */
    public void updateWebViewState(WebView webView, boolean awayFromLogin) {
        headerView.setVisibility(awayFromLogin ? View.GONE : View.VISIBLE);
    }

    public void showWebLogin() {
        headerView.setVisibility(View.VISIBLE);
    }

    /** The password form shows unless the user last logged in here with a passcode or biometrics. */
    public boolean shouldShowPasswordLogin() {
        return LoginPreferences.getSecondaryLoginMethod() == SecondaryLoginMethod.NONE;
    }

    public void setPasswordLoginVisible(boolean visible) {
        passwordLoginVisible = visible;
    }

    public boolean isRestoringSession() {
        return restoringSession;
    }

    public void setRestoringSession(boolean restoring) {
        restoringSession = restoring;
    }

    public String getSavedUsername(WebServer server) {
        // Returns "" rather than null when remembering is off or nothing was saved. The result can
        // go straight into a text field.
        return server.getRememberUsernameSetting() && server.getSavedUsername() != null ? server.getSavedUsername() : "";
    }

    public void showErrorDialog(String message, String title, boolean finishOnDismiss) {
        showAlert(message, title, finishOnDismiss);
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /** Asks before leaving the app for the browser to show the pending page. */
    public void showGoToBrowserDialog(int titleRes, int messageRes, int yesRes, int noRes, String url, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(titleRes)
                .setPositiveButton(yesRes, (dialog, which) -> WebUtil.launchBrowser(this, url))
                .setNegativeButton(noRes, null);
        // A message id of 0 means the dialog shows a title only. Otherwise the message string is
        // formatted with appName.
        if (messageRes != 0) {
            builder.setMessage(getString(messageRes, appName));
        }
        // Every way of closing the dialog clears pendingUrl, whether the user chose yes, no, or
        // cancelled.
        builder.setOnDismissListener(dialog -> pendingUrl = null).show();
    }

    public void showOnboarding() {
        // Onboarding shows at most once per activity instance, and only if it was never shown
        // before. It also needs the action bar's switch button to point at.
        if (!onboardingShown && switchButton != null && !SwitchOrganizationOnboardingView.didShowOnboarding()) {
            onboardingShown = true;
            SwitchOrganizationOnboardingView.show(this, this, switchButton, getSupportActionBar());
        }
    }

    public void setContentAccessible(boolean accessible) {
        // NO_HIDE_DESCENDANTS removes the pager and everything inside it from accessibility
        // services. AUTO gives them back.
        pager.setImportantForAccessibility(accessible ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public void setSwitchOrganizationsEnabled(boolean enabled) {
        if (switchButton != null) {
            switchButton.setEnabled(enabled);
        }
    }

    public void setOverflowMenuVisible(boolean visible) {
        overflowMenuVisible = visible;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.wp_settings_title);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is only hidden, never removed. The menu is built once in onCreateOptionsMenu
        // and toggled here on each rebuild.
        menu.findItem(MENU_SETTINGS).setVisible(overflowMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, PreferencesFragmentActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only while the current page is not eligible. Otherwise the press
        // is consumed and nothing happens.
        if (!adapter.isItemEligible(getLoginIndex())) {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The remember-username choice shows once a username is typed. */
    @Override
    public void afterTextChanged(Editable s) {
        // Only the current page is affected. Emptying the watched field hides the item again.
        adapter.setItemVisible(getLoginIndex(), s.length() > 0);
    }
}
