package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.NotificationDataStore;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A subclass of {@link Activity} representing the splash screen for MyChart.
 */
public class SplashActivity extends PreLoginMyChartActivity {

    /**
     * Filled only by applyWebServers, in the order of the stored organization ids, and handed to
     * the login intent.
     */
    private final ArrayList<WebServer> webServers = new ArrayList<>(1);

    /**
     * Set by the first of the splash delay and the server lookup to finish; login launches on the second.
     */
    private AtomicBoolean loginLaunched = new AtomicBoolean(false);

    /**
     * Whether or not a deep link has been launched directly. See handleViewIntent()
     */
    private boolean deepLinkHandled = false;

    /**
     * Whether or not this activity has started another activity at least once. Set in startActivity().
     */
    private boolean activityStarted = false;

    /**
     * The index of the selected server in the list of servers.
     * Defaults to 0 supporting the case where no Orgid is set.
     */
    private int selectedServerIndex = 0;

    /** The web server's OrgId */
    private String organizationId;

    @Override
    protected void handleArguments(Bundle args) {}

    @Override
    protected void restoreData(Bundle savedInstanceState) {}

    @Override
    protected boolean restoreRetainedData(Object nonNavController){
        return false;
    }

    @Override
    protected void loadData() {}

    @Override
    protected void initializeViews() {}

    @Override
    protected void refreshData() {}

    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    @Override
    protected boolean shouldRefreshData() {
        return true;
    }

    @Override
    protected Object getRetainedData() {
        return null;
    }

    /**
     * Sets up the {@link Activity} upon creation.
     *
     * @param savedInstanceState The {@link Bundle} that contains the data supplied in {@link #onSaveInstanceState(Bundle)}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_splash);

        // A relaunch that only brings the app to the front should not run the splash again, so the
        // delay and lookup are skipped once finishing.
        finishIfRelaunched();

        if (!isFinishing()) {
            final SplashActivity activity = this;
            // The delayed call is one of the two triggers for launchLogin; the server lookup
            // result is the other, and login starts only after both have happened.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.proceedToLogin();
                }
            }, getResources().getInteger(R.integer.wp_splash_delay_millis));
            // The organization id must be resolved before the lookup runs, because the lookup
            // callback reads it to order and select servers.
            resolveOrganizationId();
            fetchWebServers();
        }
        // Passing false applies the XML defaults only where no value has been set yet.
        PreferenceManager.setDefaultValues(this, R.xml.wp_preferences, false);
        // Runs even when the activity is finishing, so a deep link can still be stored and
        // launched on a relaunch.
        handleViewIntent();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Once anything has been started from here, launchLogin stops starting the login screen.
        activityStarted = true;
    }

    /**
     * Loads the web servers, then launches login or shows the server error.
     */
    private void fetchWebServers() {

        final SplashActivity activity = this;
        LoginOrganizations.fetchWebServer(this, new LoginOrganizations.ServerLookupListener() {
            @Override
            public void onServersLoaded(ServerListResult<WebServer> result) {
                HashMap<String, String> metadata = result.getMetadata();
                // A phonebook minimum version newer than this app clears the saved phonebook
                // preferences and ends the app after the alert, without loading servers.
                if(metadata.containsKey("MinAndroidVersion")) {
                    if (!MyChartManager.isValidVersion(metadata.get("MinAndroidVersion"))) {
                        //The current android version is less than the minimum required version
                        PreferenceStore.clearPhonebookPrefs();
                        AlertDialogHelper.showAlert(activity,
                                R.string.wp_login_phonebookminversiontitle,
                                R.string.wp_login_phonebookminversionerror,
                                R.string.wp_generic_ok,
                                new AlertDialogHelper.AlertListener() {
                                    @Override
                                    public void onButtonClick(DialogInterface dialog, int which) {
                                        ActivityLauncher.closeApplication(activity);
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                        // Returning here means applyWebServers never runs, so login is never
                        // launched from this path.
                        return;
                    }
                }

                List<String> serverOrgIds = LoginPreferences.getWebServerOrgIds(SplashActivity.this);
                // Makes sure the current organization id is among the ids used for ordering, so
                // its server can be found and selected.
                if (!StringUtils2.isEmpty(organizationId) && serverOrgIds.indexOf(organizationId) == -1) {
                    serverOrgIds.add(organizationId);
                }
                applyWebServers(result.getItems(), serverOrgIds);
            }

            @Override
            public void onServerError(LoadError error) {
                showServerError(error);
            }
        });
    }
    /**
     * Resolves the organization Id for the web server
     */
    private void resolveOrganizationId() {
        // A branding organization id takes priority; the deep link path and the stored id are read
        // only when it is blank.
        organizationId = getString(R.string.Branding_OrganizationID);

        if (StringUtils.isNullOrWhiteSpace(organizationId)) {
            organizationId = "";
            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    String url = data.getPath();
                    if (!StringUtils.isNullOrWhiteSpace(url)) {
                        // Path segments of the form orgid=value are matched without regard to
                        // case; if several appear, the last one wins, and each is saved as a known
                        // id.
                        String[] segments = url.split("/");
                        for (String s : segments) {
                            String[] segment = s.split("=");
                            if (segment.length > 1 && segment[0].equalsIgnoreCase("orgid")) {
                                organizationId = segment[1];
                                LoginPreferences.addWebServerOrgId(organizationId);
                            }
                        }
                    }
                }
            }
            // If we didn't find an organization ID in the deep link, then default to
            // whatever we have stored about former organizations.
            if (StringUtils.isNullOrWhiteSpace(organizationId)) {
                organizationId = PreferenceStore.getString("PrefOrgId", "");
            }
        }
    }

    /**
     * Finishes this activity if it was brought to the front by a relaunch.
     */
    private void finishIfRelaunched() {
        // Checks the brought-to-front intent flag, which marks a relaunch of an existing task.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
        }
    }

    /**
     * Proceed to appropriate login activity.
     */
    private void proceedToLogin() {
        launchLogin();
    }

    /**
     * Launch the login activity.
     */
    private void launchLogin() {
        // Login launches once both the splash delay and the server lookup are done, unless a deep link was launched
        if (activityStarted) {
            setLoggingOut();
        }
        else if (!deepLinkHandled && loginLaunched.getAndSet(true)) {
            setLoggingOut();
            Intent loginIntent;
            IAuthenticationComponentAPI authApi =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            if (authApi != null) {
                Class authActivityClass = authApi.getClassForLogin();
                loginIntent = new Intent(this, authActivityClass);
                // Only LoginActivity is given the server list and selected index; other login
                // activities get a plain intent.
                if (authActivityClass == LoginActivity.class) {
                    LoginActivity.putLoginExtras(loginIntent, selectedServerIndex, webServers);
                }
            } else {
                // With no authentication component registered, this falls back to LoginActivity
                // with the server extras.
                loginIntent = LoginActivity.makeIntent(this, selectedServerIndex, webServers);
            }
            startActivity(loginIntent);
        }
    }

    /**
     * Handles the deep link intent.
     *
     * Stores the deep link URL and, if the deep link can be launched right away, marks it as handled.
     */
    private void handleViewIntent(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }

        // Only VIEW intents carry a deep link; other launches leave deepLinkHandled false.
        if(!Intent.ACTION_VIEW.equals(intent.getAction())){
            return;
        }

        Uri data = intent.getData();
        if(data != null){
            NotificationDataStore dataStore = NotificationDataStore.getInstance();
            dataStore.setDeepLinkUrl(data.toString());
        }

        if (ActivityLauncher.canLaunchDeepLink()) {
            // Passing false is part of the launch call; only a successful launch marks the link
            // handled and skips the login screen.
            if (DeepLinkManager.launchStoredDeepLink(this, false) == DeepLinkManager.DeepLinkLaunchResult.LaunchSuccess) {
                deepLinkHandled = true;
                setLoggingOut();
            }
        }
    }

    /**
     * Whether this activity is configured using an OrgId or not.
     * @return true if an OrgId is set
     */
    protected boolean hasOrganizationId(){
        return !StringUtils.isNullOrWhiteSpace(organizationId);
    }

    private void applyWebServers(List<WebServer> webServerResults, List<String> serverOrgIds) {

        // Order the web servers by the position of their organization ids in the list
        int serverCount = serverOrgIds.size();
        // Array slots follow the order of the ids; servers whose id is not in the list are
        // dropped, and a later server with the same id replaces an earlier one.
        WebServer[] workingWebServers = new WebServer[serverCount];
        for (WebServer ws : webServerResults) {
            int index = serverOrgIds.indexOf(ws.getOrgId());
            if (index >= 0) {
                workingWebServers[index] = ws;
            }
        }
        // Counts positions in webServers, not in the id list, because slots with no server were
        // skipped.
        int indexWebServer = 0;
        // Add the found web servers
        for (int i = 0 ; i < serverCount ; i++ ) {
            WebServer ws = workingWebServers[i];
            if (ws != null) {
                webServers.add(ws);
            }
        }
        // Resolve the selected web server
        if (hasOrganizationId()) {
            for ( WebServer webServer : webServers) {
                if (organizationId.equals(webServer.getOrgId())) {
                    selectedServerIndex = indexWebServer;
                    break;
                }
                indexWebServer++;
            }
        }

        // This is the lookup's half of the two-step login trigger started in onCreate.
        launchLogin();
    }
}
