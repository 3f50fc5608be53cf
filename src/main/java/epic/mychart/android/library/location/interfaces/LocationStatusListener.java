/*
 * Receives the outcome of a location settings check as one of three calls; only the resolution
 * case carries the Play services result to act on.
 */
package epic.mychart.android.library.location.interfaces;

import com.google.android.gms.location.LocationSettingsResult;

/**
 * Told whether the device's location settings let the SDK see where the user is.
 */
public interface LocationStatusListener {
    void onLocationSettingsSatisfied();

    void onLocationSettingsResolutionRequired(LocationSettingsResult result);

    void onLocationSettingsUnavailable();
}
