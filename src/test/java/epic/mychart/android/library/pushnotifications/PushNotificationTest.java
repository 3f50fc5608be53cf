/*
 * Feeds FCM payloads into a CustomFcmListenerService built by Robolectric and reads the
 * notifications posted to the shadow NotificationManager, then follows a notification's content
 * intent into NotificationActivity. The registration tests call onNewToken and
 * RegistrationIntentService.onHandleWork directly, because a scheduled job is only checked for and
 * never run, and then look up this device in the server's "push" data. The server starts for each
 * test without a sign-in; tests that need the account sign in first.
 */
package epic.mychart.android.library.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.testresults.ui.TestResultDetailActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.DoorSession;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings;
import epic.mychart.android.library.utilities.DeviceSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PortalServer;

/** Pushes: a message shown as a notification, its tap routed to the link the server gives, and the device's token registered. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private PortalServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = DoorSession.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        DoorSession.stop(server);
    }

    /** The notifications shown after the push of the payload arrives. */
    private java.util.List<Notification> push(String payload) {
        // A new service is built for each push. The list returned holds every notification posted
        // so far, so in the first test the one after the rejected push is at index 0.
        Robolectric.buildService(CustomFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("payload", payload).build());
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aPushWithAnAlertAndAnOrganizationBecomesANotificationForItsId() {
        // A payload with no customerID posts nothing.
        assertTrue(push("{\"alert\":\"No customer id\",\"notificationID\":\"PN-1\"}").isEmpty());

        // The organization comes from customerID: for "a-b-ZNR" the orgid extra is "ZNR", the last
        // dash-separated part.
        Notification notification = push("{\"alert\":\"You have a new test result.\",\"customerID\":\"a-b-ZNR\",\"messageTitle\":\"ZennoRel MyChart\",\"notificationID\":\"PN-5001\"}").get(0);

        assertEquals("ZennoRel MyChart", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new test result.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent's saved intent shows the tap goes to NotificationActivity, with the
        // push ID and organization as extras.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("PN-5001", tap.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver"));
        assertEquals("ZNR", tap.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid"));
    }

    @Test
    public void tappingThePushOpensTheScreenOfTheLinkTheServerGivesForIt() throws Exception {
        // Signs in first, since routing the tap asks the server for the push's link.
        DoorSession.signIn("jdoe", "Sunny-Day-42");
        Notification notification = push("{\"alert\":\"You have a new test result.\",\"customerID\":\"a-b-ZNR\",\"notificationID\":\"PN-5001\"}").get(0);

        ActivityController<NotificationActivity> tapped = Robolectric.buildActivity(NotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        // Marked as not the task root before setup, so it is created as if the app were already
        // running below it.
        shadowOf(tapped.get()).setIsTaskRoot(false);
        tapped.setup();
        // The link is looked up asynchronously, so the test waits until an activity has been
        // started.
        TestSession.idleUntil(() -> shadowOf(tapped.get()).peekNextStartedActivity() != null);

        Intent opened = shadowOf(tapped.get()).getNextStartedActivity();
        assertEquals(TestResultDetailActivity.class.getName(), opened.getComponent().getClassName());
        MyChartWebArgs page = opened.getParcelableExtra(TestResultDetailActivity.EXTRA_WEB_ARGS);
        // The first parameter of the page arguments is the value carried in the server's link for
        // this push.
        assertEquals("ORD-77", page.getParameters().get(0).getValue());
        assertTrue(tapped.get().isFinishing());
        // The stored WPR id in the notification data store is left as the empty string once the
        // tap has been handled.
        assertEquals("", NotificationDataStore.getInstance().getWprId());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServerForThisDevice() throws Exception {
        DoorSession.signIn("jdoe", "Sunny-Day-42");
        // The receiver records the completion broadcast's result extra, which defaults to false if
        // the extra is missing.
        AtomicReference<Boolean> registered = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registered.set(intent.getBooleanExtra("WPRegistrationCompleteResult", false));
            }
        }, new IntentFilter("WPRegistrationComplete"));

        Robolectric.buildService(CustomFcmListenerService.class).create().get().onNewToken("fcm-token-1");
        // onNewToken only schedules a job under JOB_ID, so the test confirms it is pending and
        // then runs the work itself with the same token.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(RegistrationIntentService.JOB_ID));
        Robolectric.buildService(RegistrationIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN, "fcm-token-1"));
        TestSession.idleUntil(() -> registered.get() != null);

        assertTrue(registered.get());
        assertTrue(Device.arePushNotificationsEnabled());
        JsonObject device = null;
        for (JsonElement known : server.data("push").getAsJsonObject().getAsJsonObject("jdoe").getAsJsonArray("devices")) {
            if (known.getAsJsonObject().get("ID").getAsString().equals(DeviceSettings.getDevice().getId())) {
                device = known.getAsJsonObject();
            }
        }
        assertEquals("fcm-token-1", device.get("RegistrationID").getAsString());
        assertTrue(device.get("PushNotificationsEnabled").getAsBoolean());
    }

    @Test
    public void thePushStatusIsWhatTheServerHasForThisDeviceOnceRegistered() throws Exception {
        DoorSession.signIn("jdoe", "Sunny-Day-42");
        AtomicReference<WPAPIAccountSettings.WPPushNotificationsStatus> status = new AtomicReference<>();
        WPAPIAccountSettings.WPAPIPushNotificationsListener listener = new WPAPIAccountSettings.WPAPIPushNotificationsListener() {
            @Override
            public void onPushNotificationsStatusReturned(WPAPIAccountSettings.WPPushNotificationsStatus returned) {
                status.set(returned);
            }

            @Override
            public void onSetPushNotificationsStatusResultReturned(WPAPIAccountSettings.WPSetPushNotificationsStatusResult result) {
            }
        };
        // Registering a new token adds this device next to the one the user already has, so the
        // wait is for two devices.
        Robolectric.buildService(RegistrationIntentService.class).create().get()
                .onHandleWork(new Intent().putExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN, "fcm-token-2"));
        JsonArray devices = server.data("push").getAsJsonObject().getAsJsonObject("jdoe").getAsJsonArray("devices");
        TestSession.idleUntil(() -> devices.size() == 2);

        WPAPIAccountSettings.getPushNotificationsStatus(listener);
        TestSession.idleUntil(() -> status.get() != null);
        assertEquals(WPAPIAccountSettings.WPPushNotificationsStatus.ON, status.get());
        // Clearing the flag on this device's entry, index 1, turns the reported status OFF, so the
        // status comes from this device's entry on the server.
        devices.get(1).getAsJsonObject().addProperty("PushNotificationsEnabled", false);
        // The reference is reset first so that the wait below ends only on the new answer.
        status.set(null);
        WPAPIAccountSettings.getPushNotificationsStatus(listener);
        TestSession.idleUntil(() -> status.get() != null);
        assertEquals(WPAPIAccountSettings.WPPushNotificationsStatus.OFF, status.get());
    }
}
