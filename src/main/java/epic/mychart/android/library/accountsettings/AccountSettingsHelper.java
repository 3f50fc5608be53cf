/*
 * Provides static helpers for account settings on the server. Each call builds an XML request and
 * runs it through CustomAsyncTask.executeLegacy, which takes a method name, the body and the
 * current session user's index. The raw XML answer is then routed to a listener. The save-type
 * calls share saved(), which reduces an answer to saved, refused or error. The security-point
 * checks read the user held in SessionStore.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The account's devices and preferences on the server, and what the account may change.
 */
public final class AccountSettingsHelper {
    /**
     * Each load ends in exactly one of the two methods.
     */
    public interface DeviceLoadListener {
        void onDeviceLoaded(ServerListResult<Device> result);

        void onDeviceNotLoaded(LoadError error);
    }

    public interface PreferencesLoadListener {
        void onPreferencesLoaded(GetPatientPreferencesResponse response);

        void onPreferencesNotLoaded(LoadError error);
    }

    /**
     * Receives the raw XML, which the caller parses. AccountSettingsActivity parses it as an
     * AddDeviceResponse.
     */
    public interface ResponseListener {
        void onResponse(String response);

        void onError(LoadError error);
    }

    /**
     * OnServerError means the request itself failed, onFailSave means the server answered without
     * success, and onSave means it confirmed.
     */
    public interface SaveCallback {
        void OnServerError(LoadError error);

        void onFailSave();

        void onSave();
    }

    private AccountSettingsHelper() {
    }

    /**
     * With no signed-in user, every security point reads false.
     */
    private static boolean userHas(String securityPoint) {
        AuthenticateResponse user = SessionStore.getUser();
        return user != null && user.hasSecurityPoint(securityPoint);
    }

    public static boolean arePreferencesEnabled() {
        return userHas("NOTIFICATIONPREFERENCES");
    }

    public static boolean canChangePassword() {
        return userHas("CHANGEPASSWORD");
    }

    /** The organization lets users log in again with passcode or biometrics after a SAML login. */
    public static boolean isSmartAppSecondLoginEnabled() {
        return userHas("SMARTAPPSECONDLOGIN");
    }

    /** Biometric login is set up for the server and the device can do it. */
    public static boolean isBiometricPromptEnabled(Context context, WebServer server) {
        // Both conditions must hold. A device enabled for the organization but without biometric
        // hardware gives false.
        return DeviceSettings.isFingerprintEnabledFor(server.getOrgId()) && BiometricUtils.isBiometricAvailable(context);
    }

    /** Registers this device for passcode login; the answer is an AddDeviceResponse. */
    public static void addDevice(String username, String password, Device device, ResponseListener listener) {
        // htmlEncode keeps the user name and password as element text, so a password "a<b" is sent
        // as "a&lt;b".
        String request = "<AddDeviceRequest><Username>" + TextUtils.htmlEncode(username) + "</Username><Password>" + TextUtils.htmlEncode(password)
                + "</Password>" + device.toXml() + "</AddDeviceRequest>";
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(LoadError error) {
                listener.onError(error);
            }
        }).executeLegacy("AddDevice", request, SessionStore.getCurrentUserIndex());
    }

    /**
     * Registers the device's push token with the server, with the device's push status (whether
     * pushes were enabled on this device before does not change the request).
     */
    public static void saveDevice(Device device, boolean pushNotificationsEnabled, SaveCallback callback) {
        new CustomAsyncTask<String>(saved(callback)).executeLegacy("SaveDevice", "<SaveDeviceRequest>" + device.toPushXml() + "</SaveDeviceRequest>", SessionStore.getCurrentUserIndex());
    }

    /** Removes the device from the account: it gets no more pushes, and its token logs in no more. */
    public static void removeDevice(Device device, SaveCallback callback) {
        new CustomAsyncTask<String>(saved(callback)).executeLegacy("RemoveDevice", "<RemoveDeviceRequest>" + device.toXml() + "</RemoveDeviceRequest>", SessionStore.getCurrentUserIndex());
    }

    private static AsyncCallback<String> saved(SaveCallback callback) {
        return new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // A plain substring test: "<Success>True</Success>" or any added whitespace counts
                // as a refusal.
                if (xml.contains("<Success>true</Success>")) {
                    callback.onSave();
                } else {
                    callback.onFailSave();
                }
            }

            @Override
            public void onError(LoadError error) {
                callback.OnServerError(error);
            }
        };
    }

    public static void loadDevices(DeviceLoadListener listener) {
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                try {
                    // nextTag moves to the root element, and its name becomes the enclosing
                    // element that parseList reads its "Device" children from.
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(xml));
                    parser.nextTag();
                    listener.onDeviceLoaded(XmlParseUtil.parseList(parser, "Device", parser.getName(), Device.class));
                } catch (Exception e) {
                    // Any exception, including a parse error, is reported as code -1 with the raw
                    // XML attached.
                    listener.onDeviceNotLoaded(new LoadError(-1, xml, e));
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onDeviceNotLoaded(error);
            }
        }).executeLegacy("GetDevices", "<GetDevicesRequest/>", SessionStore.getCurrentUserIndex());
    }

    public static void loadPreferences(PreferencesLoadListener listener) {
        new CustomAsyncTask<String>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                // A null parse result becomes a code -1 error carrying the raw XML and no cause.
                GetPatientPreferencesResponse response = XmlParseUtil.parse(xml, "GetPatientPreferencesResponse", GetPatientPreferencesResponse.class);
                if (response == null) {
                    listener.onPreferencesNotLoaded(new LoadError(-1, xml, null));
                } else {
                    listener.onPreferencesLoaded(response);
                }
            }

            @Override
            public void onError(LoadError error) {
                listener.onPreferencesNotLoaded(error);
            }
        }).executeLegacy("GetPatientPreferences", "<GetPatientPreferencesRequest/>", SessionStore.getCurrentUserIndex());
    }
}
