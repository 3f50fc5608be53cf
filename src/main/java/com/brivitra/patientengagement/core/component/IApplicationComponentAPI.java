package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Component API for applications.
 */
public interface IApplicationComponentAPI extends IComponentAPI {
    ////////////////////////////////////////////
    /// Session/authentication related items ///
    ////////////////////////////////////////////

    /**
     * Retrieve current session information
     *
     * @return current SessionInfo
     */
    PatientContext getCurrentPatientContext();

    /**
     * Retrieve current session information
     *
     * @return current SessionInfo
     */
    UserContext getCurrentUserContext();


    /**
     * Retrieve value indicating if we are fully authenticated (ex: on patient feed)
     *
     * @return True if we are fully authenticated
     */
    boolean isFullyAuthenticated();

    /**
     * Retrieve value indicating if we have an epic submitted app
     *
     * @return True if this is an epic submitted app
     */
    boolean isEpicSubmittedApp();

    /**
     * Retrieve value indicating if we have a self submitted app.
     *
     * @return True if this is a self submitted app
     */
    boolean isSelfSubmittedApp();

    /**
     * Start the idle timer in an iteration of our session.
     */
    void startIdleTimer();

    /**
     * Stop the idle timer in an iteration of our session.
     */
    void stopIdleTimer();

    /**
     * Reset the idle timer in an iteration of our session.
     */
    void resetIdleTimer();


    /**
     * Log out the active patient.
     *
     * @param activityContext - The Context of the current activity from which logout is being requested.  If triggered from a deeplink, this may be our main activity.
     */
    void logout(Context activityContext);


    ////////////////////////////////
    /// Application specific data ///
    ////////////////////////////////

    /**
     * Retrieve current application key
     *
     * @return Public key
     */
    String getApplicationKey();

    /**
     * Retrieve the default application id from App Library
     *
     * @return String identifier
     */
    default String getApplicationId() {
        // Implementations that do not override this give an empty string, not null, so callers
        // should test for emptiness rather than for null.
        return "";
    }

    /**
     * Retrieve the default device id from App Library
     *
     * @return String identifier
     */
    default String getDeviceId() {
        return "";
    }

    /**
     * Retrieve the default device name from App Library
     *
     * @return String identifier
     */
    default String getDeviceName() {
        return "";
    }

    /**
     * Indicates if this is an internal build (not expected for customers)
     *
     * @return True if we are internal
     */
    boolean isInternalBuild();

    /**
     * Indicates whether or not the test library has been explicitly expired via a separate API request
     *
     * @return If the test library has been expired
     */
    default boolean isTestLibraryExpired() {
        // Defaults to not expired, so only implementations that track expiry report true.
        return false;
    }

    /**
     * True if the application utilizes branded stories
     *
     * @return branded story
     */
    default boolean isBrandedApp() { return false; }

    /**
     * Retrieve the branded app org id for the current application. An empty string is returned if no org id is found.
     *
     * @param context - The context from which the org id is being requested
     * @return branded app org id
     */
    String getBrandedAppOrgId(Context context);

    /**
     * Retrieve the app's default url to host the privacy policy
     *
     * @return privacy policy url
     */
    String getPrivacyPolicyURL();

    /**
     * Indicates if the existing logout button should be visible or not
     *
     * @return boolean value
     */
    default boolean shouldEnableLogoutButton() { return true; }

    ////////////////////
    /// Event Methods///
    ////////////////////

    /**
     * Another user has logged in under the log in flow.  This is expected to reset the current user session and start fresh.
     *
     * @param context The context of current activity, may be a fragment launched for component hosting
     * @param user    new user selected person
     */
    void switchCurrentPerson(Context context, IPEPerson user);

    /**
     * Switch to another organization.
     *
     * @param activityContext The context of current activity, may be a fragment launched for component hosting
     */
    void switchOrg(Context activityContext);


}
