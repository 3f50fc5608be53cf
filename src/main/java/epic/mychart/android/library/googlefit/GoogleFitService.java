/*
 * Sends the Google Fit requests as legacy XML posts through one shared helper, which runs each as
 * a background task with no loading dialog. loadGoogleFitInfo describes this device's link in the
 * request and parses the reply into GoogleFitInfo, reporting to the listener on either path.
 * disconnectDevice sends only a device ID and relays the outcome. isAvailable checks Google Play
 * services against the app-wide context and reports false while that context is null.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

/**
 * The organization's side of Google Fit (legacy XML services under GoogleFit/): which readings it
 * takes, the devices linked, and taking a device's link back. Google Fit can be used only where
 * the device has Google Play services.
 */
public final class GoogleFitService {
    public interface GoogleFitInfoListener {
        void onGoogleFitInfoLoaded(GoogleFitInfo googleFitInfo);

        void onGoogleFitInfoFailed(LoadError error);
    }

    public interface DisconnectListener {
        void onDisconnected();

        void onDisconnectFailed(LoadError error);
    }

    private GoogleFitService() {
    }

    public static boolean isAvailable() {
        Context context = MyChartManager.getMyChartManager().getContext();
        return context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Every request goes to the MyChart_2013_Service namespace and is tied to whichever user is
     * current when it is sent, not when the reply arrives.
     */
    private static void post(String path, String body, AsyncCallback<String> callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(callback);
        task.setShowLoadingDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        task.executeLegacy(path, body, SessionStore.getCurrentUserIndex());
    }

    /** The organization's Google Fit information, for this device's link. */
    public static void loadGoogleFitInfo(LinkInformation link, final GoogleFitInfoListener listener) {
        // The request carries the device ID and the connection flag as DeviceID and IsConnected
        // elements; the link's sync flag is not sent.
        String body = "<GetGoogleFitInfoRequest>" + XmlParseUtil.element("DeviceID", link.getDeviceId()) + XmlParseUtil.element("IsConnected", link.isConnected()) + "</GetGoogleFitInfoRequest>";
        post("GoogleFit/GetGoogleFitInfo", body, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                GoogleFitInfo info = XmlParseUtil.parse(xml, "GoogleFitInfo", GoogleFitInfo.class);
                // A reply that does not parse into a GoogleFitInfo element still came back from
                // the server, so it becomes a LoadError with code 200 and the raw XML, sent down
                // the listener's failure path.
                if (info == null) {
                    listener.onGoogleFitInfoFailed(new LoadError(200, xml, null));
                } else {
                    listener.onGoogleFitInfoLoaded(info);
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onGoogleFitInfoFailed(error);
            }
        });
    }

    /** Takes back the device's link; the listener may be null. */
    public static void disconnectDevice(String deviceId, final DisconnectListener listener) {
        post("GoogleFit/DisconnectDevice", "<DisconnectDeviceRequest>" + XmlParseUtil.element("DeviceID", deviceId) + "</DisconnectDeviceRequest>", new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // Any successful reply counts as disconnected; its body is not read.
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onError(LoadError error) {
                if (listener != null) {
                    listener.onDisconnectFailed(error);
                }
            }
        });
    }
}
