/*
 * The arguments carry the Google Fit info, the row names to show, and whether to start sign-in at
 * once. onCreateView unpacks them, copies the other devices' links into a list this screen owns,
 * and draws the screen with refresh. Each change sets changed and updates the connection status,
 * and refresh then redraws from GoogleFitManager's state. The changes are connecting or
 * disconnecting this device, or removing another device's link. handleBackPressed packs the list,
 * the status and the changed flag into the activity's result.
 */
package epic.mychart.android.library.googlefit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Managing the Google Fit connections: connecting this device (signing in to a Google account
 * with the fitness scopes) or disconnecting it, and taking back the links of the patient's other
 * devices. What changed goes back to Track My Health as the screen's result.
 */
public class GoogleFitLinksFragment extends BaseFragment {
    /**
     * The class-name prefix keeps these argument keys apart from any other keys in the bundle.
     */
    private static final String KEY_INFO = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_INFO";
    private static final String KEY_ROW_NAMES = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_ROW_NAMES";
    private static final String KEY_TRY_SIGN_IN = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_TRY_SIGN_IN";
    /**
     * Lets onPostLoginActivityResult recognise the sign-in result.
     */
    private static final int REQUEST_SIGN_IN = 1;

    private GoogleFitInfo googleFitInfo;
    private HashMap<Integer, String> rowNames;
    private GoogleFitManager manager;
    /**
     * Filled once from the arguments; disconnect removes entries, and this same list is returned
     * in the result.
     */
    private final ArrayList<LinkedDevice> otherConnections = new ArrayList<>();
    /**
     * Stays 0 until the user acts: it becomes 1 after a successful sign-in and -1 after
     * disconnecting this device.
     */
    private int connectionStatus;
    /**
     * Set by any change. It decides whether back is intercepted and also tells the caller to
     * reload readings.
     */
    private boolean changed;
    private TextView statusText;
    private Button connectButton;
    private LinearLayout connectionsLayout;

    @SuppressWarnings("unchecked")
    public static GoogleFitLinksFragment newInstance(GoogleFitInfo googleFitInfo, HashMap<Integer, String> rowNames, HashMap<Integer, Integer> decimals,
                                                     HashMap<Integer, String> weightUnits, boolean trySignIn) {
        GoogleFitLinksFragment fragment = new GoogleFitLinksFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_INFO, googleFitInfo);
        // The HashMap goes in as a Serializable, which is why onCreateView casts it back with an
        // unchecked cast.
        args.putSerializable(KEY_ROW_NAMES, rowNames);
        args.putBoolean(KEY_TRY_SIGN_IN, trySignIn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        googleFitInfo = requireArguments().getParcelable(KEY_INFO);
        rowNames = (HashMap<Integer, String>) requireArguments().getSerializable(KEY_ROW_NAMES);
        manager = new GoogleFitManager(requireContext());
        // With no info, the list of other connections stays empty.
        if (googleFitInfo != null) {
            otherConnections.addAll(googleFitInfo.getLinkedDevices());
        }
        View view = inflater.inflate(R.layout.wp_google_fit_links_fragment, container, false);
        statusText = view.findViewById(R.id.wp_google_fit_status);
        connectButton = view.findViewById(R.id.wp_google_fit_connect);
        connectionsLayout = view.findViewById(R.id.wp_google_fit_other_connections);
        ((TextView) view.findViewById(R.id.wp_google_fit_rows)).setText(rowNames == null ? "" : StringUtils2.joinList(requireContext(), new ArrayList<>(rowNames.values())));
        connectButton.setOnClickListener(v -> toggleConnection());
        // Draws the starting state before any automatic sign-in begins.
        refresh();
        // Runs only on first creation, so rotating the screen does not start sign-in again. It
        // also runs only when not yet connected, so the toggle means connect.
        if (savedInstanceState == null && requireArguments().getBoolean(KEY_TRY_SIGN_IN) && !manager.isConnected()) {
            toggleConnection();
        }
        return view;
    }

    private void refresh() {
        boolean connected = manager.isConnected();
        statusText.setText(connected ? R.string.wp_google_fit_connected : R.string.wp_google_fit_not_connected);
        connectButton.setText(connected ? R.string.wp_google_fit_disconnect : R.string.wp_connect_to_google_fit);
        // Old rows are removed first, so each refresh shows every device exactly once.
        connectionsLayout.removeAllViews();
        for (final LinkedDevice device : otherConnections) {
            View row = getLayoutInflater().inflate(R.layout.wp_google_fit_connection_row, connectionsLayout, false);
            ((TextView) row.findViewById(R.id.wp_google_fit_device_name)).setText(device.getName());
            row.findViewById(R.id.wp_google_fit_device_disconnect).setOnClickListener(v -> disconnect(device));
            connectionsLayout.addView(row);
        }
    }

    private void disconnect(final LinkedDevice device) {
        GoogleFitService.disconnectDevice(device.getDeviceId(), new GoogleFitService.DisconnectListener() {
            @Override
            public void onDisconnected() {
                // Runs only on success; the result handed back then lacks this device too.
                otherConnections.remove(device);
                changed = true;
                refresh();
            }

            @Override
            public void onDisconnectFailed(LoadError error) {
                // On failure the list and the changed flag stay as they were.
                onWebServiceTaskFailed(error, false);
            }
        });
    }

    private void toggleConnection() {
        if (manager.isConnected()) {
            // Disconnects locally first, then asks the server to unlink this device's ID, with no
            // listener for the answer.
            manager.disconnect();
            GoogleFitService.disconnectDevice(DeviceSettings.getOrCreateDeviceId(), null);
            connectionStatus = -1;
            changed = true;
            refresh();
        } else if (!GoogleFitService.isAvailable()) {
            AlertDialogHelper.showAlert(requireContext(), R.string.wp_google_fit_unavailable);
        } else {
            // The result comes back to onPostLoginActivityResult with REQUEST_SIGN_IN.
            startActivityForResult(GoogleSignIn.getClient(requireActivity(), GoogleFitManager.signInOptions()).getSignInIntent(), REQUEST_SIGN_IN);
        }
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Success is judged by GoogleFitManager now reporting a
        // connection, so a cancelled sign-in changes nothing.
        if (requestCode == REQUEST_SIGN_IN && manager.isConnected()) {
            connectionStatus = 1;
            changed = true;
            // Records, under a Track My Health key, the storage prefix plus the current account ID
            // of the user who linked Google Fit.
            PreferenceStore.putString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", CustomStrings.getStoragePrefix() + SessionStore.getCurrentAccountId());
            refresh();
        }
    }

    /** Whether there is a change to hand back. */
    public boolean shouldHandleBackPressed() {
        return changed;
    }

    /** Hands the changes back as the screen's result, closing it if asked. */
    public void handleBackPressed(boolean finish) {
        Activity activity = requireActivity();
        // The result is always RESULT_OK; the reload flag tells the caller whether to fetch the
        // readings again.
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS", otherConnections)
                .putExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", connectionStatus)
                .putExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", changed));
        // With finish false the activity stays open, and closing it is left to the caller.
        if (finish) {
            activity.finish();
        }
    }
}
