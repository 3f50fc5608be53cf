/*
 * Holds account-settings data from three asynchronous loads: the device list, patient preferences
 * and two-factor information. onCreate marks the fragment retained and starts loadAll. Each load
 * callback stores its result, sets its own loaded flag and, when a listener is attached, forwards
 * the result to the host activity, which onAttach requires to implement AccountSettingsListener.
 * isAllLoaded counts preferences and two-factor as loaded when those features are off, and reset
 * clears and reloads only after every load has finished. The other public methods change the
 * current device's notification status and the device list in place, and turning notifications off
 * also clears stored auth state and the restricted-access token.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsFragment extends BaseFragment {

    /**
     * Set only by a successful preferences load, so it stays null after a failure and after reset.
     */
    private GetPatientPreferencesResponse preferencesResponse;
    /**
     * Holds every server device except the current one; onDeviceLoaded appends to it and reset
     * swaps in a new list.
     */
    private List<Device> devices;
    /**
     * The current device, taken from DeviceSettings after it is matched in the server list or by
     * loadCurrentDevice or toggleNotifications; null until then and after it is turned off or
     * removed.
     */
    private Device deviceResponse;

    /**
     * Null until a successful two-factor load; a failed load leaves it null.
     */
    private IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation;

    /**
     * Set in onAttach and cleared in onDetach, so each async callback checks it for null before
     * use.
     */
    private AccountSettingsListener listener;

    /**
     * Each flag is set once its load finishes, including failed preference and two-factor loads,
     * so isAllLoaded can become true with null data. A failed device load also sets its flag.
     */
    private boolean devicesLoaded;
    private boolean preferencesLoaded;
    private boolean twoFactorLoaded;

    /**
     * A failed preferences or two-factor load is reported through the same method as a success,
     * with null.
     */
    public interface AccountSettingsListener {
        void onTwoFactorInfoLoaded(IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInformation);
        void onDevicesLoaded(Device deviceResponse, List<Device> devices);
        void onPreferencesLoaded(GetPatientPreferencesResponse preferences);

        void onDevicesLoadFailed(LoadError error, boolean allowLogOut);
    }

    public AccountSettingsFragment() {
        devices = new ArrayList<>();
    }

    public static AccountSettingsFragment newInstance() {

        return new AccountSettingsFragment();
    }

    /**
     * Clears the prelogin covid status token
     */
    private void clearCovidStatusToken() {
        // If no authentication component is registered, nothing is cleared.
        IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (auth != null) {
            auth.removeRestrictedAccessToken(ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser()), IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, false);
        }
    }

    public GetPatientPreferencesResponse getPreferences() {
        return preferencesResponse;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public Device getDevice() {
        return deviceResponse;
    }

    public IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInfo() {
        return twoFactorInformation;
    }

    public boolean isAllLoaded() {
        return isDevicesLoaded() && isPreferencesLoaded() && isTwoFactorLoaded();
    }

    public boolean isDevicesLoaded() {
        return devicesLoaded;
    }

    /**
     * loadAll never requests preferences while they are disabled, so this reports true; otherwise
     * isAllLoaded could never become true.
     */
    public boolean isPreferencesLoaded() {
        if (!AccountSettingsHelper.arePreferencesEnabled()) {
            return true;
        }

        return preferencesLoaded;
    }

    public boolean isTwoFactorLoaded() {
        IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // Mirrors the two-factor check in loadAll: when opt-in is unsupported, no request is made,
        // so this counts as loaded.
        if (!auth.supportsTwoFactorOptIn(ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser()))) {
            return true;
        }

        return twoFactorLoaded;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, before any load callback needs the listener.
        if (context instanceof AccountSettingsListener) {
            listener = (AccountSettingsListener) context;
        }
        else {
            throw new ClassCastException(context.toString()
                    + " must implement " + AccountSettingsListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not created again when its activity is recreated, so loadAll runs
        // once and results from requests still running reach the new activity through onAttach.
        setRetainInstance(true);
        loadAll();
    }

    // Drop the listener since the fragment is retained across activity recreation
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Wipes current data and reloads from web service calls
     */
    public void reset() {
        // Ignoring reset while a load is pending keeps an old callback and a new one from both
        // writing into the freshly cleared fields.
        if (!isAllLoaded()) {
            return;
        }

        deviceResponse = null;
        // A new list, not clear(), so a list the listener already received in onDevicesLoaded is
        // not emptied for that caller.
        devices = new ArrayList<>();
        devicesLoaded = false;

        preferencesResponse = null;
        preferencesLoaded = false;

        twoFactorInformation = null;
        twoFactorLoaded = false;

        loadAll();
    }

    /**
     * Completes the turn off notifications process
     */
    public void turnOffNotifications() {
        // Clears in place, so a list the listener got earlier is emptied too.
        devices.clear();
        deviceResponse = null;

        Device.savePnStatus(Device.PnStatus.OFF);

        DeviceSettings.clearAuthStateCurrent(getContext());
        DeviceSettings.clearAuthCurrent(getContext());
        clearCovidStatusToken();
    }

    /**
     * Loads the current device from device settings
     */
    public void loadCurrentDevice() {
        // Keeps a device already matched from the server list and falls back to DeviceSettings
        // only when none is set.
        if (deviceResponse == null) {
            deviceResponse = DeviceSettings.getDevice();
        }
    }

    /**
     * Toggles notifications
     */
    public void toggleNotifications() {
        // With no current device, fetches it and turns notifications on. Otherwise ON becomes OFF
        // and any other status becomes ON.
        if (deviceResponse == null) {
            deviceResponse = DeviceSettings.getDevice();
            deviceResponse.setPnStatus(Device.PnStatus.ON);
        } else {
            if (deviceResponse.getPnStatus() == Device.PnStatus.ON) {
                deviceResponse.setPnStatus(Device.PnStatus.OFF);
            } else {
                deviceResponse.setPnStatus(Device.PnStatus.ON);
            }
        }

        // Persists whichever status was chosen above.
        Device.savePnStatus(deviceResponse.getPnStatus());
    }

    /**
     * Loads all information concurrently
     */
    private void loadAll() {
        // The requests run without waiting for each other and may finish in any order, so each has
        // its own loaded flag.
        loadDevices();

        if (AccountSettingsHelper.arePreferencesEnabled()) {
            loadPreferences();
        }

        IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext authState = ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser());
        // Without a user context the two-factor load is skipped.
        if (authState != null && auth.supportsTwoFactorOptIn(authState)) {
            loadTwoFactorInformation(auth, authState);
        }
    }

    /**
     * Loads two factor information via the authentication service
     */
    private void loadTwoFactorInformation(IAuthenticationComponentAPI auth, UserContext userContext) {
        auth.loadTwoFactorInformation(userContext, new OnWebServiceCompleteListener<IAuthenticationComponentAPI.ITwoFactorInformation>() {
            @Override
            public void onWebServiceComplete(IAuthenticationComponentAPI.ITwoFactorInformation info) {
                // The result is stored before the flag is set, so a listener that checks
                // isAllLoaded also sees the data.
                twoFactorInformation = info;

                twoFactorLoaded = true;
                if (listener != null) {
                    listener.onTwoFactorInfoLoaded(twoFactorInformation);
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Failure still sets the flag so isAllLoaded can become true. The listener gets
                // null through the success method.
                twoFactorLoaded = true;
                if (listener != null) {
                    listener.onTwoFactorInfoLoaded(null);
                }
            }
        });
    }

    /**
     * Loads a list of devices via an AccountSettingsHelper.DeviceLoadListener
     */
    private void loadDevices() {
        AccountSettingsHelper.loadDevices(new AccountSettingsHelper.DeviceLoadListener() {

            @Override
            public void onDeviceLoaded(ServerListResult<Device> result) {
                // Splits the server list. For example, [A, current, B] makes deviceResponse the
                // current device and appends A and B after any devices already in the list.
                for (Device device : result.getItems()) {
                    if (device.equals(DeviceSettings.getDevice())) {
                        // Copies the server entry's values into DeviceSettings.getDevice() through
                        // updateFrom, then takes deviceResponse from DeviceSettings rather than
                        // from the server entry.
                        DeviceSettings.getDevice().updateFrom(device);
                        AccountSettingsFragment.this.deviceResponse = DeviceSettings.getDevice();
                        // Saves the status the server reports for this device as the local
                        // notification status.
                        Device.savePnStatus(AccountSettingsFragment.this.deviceResponse.getPnStatus());
                    } else {
                        devices.add(device);
                    }
                }

                // Set after the loop, so the listener receives the complete split.
                devicesLoaded = true;
                if (listener != null) {
                    listener.onDevicesLoaded(deviceResponse, devices);
                }
            }

            @Override
            public void onDeviceNotLoaded(LoadError loadError) {
                // allowLogOut is always true on this path, and devicesLoaded is set so reset can reload.
                devicesLoaded = true;
                if (listener != null) {
                    listener.onDevicesLoadFailed(loadError, true);
                }
            }
        });
    }

    /**
     * Loads patient preferences via an AccountSettingsHelper.PreferencesLoadListener
     */
    private void loadPreferences() {
        AccountSettingsHelper.loadPreferences(new AccountSettingsHelper.PreferencesLoadListener() {
            @Override
            public void onPreferencesLoaded(GetPatientPreferencesResponse prefsResponse) {
                preferencesResponse = prefsResponse;

                preferencesLoaded = true;
                if (listener != null) {
                    listener.onPreferencesLoaded(preferencesResponse);
                }
            }

            @Override
            public void onPreferencesNotLoaded(LoadError error) {
                // Same failure handling as the two-factor load: the flag is set and null is
                // reported.
                preferencesLoaded = true;
                if (listener != null) {
                    listener.onPreferencesLoaded(null);
                }
            }
        });
    }

    /**
     * Removes the input device from the device list
     *
     * @param device Device to remove
     */
    public void removeDevice(Device device) {
        // Special handling for the current device
        if (device.equals(DeviceSettings.getDevice())) {
            // onDeviceLoaded never adds the current device to devices, so removing it means
            // turning its notifications off and clearing its stored auth, as turnOffNotifications
            // does.
            deviceResponse = null;
            // Marks the passed object OFF as well as the saved status.
            device.setPnStatus(Device.PnStatus.OFF);
            Device.savePnStatus(Device.PnStatus.OFF);

            DeviceSettings.clearAuthStateCurrent(getContext());
            DeviceSettings.clearAuthCurrent(getContext());
            clearCovidStatusToken();
        } else {
            // Walks backwards so each removal cannot shift entries not yet visited, and it removes
            // every equal entry, not just the first.
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (device.equals(devices.get(i))) {
                    devices.remove(i);
                }
            }
        }
    }
}
