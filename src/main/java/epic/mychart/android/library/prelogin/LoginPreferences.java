/*
 * Reads and writes login preferences through PreferenceStore: a caret-delimited list of
 * organization ids under "Preference_Webservers", and an integer-coded secondary login method.
 * addWebServerOrgId appends a single id only when it is absent. saveWebServers overwrites the
 * whole list, and getWebServerOrgIds splits the stored string back on '^'. needsTermsAcceptance
 * reads the session's terms state.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.List;

/**
 * Utility Class that contains static methods for interacting with preferences for the login library.
 */
public final class LoginPreferences {

    static void saveWebServer(WebServer activeWebServer) {
        // A null server is ignored; an empty org id is skipped later by addWebServerOrgId.
        if (activeWebServer != null) {
            String orgId = activeWebServer.getOrgId();
            addWebServerOrgId(orgId);
        }
    }

    static LoginActivity.SecondaryLoginMethod getSecondaryLoginMethod() {
        // When nothing was saved, 0 is handed to toSecondaryLoginMethod.
        int intValue = PreferenceStore.getInt("secondaryLoginMethod", 0);
        return LoginActivity.SecondaryLoginMethod.toSecondaryLoginMethod(intValue);
    }

    public static boolean needsTermsAcceptance() {
        TermsConditionsEnum termsConditions = SessionStore.getTermsConditions();
        // Only these three terms states require acceptance; every other value returns false.
        switch (termsConditions) {
            case PROXYDISCLAIMERONLY:
            case NEWTERMS:
            case UPDATEDTERMS:
                return true;
            default:
                return false;
        }
    }

    static void addWebServerOrgId(String orgId) {
        // Ensure that anything we add to the preference is not empty.
        if (!StringUtils2.isEmpty(orgId)) {
            String webServerOrgIdString = PreferenceStore.getString("Preference_Webservers", "");
            // Every id is stored with a trailing caret, so adding "B" to "A^" gives "A^B^"; an id
            // already present leaves the string unchanged, keeping the list free of duplicates.
            if (!StringUtils2.splitContains(webServerOrgIdString, "^", orgId, true)) {
                webServerOrgIdString += orgId + '^';
            }
            PreferenceStore.putString("Preference_Webservers", webServerOrgIdString);
        }
    }

    static String getWebServerPreference(Context context) {
        return PreferenceStore.getString("Preference_Webservers", "");
    }

    static void setSecondaryLoginMethod(LoginActivity.SecondaryLoginMethod secondaryLoginMethod) {
        PreferenceStore.putInt("secondaryLoginMethod", secondaryLoginMethod.getIntValue());
    }

    static void clearSecondaryLoginMethod() {
        PreferenceStore.remove("secondaryLoginMethod");
    }

    static List<String> getWebServerOrgIds(Context context) {
        String preferenceString = getWebServerPreference(context);
        // Splits the same caret format written by addWebServerOrgId and saveWebServers.
        return StringUtils.parseDelimited(preferenceString, '^');
    }

    // Saves recent webservers
    static void saveWebServers(List<WebServer> servers) {
        StringBuilder builder = new StringBuilder();
        for (WebServer server : servers) {
            // Rebuilds the list in the given order with a trailing caret per id, replacing the
            // stored value instead of merging with it.
            builder.append(server.getOrgId()).append('^');
        }

        PreferenceStore.putString("Preference_Webservers", builder.toString());
    }
}
