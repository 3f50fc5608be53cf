package epic.mychart.android.library.onmyway;

import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.List;
import java.util.Set;

/**
 * Shows the On My Way web view and hands destination links off as navigation requests.
 */
public class WebOnMyWayActivity extends JavaScriptWebViewActivity
{

    //region Lifecycle Methods

    @Override
    protected void setUpViews()
    {
        // The title field is filled in setUpFromIntent, so this relies on the base class calling
        // setUpFromIntent before setUpViews; otherwise the title would be whatever the field held
        // before.
        setTitle(title);
    }

    /**
     * Sets up the On My Way content and starts loading it.
     */
    @Override
    protected void setUpFromIntent(Intent data)
    {
        this.contentType = 1;
        this.title = BaseFeatureType.ONMYWAY.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        // No extra parameters are passed, so the feature loads with only its name as the key.
        loadFeature("OnMyWay", (List) null, true);
    }

    /**
     * Overridden so location manager can be stopped when activity is being finished.
     */
    @Override
    protected void onFinishing()
    {
        AlertManager.getInstance().refreshAlerts(this, SessionStore.getCurrentPatient());
        // Location tracking is turned off only when the activity is finishing, not when it is
        // paused, so tracking continues while the page is in the background.
        AppointmentLocationManager.setTracking(false);
        super.onFinishing();
    }
    //endregion

    //region Overridden URI analysis methods

    /**
     * Looks for a JavaScript encoded destination location in the URI,
     * sending it as a navigation request if found.
     *
     * @see JavaScriptWebViewActivity#handleUri(Uri)
     */
    @Override
    protected boolean handleUri(Uri uri)
    {
        Set<String> queryParams = uri.getQueryParameterNames();
        String destinationName = uri.getQueryParameter("destination");

        // Both checks are needed: a destination key with no value returns null and falls through
        // to the base handler rather than starting navigation with a null name.
        if (queryParams.contains("destination") && destinationName != null)
        {
            ActivityLauncher.navigateTo(this, destinationName, "for on my way", sourceTag);
            return true;
        }
        // Returning true above consumes the URI, so any other handling the base class would do is
        // skipped for destination links.
        return super.handleUri(uri);
    }
    //endregion
}
