/*
 * Turns Firebase Cloud Messaging data messages into system notifications and passes new messaging
 * tokens on to registration. Each message's "payload" entry is parsed as JSON, and only messages
 * that have both an alert and a customer ID are shown, titled by messageTitle or else the
 * application name. Each shown message gets its id from a counter kept in PreferenceStore.
 * Virtual-care and care-companion sources also send a local broadcast, and task sources and
 * care-companion messages are shown as to-do notifications instead of ordinary ones. A new token
 * is queued as work for RegistrationIntentService.
 */
package epic.mychart.android.library.pushnotifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.NotificationHelper2;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for handling FCM Tokens and processing Push Notifications.
 *
 */
public class CustomFcmListenerService extends FirebaseMessagingService {

    /**
     * Intent extra key under which onNewToken hands the token to RegistrationIntentService, which
     * reads it back with the same constant.
     */
    public static String RECEIVED_FIREBASE_TOKEN = "CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN";
    /**
     * Action of the local broadcast sent for virtual-care and care-companion pushes.
     */
    public static String RECEIVED_COMPANION_NOTIFICATION = "CustomFcmListenerService.RECEIVED_COMPANION_NOTIFICATION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read; any notification block in the message is not used here.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            processRemoteMessage(remoteMessage.getData());
        }
    }

    /**
     * Handles processing a remote message payload.
     * @param data The remote message payload.
     */
    public void processRemoteMessage(Map<String, String> data) {
        if (data == null) {
            return;
        }
        String payloadStringJson = data.get("payload");
        // A missing or blank payload is dropped before the id counter is touched.
        if (StringUtils.isNullOrWhiteSpace(payloadStringJson)) {
            return;
        }
        try {
            JSONObject payload = getJsonObjectPayload(payloadStringJson);
            // isNull is true for both an absent key and a JSON null, so either one drops the
            // message silently.
            if (!payload.isNull("alert") && !payload.isNull("customerID")) {
                String message = payload.getString("alert");
                // For example, customerID "a-b-c" gives orgId "c".
                String orgId = getOrgId(payload.getString("customerID"));
                String title;
                if (payload.isNull("messageTitle")) {
                    // The application name is the fallback title; if that is empty too, the
                    // message is dropped before an id is taken.
                    title = MyChartManager.getApplicationName(this);
                    if (StringUtils2.isEmpty(title)) {
                        return;
                    }
                } else {
                    title = payload.getString("messageTitle");
                }
                String wprid = "";
                if (!payload.isNull("notificationID")) {
                    wprid = payload.getString("notificationID");
                }
                // The id is taken only after the required fields and the title are known, so
                // messages dropped earlier do not use up ids.
                int id = getNextPushNotificationId();
                String notificationSource = "";
                if (!payload.isNull("notificationSource")) {
                    notificationSource = payload.getString("notificationSource");
                }

                boolean isCareCompanionNotification = StringUtils2.equalsIgnoreCaseNullable(notificationSource, "CareCompanion");
                // Only the text before the first '#' is compared for virtual care, so
                // "VirtualCare#Tasks" matches here, while care companion needs the whole source to
                // match.
                boolean isVirtualCarePush = StringUtils2.equalsIgnoreCaseNullable(notificationSource.split("#")[0], "VirtualCare");
                if (isVirtualCarePush || isCareCompanionNotification) {
                    Intent companionIntent = new Intent(RECEIVED_COMPANION_NOTIFICATION);
                    // The broadcast goes out before the notification type is chosen, so listeners
                    // hear about every virtual-care push, including those shown as ordinary
                    // notifications.
                    sendBroadcastToLocalBroadcastManager(companionIntent);
                    // Task sources and Care Companion notifications are shown as To-Do notifications
                    if (StringUtils2.splitContains(notificationSource, "#", "Tasks", false) || isCareCompanionNotification) {
                        sendToDoNotification(title, message, id, wprid, orgId);
                        // Returning here keeps the ordinary notification below from also being
                        // shown.
                        return;
                    }
                }

                sendNotification(title, message, id, wprid, orgId);
            }
        } catch (JSONException exception) {
            // Parse failures and any other exception are only logged, and no notification is
            // shown.
            Log.e("JSONException", exception.toString());
        } catch (Exception exception) {
            Log.e("PayloadException", exception.toString());
        }
    }

    /**
     * Returns the next push notification id and advances the stored counter.
     */
    private synchronized static int getNextPushNotificationId() {
        // The value read before the increment is returned, so the first push gets 0, the next 1,
        // and so on; synchronized keeps two calls from getting the same id.
        int payloadToRetrieve = PreferenceStore.getInt("FirebaseMessagingService#PushNotificationID", 0);
        PreferenceStore.putInt("FirebaseMessagingService#PushNotificationID", payloadToRetrieve + 1);
        return payloadToRetrieve;
    }

    public void sendNotification(String title, String messageBody, int notificationId, String wprid, String orgId) {
        // FLAG_ONE_SHOT lets the notification's pending intent be used only once.
        NotificationHelper2.showNotification(this, title, messageBody, notificationId, wprid, orgId, PendingIntent.FLAG_ONE_SHOT);
    }

    public void sendToDoNotification(String title, String messageBody, int notificationId, String wprid, String orgId) {
        NotificationHelper2.showToDoNotification(this, title, messageBody, notificationId, wprid, orgId, PendingIntent.FLAG_ONE_SHOT);
    }

    public JSONObject getJsonObjectPayload(String payloadString) throws JSONException {
        return new JSONObject(payloadString);
    }

    public boolean sendBroadcastToLocalBroadcastManager(Intent intent) {
        // The broadcast stays inside the app process; the result is true when at least one
        // receiver matched.
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Retrieves the organization id from a customer id.
     * @param customerId The customer id, ex: a-b-c would return c
     * @return The part after the last '-', or an empty string if there is none.
     */
    public static String getOrgId(String customerId) {
        String orgId = "";
        // With no '-' the result stays empty, and a tail that is blank after the last '-' (for
        // example "a-b-") also gives "".
        int lastIndex = customerId.lastIndexOf('-');
        if (lastIndex >= 0) {
            orgId = customerId.substring(lastIndex + 1);
            if (StringUtils.isNullOrWhiteSpace(orgId)) {
                orgId = "";
            }
        }
        return orgId;
    }

    /**
     * This event is fired when a token is created or changed. The token is handed to the RegistrationIntentService.
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token goes in as an extra, so the registration job sends it directly instead of
        // asking Firebase for one.
        Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
        registrationIntent.putExtra(RECEIVED_FIREBASE_TOKEN, token);
        RegistrationIntentService.enqueueRegistration(this, registrationIntent);
    }
}
