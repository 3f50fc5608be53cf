/*
 * Static helpers shared by the SDK's screens: starting activities and store pages, with fallbacks
 * when no app handles an intent; wrapping up a logout; restarting after a lost session; and
 * keeping the audit log held in SessionStore. Logout state lives in one static flag, which
 * setExternalLogout arms and launchAfterLogout reads once and then clears. Audit entries go into
 * SessionStore's log through addAuditLogItem. They leave through sendAuditLog, which posts them
 * with CustomAsyncTask and empties the log.
 */
package epic.mychart.android.library.utilities;

import java.io.File;
import android.widget.TextView;
import android.app.DownloadManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardManager;

/**
 * Starts the SDK's screens and apps, ends a session's navigation on logout, keeps the session's
 * audit log, and encodes stored secrets.
 */
public final class ActivityLauncher {
    /**
     * Only launchAfterLogout reads and resets this, so a true value lasts for a single logout.
     */
    private static boolean externalLogout;

    private ActivityLauncher() {
    }

    /**
     * Only the first length bytes are encoded, and NO_WRAP keeps the text on one line; decode must
     * use the same flag to read it back.
     */
    public static String encode(byte[] bytes, int length) {
        return Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String getFlagKey() {
        return "epic.mychart.android.library.utilities.ActivityLauncher#flag";
    }

    public static String getSwitchOrganizationsOnboardingKey() {
        return "epic.mychart.android.library.prelogin.SwitchOrganizationOnboardingView#shown";
    }

    /** The kind of access the user has to the patient, as the server names it. */
    public static String getAccessLabel(Context context, PatientAccess access) {
        return access.getStatus() == null ? "" : access.getStatus();
    }

    /** Adds an entry to the session's audit log, sent with the next sendAuditLog. */
    public static void addAuditLogItem(AuditLogItem item) {
        // When the session has no log, the entry is dropped without notice.
        if (SessionStore.getAuditLog() != null) {
            SessionStore.getAuditLog().add(item);
        }
    }

    public static void logAuditItem(AuditLogItem item) {
        addAuditLogItem(item);
    }

    /** Sends the session's audit log entries to the server. */
    public static void sendAuditLog() {
        if (SessionStore.getAuditLog() == null || SessionStore.getAuditLog().isEmpty()) {
            return;
        }
        // The request has no callback and no context, so it shows no loading dialog and its result
        // is never seen here.
        new CustomAsyncTask<String>(null).executeLegacy("SaveAuditLog", SessionStore.getAuditLog().toXml(), SessionStore.getCurrentUserIndex());
        // The XML was already built, so the log is emptied at once, before the server answers;
        // entries added later start a fresh batch.
        SessionStore.getAuditLog().clear();
    }

    /** A deep link can be opened once a user has completed a login. */
    public static boolean canLaunchDeepLink() {
        // A user who has started logging in but has not finished does not count.
        return SessionStore.getUser() != null && !SessionStore.isLoginIncomplete();
    }

    /** The app is running a session, so what a notification opens can be shown at once. */
    public static boolean isAppRunning() {
        return SessionStore.getUser() != null;
    }

    public static void closeApplication(Activity activity) {
        activity.finishAffinity();
    }

    /** Opens the app's page in the store. */
    public static Intent createIntent(Context context, String storeId, String referrer) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storeId + (referrer.isEmpty() ? "" : "&referrer=" + referrer)));
    }

    /** Starts the intent; an app that is not installed is looked for in the store. */
    public static void launch(Activity activity, Intent intent, String appCategory, boolean forResult, int requestCode, CustomFeature.WPFeatureType featureType) {
        try {
            if (forResult) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Only app features with an explicit package fall back to that package's store page,
            // with appCategory sent as the referrer; every other failure is ignored.
            if (featureType == CustomFeature.WPFeatureType.APP && intent.getPackage() != null) {
                try {
                    activity.startActivity(createIntent(activity, intent.getPackage(), appCategory));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
    }

    /** The next launchAfterLogout leaves the screen to the browser showing an external logout. */
    public static void setExternalLogout(boolean external) {
        externalLogout = external;
    }

    /** Ends the session's web pages on the server side by dropping their cookies. */
    public static void launchLogoutWebView() {
        // This removes every cookie of every site, not only the server's, and returns without
        // waiting for the removal to finish.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void resetNavigation(Context context) {
        SpringboardManager.reset();
    }

    /**
     * After a logout: forgets the session if asked, and shows the login screen unless the user
     * went to the browser to log out.
     */
    public static void launchAfterLogout(Context context, boolean clearSession, boolean showLogin) {
        // Clearing also resets the organization in the shared context to none.
        if (clearSession) {
            SessionStore.clear();
            ContextProvider.get().updateOrganization(null);
        }
        // A logout done in the browser keeps the browser in front, so no login screen is started
        // in that case.
        if (showLogin && !externalLogout && context != null) {
            IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            if (auth != null) {
                // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops
                // every screen of the ended session.
                context.startActivity(new Intent(context, auth.getClassForLogin()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }
        // The flag is reset whatever the branches did, so the next logout shows the login screen
        // unless it is armed again.
        externalLogout = false;
    }

    /**
     * A screen restored after the process was ended has no session: the app is started again
     * from its launch screen and true is returned.
     */
    public static boolean relaunchIfNeeded(Bundle savedInstanceState, Activity activity) {
        // A saved state with no user means the process was ended and restarted; a fresh start with
        // no saved state, or a live session, needs nothing.
        if (savedInstanceState == null || SessionStore.getUser() != null) {
            return false;
        }
        Intent launch = MyChartManager.getLaunchIntent(activity);
        if (launch != null) {
            activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The stale screen is finished even when no launch intent exists, and returning true tells
        // the caller to skip its own setup.
        activity.finish();
        return true;
    }

    /** Shows the text; a label with no text is hidden. */
    public static void setText(TextView label, String text) {
        label.setText(text);
        // GONE rather than INVISIBLE, so a hidden label takes no room in its layout.
        label.setVisibility(text == null || text.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /** A document handed to a viewer is a copy for viewing only: it goes when the app ends. */
    public static void launchViewer(String location) {
        if (location != null) {
            // deleteOnExit only schedules the deletion for a normal end of the virtual machine, so
            // the file stays until then.
            new File(location).deleteOnExit();
        }
    }

    /** Opens the device's downloads once a document was saved there. */
    public static void launchDownloadView(String location) {
        Context context = MyChartManager.getMyChartManager().getContext();
        // The location only decides whether the call happens; the downloads screen opens at its
        // list, not at that file.
        if (context != null && location != null) {
            try {
                context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /** Hands a destination to the maps app for directions; the reason and source tell the logs why. */
    public static void navigateTo(Activity activity, String destination, String reason, String sourceTag) {
        // A geo URI at 0,0 with a q parameter asks the maps app to search for the encoded
        // destination text.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(destination)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no maps app is present the user sees nothing, and only a warning is logged
            // under sourceTag.
            android.util.Log.w(sourceTag, "No maps app " + reason + ": " + destination);
        }
    }
}
