package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to store a list of the user's previously logged in organizations, so those organizations can be easily
 * switched to.
 */
public final class LoginOrganizations {

    /**
     * Shared across the process; loadOrganizationIds fills it once and saveOrganizationIds changes
     * it, so order means recency.
     */
    private static final List<String> organizationIds = new ArrayList<>();
    private static boolean organizationIdsLoaded = false;

    public interface ServerLookupListener {
        void onServersLoaded(ServerListResult<WebServer> result);
        void onServerError(LoadError error);
    }

    /**
     * Stores the current web server's organization id in the preferences
     * file for quick look up.  This also puts the current organization at the end of the
     * organization ids list, so all organizations on the list from most recently visited to
     * longest ago visited.
     */
    public static void saveOrganizationIds() {
        String currentOrgId = CustomStrings.getCurrentOrganizationId();

        List<String> organizationIdList = organizationIds;
        // Removing then adding moves the current id to the end, so the last element is always the
        // most recent; an id never appears twice.
        organizationIdList.remove(currentOrgId);
        organizationIdList.add(currentOrgId);
        // Ids are stored joined by ^, e.g. [a, b] becomes "a^b"; an id containing ^ would be split
        // apart on load.
        String webServerConfigString = TextUtils.join("^", organizationIds);
        PreferenceStore.putString("KeyLoginOrganizationIdList", webServerConfigString);
    }

    /**
     * Loads a list of previously visited organization ids. If they have not been loaded before.
     */
    public static void loadOrganizationIds() {
        // Loads only once per process; later calls keep the in-memory list even if the preference
        // changed.
        if (organizationIdsLoaded) { return; }
        String organizationIdList = PreferenceStore.getString("KeyLoginOrganizationIdList", "");
        if (!StringUtils.isNullOrWhiteSpace(organizationIdList)) {
            String[] organizationIdArray = organizationIdList.split("\\^");
            for (String id : organizationIdArray) {
                // Blank pieces, such as from a trailing ^, are skipped.
                if (!StringUtils.isNullOrWhiteSpace(id)) {
                    organizationIds.add(id);
                }
            }
        }
        organizationIdsLoaded = true;
    }

    /**
     * Attempts to find a more specific organization id.  If the given organization id is more
     * specific than an existing organization id in the list (and list of organization ids start
     * with unique tokens separated by hyphens) and if the existing organization id is on the list,
     * the existing organization id is returned.  Otherwise, it returns an empty string.
     * @param organizationId organization id to find existing equivalent of
     * @return an existing organization id equivalent of the given one or empty string
     */
    public static String findOrganizationId(String organizationId) {
        // The hyphen stops prefix overmatches: "abc" matches "abc-2" but not "abcd".
        String organizationIdStart = organizationId + "-";
        String existingOrganization;
        // Searches from the end so the most recently used match wins.
        for (int i = organizationIds.size()-1 ; i >= 0; i--) {
            existingOrganization = organizationIds.get(i);
            if (existingOrganization.equals(organizationId) ||
                existingOrganization.startsWith(organizationIdStart)) {
                return existingOrganization;
            }
        }
        return "";
    }

    /**
     * Retrieves the active web server, or loads the saved servers when there is no active server
     * or the server type is phonebook, and notifies the listener with the result.
     * @param context The context used to determine the active web server.
     * @param listener The listener object that will be notified when the load is complete and when an error occurs.
     */
    public static void fetchWebServer(final Context context, final ServerLookupListener listener) {
        WebServer activeWebServer = WebServer.getActiveServer(context);

        // Non-phonebook servers use the active server, others use saved server data
        if (activeWebServer != null && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            // The listener is called directly here without a null check, unlike the async branch.
            ServerListResult<WebServer> result = new ServerListResult<>(1);
            result.getItems().add(activeWebServer);
            listener.onServersLoaded(result);
        } else {
            // Fetch saved server data
            CustomAsyncTask<ServerListResult<WebServer>> asyncTask = new CustomAsyncTask<>(new AsyncCallback<ServerListResult<WebServer>>() {
                @Override
                public void onSuccess(ServerListResult<WebServer> result) {
                    if (listener != null) {
                        listener.onServersLoaded(result);
                    }
                }

                @Override
                public void onError(LoadError error) {
                    if (listener != null) {
                        listener.onServerError(error);
                    }
                }
            });
            asyncTask.execute();
        }
    }
}
