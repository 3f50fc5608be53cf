package epic.mychart.android.library.pushnotifications;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

/**
 * Helpers for push notification deep links
 *
 * Fetches details from the webservice and verifies the appropriate server and-or account.
 */
public final class DeepLinkPushHelper {

    /**
     * Callback for the action of fetching details
     */
    public interface PushDetailsCallback {
        void onDetailsReceived(@Nullable PushNotificationDetails details);
    }

    /**
     * Method for fetching the details from the Push Notification Details service for the given push notification id
     *
     * @param pushNotificationId the push notification ID for looking up the details
     * @param callback receives the details, or null if they are unavailable
     */
    public static void fetchDetailsAndNavigate(@Nullable String pushNotificationId, @Nullable PushDetailsCallback callback) {
        // A null callback means no request is made.
        if (callback == null) {
            return;
        }
        // Without the 2019 deep-link feature or with no id, the callback gets null and no request
        // is made.
        if (!isPushDeepLinkAvailable() || StringUtils2.isEmpty(pushNotificationId)) {
            callback.onDetailsReceived(null);
        } else {
            PushNotificationDetailsProvider.getService().createDetailsRequest(SessionStore.getUserContext(), pushNotificationId)
                    .setCompleteListener(new OnWebServiceCompleteListener<PushNotificationResponse>() {
                        @Override
                        public void onWebServiceComplete(PushNotificationResponse response) {
                            // A response without a PushNotification object also gives the callback
                            // null.
                            callback.onDetailsReceived(response.getPushNotification());
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            callback.onDetailsReceived(null);
                        }
                    }).run();
        }
    }

    /**
     * Retrieves whether the accounts match (PN for the current account opened)
     *
     * @return A boolean regarding the account match
     */
    public static boolean isCurrentAccountMatch() {
        if (DeepLinkManager.isDeepLinkPending() && SessionStore.getCurrentPatient() != null) {
            // Throws if the map has no "wprid" while a deep link is pending.
            return NotificationDataStore.getInstance().getWprIdFromMap().equals(SessionStore.getCurrentPatient().getAccountId());
        }
        return false;
    }

    /**
     * Return whether push notification deeplinking is available on the webserver or not
     *
     * @return Boolean dependent on whether deeplinking is available
     */
    public static boolean isPushDeepLinkAvailable() {
       return SessionStore.hasFeatures2019(AuthenticateResponse.Available2019Features.PushNotificationDeepLink);
    }

    /**
     * Checks whether there is a a match between orgIds
     *
     * @return Match boolean
     */
    public static boolean isOrgMatch(String organizationId) {
        // Matches the exact org or a server org with it plus "-" in front: org "c" matches "c" and
        // "c-x" but not "cx".
        String orgIdMatch = organizationId + "-";
        WebServer currentServer = SessionStore.getServer();
        boolean isMatch = false;

        if (currentServer == null) {
            return false;
        }

        // A server with a null org id throws here.
        String currentOrg = SessionStore.getServer().getOrgId();
        if (currentOrg.equals(organizationId) || currentOrg.startsWith(orgIdMatch)) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Returns the boolean which states whether the current org matches the notification org
     *
     * @return Org boolean
     */
    public static boolean isCurrentOrgMatch() {
        // With no pending deep link the orgs are not compared.
        if (!DeepLinkManager.isDeepLinkPending()) {
            return false;
        }
        String orgId = NotificationDataStore.getInstance().getOrgId();
        return isOrgMatch(orgId);
    }
}
