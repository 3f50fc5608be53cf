/*
 * Builds deep-link strings with DeepLinkManager.buildUri, each from a fixed host name and a single
 * query key, and turns such a link into an access result or an Intent. accessResultForActivity
 * delegates to DeepLinkManager. makeIntentForActivity goes through whichever deep-link component
 * is registered with ComponentAPIProvider. A host usually builds a link with one of the static
 * builders, checks access with it, then asks for the intent.
 */
package epic.mychart.android.library.api.shared;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.general.DeepLinkManager;

import java.util.Collections;

/**
 * The SDK's screens by deep link, for the host app: whether a patient may open one, the intent
 * that opens it (from the deep-link component), and the links of a record's details.
 */
public final class WPAPIActivity {
    private WPAPIActivity() {
    }

    public static WPAccessResult accessResultForActivity(String deepLink, IWPPatient patient) {
        return DeepLinkManager.accessResultFor(deepLink, patient);
    }

    /** The intent of the SDK's screen of the link, for the current patient, or null when the SDK has none. */
    public static Intent makeIntentForActivity(String deepLink, Context context) {
        // The component is looked up on every call; if none is registered under DeepLinkManager,
        // the method returns null instead of throwing.
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        return deepLinks == null ? null : deepLinks.makeIntentForActivity(deepLink, context);
    }

    /**
     * Each builder passes exactly one parameter, and a null ID goes to buildUri unchanged, since
     * singletonMap accepts null values.
     */
    public static String TestResultDetails(String orderId) {
        return DeepLinkManager.buildUri("testresultdetails", Collections.singletonMap("orderid", orderId));
    }

    public static String MessageDetails(String messageId) {
        return DeepLinkManager.buildUri("messagedetails", Collections.singletonMap("mid", messageId));
    }

    public static String AppointmentAVS(String csn) {
        return DeepLinkManager.buildUri("appointmentavs", Collections.singletonMap("csn", csn));
    }

    public static String FutureAppointmentDetails(String csn) {
        return DeepLinkManager.buildUri("futureappointmentdetails", Collections.singletonMap("csn", csn));
    }

    /** The appointment is named by its contact (csn), or by its date and time (dat). */
    public static String ECheckIn(String appointmentId, boolean isDat) {
        // Only the key changes with isDat: true sends the value as dat, false sends it as csn,
        // under the same echeckin host.
        return DeepLinkManager.buildUri("echeckin", Collections.singletonMap(isDat ? "dat" : "csn", appointmentId));
    }
}
