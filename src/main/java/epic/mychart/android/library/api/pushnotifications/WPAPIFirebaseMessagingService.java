package epic.mychart.android.library.api.pushnotifications;

import epic.mychart.android.library.pushnotifications.CustomFcmListenerService;

/**
 * The SDK's Firebase messaging service, for the host app to extend: it shows the pushes and
 * registers new tokens (calls to super keep that).
 */
public class WPAPIFirebaseMessagingService extends CustomFcmListenerService {
}
