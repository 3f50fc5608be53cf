/*
 * Answers the host with this device's push status through a listener. It checks the push token
 * saved on the device first, then asks AccountSettingsHelper for the account's devices and finds
 * this one by id through Device.equals.
 */
package epic.mychart.android.library.api.accountsettings;

import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.DeviceSettings;

/**
 * Whether this device gets the account's pushes, for the host app.
 */
public final class WPAPIAccountSettings {
    /**
     * getPushNotificationsStatus returns NOT_SUPPORTED only when no push token is saved.
     */
    public enum WPPushNotificationsStatus {
        ON, OFF, NOT_SUPPORTED
    }

    /** The outcome of changing the status. */
    public static final class WPSetPushNotificationsStatusResult {
        private WPSetPushNotificationsStatusResult() {
        }
    }

    public interface WPAPIPushNotificationsListener {
        void onPushNotificationsStatusReturned(WPPushNotificationsStatus status);

        void onSetPushNotificationsStatusResultReturned(WPSetPushNotificationsStatusResult result);
    }

    private WPAPIAccountSettings() {
    }

    /**
     * NOT_SUPPORTED while the device has no push token (RegistrationIntentService gives it one);
     * else whether the server sends this device pushes, as its list of the account's devices says
     * (null when the server cannot be asked).
     */
    public static void getPushNotificationsStatus(WPAPIPushNotificationsListener listener) {
        // getPushNotificationToken returns "" when no token was saved, so this path ends without
        // calling the server.
        if (Device.getPushNotificationToken().isEmpty()) {
            listener.onPushNotificationsStatusReturned(WPPushNotificationsStatus.NOT_SUPPORTED);
            return;
        }
        AccountSettingsHelper.loadDevices(new AccountSettingsHelper.DeviceLoadListener() {
            @Override
            public void onDeviceLoaded(ServerListResult<Device> result) {
                // OFF is the answer when no listed device matches the device DeviceSettings holds.
                WPPushNotificationsStatus status = WPPushNotificationsStatus.OFF;
                for (Device device : result.getItems()) {
                    // The matched entry's description, name and status are copied onto the stored
                    // device, so later reads see what the server reported.
                    if (device.equals(DeviceSettings.getDevice())) {
                        DeviceSettings.getDevice().updateFrom(device);
                        // UNKNOWN counts as OFF. If several entries share the id, the last one
                        // wins: statuses ON then OFF give OFF.
                        status = device.getPnStatus() == Device.PnStatus.ON ? WPPushNotificationsStatus.ON : WPPushNotificationsStatus.OFF;
                    }
                }
                listener.onPushNotificationsStatusReturned(status);
            }

            @Override
            public void onDeviceNotLoaded(LoadError error) {
                // The listener receives null rather than a status when the devices could not be
                // loaded.
                listener.onPushNotificationsStatusReturned(null);
            }
        });
    }
}
