package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.HashMap;

/**
 * Component API to allow the deeplink component to communicate with other components.
 */
public interface IDeepLinkComponentAPI extends IComponentAPI {

    /**
     * Request a intent for a specific deeplink activity for the user to switch to but don't launch it - ex. in the case when initializing MyChart and we need to log in.
     *
     * @param classPath       - the full name of the activity_deeplink we are trying to launch (ex: OrganizationSelectorActivity.class.getCanonicalName)
     * @param LaunchingContext - The context of the host (ex: MainActivity)
     * @return Intent - Intent for the deeplink
     */
    Intent makeIntentForActivity(String classPath, Context LaunchingContext);


    /**
     * Launch the activity for the given deeplink activity in context of the given user.
     *
     * @param context    - The context of the host activity that is making the request
     * @param user       - the user that we are making the deeplink for
     * @param classPath  - the canonical class name of the activity to start
     * @param jsonString - the arguments to pass into the activity (ex. an object's JSON)
     */
    void launchActivity(Context context, IPEPerson user, String classPath, String jsonString);

    /**
     * Retrieve the last intent URL received, if one is saved.  This may be needed for some onboarding in highly restricted accounts.
     *
     * @return String representation with the URL, or null if none is stored.
     */
    String getEpicMyChartUrl();

    /**
     * Clear the stored epicmychart URL.  This should be done when consuming or obsoleting it.
     */
    void clearEpicMyChartUrl();

    /**
     * Create an HTTP MyChart URL deep link from a deep link string and a list of query
     * parameters
     *
     * @param deepLinkUrl HTTP MyChart URL Deep Link, with or without query parameters
     * @param queryParams HttpMyChart URL Deep Link query string parameters, as key:value pairs
     * @return The complete deep link
     */
    String constructEpicHttpDeepLinkUrl(String deepLinkUrl, HashMap<String, String> queryParams);
}
