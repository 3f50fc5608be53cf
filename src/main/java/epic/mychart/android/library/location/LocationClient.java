package epic.mychart.android.library.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import epic.mychart.android.library.location.interfaces.LocationStatusListener;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Provides access to the user's location through Google Play services.
 */
public class LocationClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Single shared instance handed out by getInstance; the public constructor can still create
     * further independent clients.
     */
    private static LocationClient instance = null;
    private Context context;
    private GoogleApiClient apiClient;
    private LocationRequest highAccuracyRequest;
    private LocationRequest balancedRequest;
    private Location lastLocation;
    private LocationStatusListener listener;

    public LocationClient(Context context) {
        this.context = context;
        // apiClient is always null here because fields start null, so every construction builds a
        // new client and new location requests.
        if (apiClient == null) {
            buildApiClient(context);
        }
    }

    /**
     * Checks the location settings and notifies the listener of the result.
     */
    private void checkLocationSettings() {
        // Runs only after the client is connected, from onConnected or setListener; the result
        // arrives asynchronously through the callback below.
        LocationServices.SettingsApi.checkLocationSettings(
                apiClient,
                buildSettingsRequest()
        ).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(final LocationSettingsResult locationSettingsResult) {
                // Check the results
                Status status = locationSettingsResult.getStatus();
                // Each status notifies the listener at most once, and only if a listener has been
                // set; a null listener silently drops the result.
                switch (status.getStatusCode()) {
                    // If the device is already configured appropriately, we are good to go!
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Build the lastLocation
                        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // The last location is refreshed only when fine location permission is
                            // granted; otherwise lastLocation keeps its previous value, which may
                            // be null.
                            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                        }

                        // Notify the listener, which reads the location just stored
                        if (listener != null) {
                            listener.onLocationSettingsSatisfied();
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location requests need to be changed. Notify the listener.
                        if (listener != null) {
                            // The full result is passed on so the listener can use its resolution
                            // to prompt the user to change settings.
                            listener.onLocationSettingsResolutionRequired(locationSettingsResult);
                        }
                        break;
                    default:
                        // Nothing we can do. Notify the listener
                        if (listener != null) {
                            listener.onLocationSettingsUnavailable();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Refreshes lastLocation from the fused location provider.
     */
    public void refreshLastLocation() {
        // Without fine location permission nothing happens and lastLocation keeps its previous
        // value.
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // connect() returns before the connection is established, so when not yet connected
            // the location is refreshed later by the settings check run from onConnected.
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every successful connection triggers a settings check, which also refreshes lastLocation
        // when permission allows.
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * A failed connection is reported the same way as unusable location settings, so listeners
     * cannot tell the two apart.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Notify the listener
        if (listener != null) {
            listener.onLocationSettingsUnavailable();
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized LocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new LocationClient(context);
        }
        return instance;
    }

    /**
     * Returns the last known location.
     */
    public Location getLastLocation() {
        // May be null until a settings check or refresh has stored a location.
        return lastLocation;
    }

    /**
     * Replaces any earlier listener. If the client is already connected, the check runs at once;
     * otherwise it runs after onConnected fires.
     */
    public void setListener(LocationStatusListener listener) {
        this.listener = listener;
        if (!apiClient.isConnected()) {
            apiClient.connect();
        } else {
            checkLocationSettings();
        }
    }

    /**
     * Builds a settings request based on the location requests defined at initialization.
     *
     * @return LocationSettingsRequest to be run on the settings client.
     */
    private LocationSettingsRequest buildSettingsRequest() {
        // Both requests are added so the settings check covers the high accuracy and the balanced
        // power modes together.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(highAccuracyRequest);
        builder.addLocationRequest(balancedRequest);
        return builder.build();
    }

    /**
     * Builds the API client and the location requests.
     *
     * @param context The context to build location dependencies in.
     */
    private synchronized void buildApiClient(Context context) {
        // The application context is used so the client does not keep an Activity alive, since the
        // instance can outlive it.
        apiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequests();
    }

    /**
     * Creates the settings requests needed for location updates from Google. These are stored in
     * local variables:
     * <p>
     * 1. highAccuracyRequest - Prioritizes getting accurate location
     * 2. balancedRequest - Balances accuracy against power use.
     */
    private void createLocationRequests() {
        // A request for high accuracy
        highAccuracyRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(5000);

        // A balanced level
        balancedRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(3600000)
                .setFastestInterval(60000);
    }
}
