package epic.mychart.android.library.pushnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertHelper;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.prelogin.LoginOrganizations;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.FirebaseHelper;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

/**
 * Sends an updated Firebase Token to the server.
 *
 */
public class RegistrationIntentService extends JobIntentService {
    /**
     * Fixed id so every enqueue joins the same JobIntentService work queue.
     */
    public static final int JOB_ID = 1293831120; // job id for JobIntentService.enqueueWork()

    private void sendRegistrationBroadcast(boolean successfulSave) {
        Intent intent = new Intent("WPRegistrationComplete");
        intent.putExtra("WPRegistrationCompleteResult", successfulSave);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Exit if push Id is missing.
        if (StringUtils2.isEmpty(DeviceSettings.getDevice().getPushId())) {
            return;
        }

        DeviceSettings.getDevice().setPushNotificationToken(Device.getPushNotificationToken());
        // An unknown status is treated as consent and saved as ON, along with the organization
        // ids.
        if (DeviceSettings.getDevice().getPnStatus() == Device.PnStatus.UNKNOWN) {
            // update device status to ON if it is unknown
            DeviceSettings.getDevice().setPnStatus(Device.PnStatus.ON);
            // update setting store
            Device.savePnStatus(Device.PnStatus.ON);
            LoginOrganizations.saveOrganizationIds();
        }

        // clear old reg id
        DeviceSettings.getDevice().setRegistrationId("");

        // A token handed in by onNewToken is sent directly; otherwise it is requested from
        // Firebase.
        if (intent.hasExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN)) {
            String token = intent.getStringExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN);
            if (!StringUtils2.isEmpty(token)) {
                sendTokenToServer(token);
                return;
            }
        }

        registerFirebaseToken();
    }

    /**
     * Enqueue the service. It will run on a background service soon.
     * @param context The context to use for operations.
     * @param work The work to be enqueued with the service.
     */
    public static void enqueueRegistration(Context context, Intent work) {
        JobIntentService.enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    /**
     * sends the Firebase Token to the server.
     * @param regId  The Firebase Token message received to transmit to the server.
     */
    private void sendTokenToServer(String regId) {
        DeviceSettings.getDevice().setRegistrationId(regId);
        final boolean pushNotificationsAreEnabled = Device.arePushNotificationsEnabled();
        // Every server outcome calls handleRegistrationResult, so each request ends in exactly one
        // broadcast.
        AccountSettingsHelper.saveDevice(DeviceSettings.getDevice(), pushNotificationsAreEnabled, new AccountSettingsHelper.SaveCallback() {
            @Override
            public void OnServerError(LoadError error) {
                handleRegistrationResult(false);
            }

            @Override
            public void onFailSave() {
                handleRegistrationResult(false);
            }

            @Override
            public void onSave() {
                // Push is switched on locally only after the server accepts the device.
                if (!pushNotificationsAreEnabled) {
                    Device.setPushNotificationsEnabled(true);
                }
                handleRegistrationResult(true);
            }
        });
    }

    /**
     * This handles the result received from the server. It stores the state of the token registration,
     * generates the registration alerts on the first success and broadcasts the result.
     *
     * @param success The success of the token transmitted to the web server, if any.
     */
    private void handleRegistrationResult(boolean success) {
        // The registration alert is added only on the first success; the stored flag stops repeats
        // until a failure resets it.
        if (success && !PreferenceStore.getFlag("WPSentTokenToServer")) {
            AlertManager.getInstance().addAlert(getApplicationContext(), SessionStore.getPatientAt(0), AlertType.PUSH_NOTIFICATION_REGISTRATION);
            AlertManager.getInstance().scheduleAlerts(getApplicationContext(), AlertHelper.getAlerts());
        }

        // A failure clears the flag, so the next success adds the alert again.
        PreferenceStore.putBoolean("WPSentTokenToServer", success);
        sendRegistrationBroadcast(success);
    }

    /**
     * Registers with Firebase for the token.
     */
    private void registerFirebaseToken(){
        FirebaseApp tempFirebaseApp = FirebaseHelper.getFirebaseApp(this);
        // A missing Firebase app or messaging component counts as a failed registration and is
        // still broadcast.
        if (tempFirebaseApp == null) {
            handleRegistrationResult(false);
            return;
        }

        FirebaseMessaging messaging = tempFirebaseApp.get(FirebaseMessaging.class);
        if (messaging == null) {
            handleRegistrationResult(false);
            return;
        }

        // The result comes back asynchronously in onTokenComplete.
        messaging.getToken().addOnCompleteListener(task -> onTokenComplete(task));
    }

    /**
     * Checks if the token is successfully retrieved. If the token isn't successfully retrieved, the token is marked as a failure and not transmitted to the server.
     * If the token is successfully retrieved, the token will be transmitted to the server.
     * @param task The task that has been completed.
     */
    private void onTokenComplete(Task<String> task) {
        // A successful task with an empty token is treated as failure.
        if (task.isSuccessful() && !StringUtils2.isEmpty(task.getResult())) {
            String token = task.getResult();
            sendTokenToServer(token);
            return;
        }
        handleRegistrationResult(false);
    }
}
