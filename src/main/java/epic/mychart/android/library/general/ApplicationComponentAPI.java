/*
 * Answers the SDK modules' questions about the running app by handing each call to the library's
 * static stores: SessionStore for the signed-in user and patient, MyChartManager for the app's
 * context and kind of submission, DeviceSettings for the device, UserActivityTracker for the idle
 * timer and LogoutController for logging out. It keeps no state of its own, so every result
 * reflects the session as it is at the time of the call.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.utilities.DeviceSettings;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * The app as the SDK's modules see it, registered under Application: the session, this app and
 * device, the idle timer and logging out.
 */
public class ApplicationComponentAPI implements IApplicationComponentAPI {
    /**
     * Every method that takes no context goes through the manager's stored context, so
     * MyChartManager must hold one before any of them is called.
     */
    private Context context() {
        return MyChartManager.getMyChartManager().getContext();
    }

    @Override
    public PatientContext getCurrentPatientContext() {
        // With no signed-in user this is null rather than whatever SessionStore would return, and
        // getCurrentUserContext follows the same rule.
        return SessionStore.getUser() == null ? null : SessionStore.getPatientContext();
    }

    @Override
    public UserContext getCurrentUserContext() {
        return SessionStore.getUser() == null ? null : SessionStore.getUserContext();
    }

    @Override
    public boolean isFullyAuthenticated() {
        // Only the FULLY_AUTHENTICATED status counts; any other status gives false.
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED;
    }

    @Override
    public boolean isEpicSubmittedApp() {
        return MyChartManager.isEpicSubmittedApp();
    }

    @Override
    public boolean isSelfSubmittedApp() {
        return MyChartManager.isSelfSubmittedApp();
    }

    @Override
    public boolean isBrandedApp() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public void startIdleTimer() {
        UserActivityTracker.start();
    }

    @Override
    public void stopIdleTimer() {
        UserActivityTracker.stop();
    }

    @Override
    public void resetIdleTimer() {
        UserActivityTracker.reset();
    }

    @Override
    public void logout(Context activityContext) {
        new LogoutController().logout(activityContext, true, true, null);
    }

    @Override
    public String getApplicationKey() {
        // The key and the ID are both the package name, so the two always match.
        return context().getPackageName();
    }

    @Override
    public String getApplicationId() {
        return context().getPackageName();
    }

    @Override
    public String getDeviceId() {
        return DeviceSettings.getOrCreateDeviceId();
    }

    @Override
    public String getDeviceName() {
        return DeviceSettings.getDeviceName();
    }

    @Override
    public boolean isInternalBuild() {
        // An internal build here means a debuggable one: the FLAG_DEBUGGABLE bit is set in the
        // application's flags.
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public String getBrandedAppOrgId(Context context) {
        // Read from the caller's context rather than the stored one, so the resource follows that
        // context's configuration.
        return context.getString(R.string.Branding_OrganizationID);
    }

    @Override
    public String getPrivacyPolicyURL() {
        return context().getString(R.string.wp_privacy_policy_url);
    }

    @Override
    public void switchCurrentPerson(Context context, IPEPerson user) {
        // A person that is not a PatientAccess is ignored, and the current user stays as it was.
        if (user instanceof PatientAccess) {
            SessionStore.setCurrentUserIndex(context, SessionStore.indexOfPatient((PatientAccess) user));
        }
    }

    /** Another organization is chosen from the login screen, after a logout. */
    @Override
    public void switchOrg(Context activityContext) {
        logout(activityContext);
    }
}
