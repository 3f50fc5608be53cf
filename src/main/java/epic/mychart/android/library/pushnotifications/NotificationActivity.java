/*
 * Activity opened by tapping a generated notification; it shows no content of its own and exists
 * only to route the tap. onCreate reads the notification extras and stores the sender, identifier
 * and organization through PushNotificationState into NotificationDataStore. It then checks
 * whether that organization matches the current server, and handleLaunch decides whether to start
 * the app's launch intent, fetch deep-link details and navigate, or simply close. When no details
 * fetch starts, finishOnResume defers the finish to onResume. Extras flagged
 * H2GPPAsynNotifications take a second path that can launch a supplied deep link directly for the
 * signed-in current patient.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

/**
 * This class is used to handle push notifications and launch accordingly.  It has to be declared
 * in the Android manifest file so that the OS knows to create it (it's used by the generated
 * notifications).
 */
public class NotificationActivity extends MyChartActivity {

    /**
     * Set when handleLaunch starts no details fetch; when a fetch does start, its callback
     * finishes the activity instead.
     */
    private boolean finishOnResume;
    @Override
    protected void loadData() { }
    @Override
    protected void initializeViews() { }
    @Override
    protected Object getRetainedData() { return null; }
    @Override
    protected boolean restoreRetainedData(Object step) { return false; }
    @Override
    protected void restoreData(Bundle savedInstanceState) { }
    @Override
    protected void saveData(Bundle savedInstanceState) { }
    @Override
    protected boolean isDataLoaded() { return false; }
    @Override
    protected void refreshData() { }
    /**
     * No authentication is required, so a tap on a notification reaches this activity even when
     * the user is signed out.
     */
    @Override
    protected boolean isAuthenticationRequired() { return false; }

    /**
     * Launch the UI for the notifications. Whether we need to finish() this right away or wait for onResume (or neither)
     * depends on the launch mode and the order in which onResume callbacks happen between this activity and its
     * parent, and the decision on whether to finish() this activity is controlled by the finishOnResume
     * member.
     * @param orgMatches if the Org Ids matched or not
     */
    private void handleLaunch(final boolean orgMatches) {
        // As task root there is no app activity under this one, so the launch intent is started
        // first and something remains once this activity finishes.
        if (isTaskRoot()) {
            startActivity(MyChartManager.getLaunchIntent(this));
        }
        // Details are fetched only when the app is running and the organization matches; every
        // other case just defers finish to onResume.
        if (ActivityLauncher.isAppRunning()) {
            if (orgMatches) {
                // The identifier was stored from the pnidserver extra in onCreate. If deep linking
                // is unavailable or the identifier is empty, the callback runs at once with null,
                // still inside onCreate.
                DeepLinkPushHelper.fetchDetailsAndNavigate(NotificationDataStore.getInstance().getWprId(), new DeepLinkPushHelper.PushDetailsCallback() {
                    @Override
                    public void onDetailsReceived(@Nullable PushNotificationDetails details) {
                        String deeplinkURL;
                        if (details == null) {
                            deeplinkURL = "";
                        } else {
                            deeplinkURL = details.getDeepLinkUrl();
                        }
                        // The identifier is cleared whether or not a URL came back, so a
                        // notification is looked up only once.
                        NotificationDataStore.getInstance().clearWprId();
                        // With no URL there is no navigation, but the activity still finishes
                        // below.
                        if (!StringUtils2.isEmpty(deeplinkURL)) {
                            NotificationDataStore.getInstance().setDeepLinkUrl(deeplinkURL);
                            // Ordinary builds navigate directly; self-submitted apps send a local
                            // broadcast and leave navigation to its receiver.
                            if (!MyChartManager.isSelfSubmittedApp()) {
                                DeepLinkManager.launchDeepLink(NotificationActivity.this, false);
                            } else {
                                final Intent newIntent = new Intent("LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY");
                                LocalBroadcastManager.getInstance(NotificationActivity.this).sendBroadcast(newIntent);
                            }
                        }
                        finish();
                    }
                });
            } else {
                finishOnResume = true;
            }
        } else {
            finishOnResume = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_web_view);

        final Intent myIntent = getIntent();

        String from = myIntent.getStringExtra("epic.mychart.android.library.device.notificationactivity#from");
        String pnidserver = myIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver");
        String orgId = myIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
        String monitoredForArrivalApptCsn = myIntent.getStringExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt");
        if (!StringUtils2.isEmpty(monitoredForArrivalApptCsn)) {
            AppointmentLocationManager.handleArrivedAppointment(new MonitoredForArrivalAppointment(monitoredForArrivalApptCsn));
        }

        // The org id is kept only when from is "PushNotifications" and is cleared otherwise, so
        // the match check below reads whichever value was stored here.
        PushNotificationState.getInstance().storeNotificationData(from, pnidserver, orgId);

        // whether the notification's organization matches the current server
        boolean isMatch = DeepLinkPushHelper.isOrgMatch(NotificationDataStore.getInstance().getOrgId());

        // A running app compares organizations now: a mismatch sets the link flag and a match
        // marks an async notification pending. A cold start only sets the launch flag for startup
        // to consume.
        if (ActivityLauncher.isAppRunning()) {
            PushNotificationState.getInstance().checkOrgAndUpdate(true);
        } else {
            PushNotificationState.getInstance().setLaunchFlag(true);
        }

        handleLaunch(isMatch);

        // This path reads its own extras (wprid, deeplinkurl, customerID) rather than the data
        // store, and runs after handleLaunch, which may already have called finish.
        boolean disablePendingFutureNotifications = myIntent.getBooleanExtra("H2GPPAsynNotifications", false);
        if (disablePendingFutureNotifications) {
            handleAsyncNotification(myIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid"), myIntent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl"), myIntent.getStringExtra("customerID"));
        }
    }

    public void handleAsyncNotification(String wprId, String deepLinkUrl, String orgId) {
        // While signed out, the URL and org are saved so they are still available after sign-in,
        // and the pending org id is refreshed from the store.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED) {
            NotificationDataStore.getInstance().setDeepLinkUrl(deepLinkUrl);
            NotificationDataStore.getInstance().setOrgId(orgId);
            PushNotificationState.getInstance().updateOrgIdFromSession();
        }
        //fully authenticated and the push notification is for the current user
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED && SessionStore.getCurrentPatient() != null && wprId.equals(SessionStore.getCurrentPatient().getWPRID())) {
            // The link opens only for the patient named in the push; a null URL leaves the stored
            // URL unchanged.
            if (deepLinkUrl != null) {
                NotificationDataStore.getInstance().setDeepLinkUrl(deepLinkUrl);
                DeepLinkManager.launchDeepLink(NotificationActivity.this, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isFinishing stops a second finish when the details callback has already closed the
        // activity.
        if (!isFinishing() && finishOnResume) {
            finish();
        }
    }
}
