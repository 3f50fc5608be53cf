/*
 * A thin front for the host app. Setting the listener and the pending check go to DeepLinkManager,
 * while reading and clearing the kept link go to the single NotificationDataStore.
 */
package epic.mychart.android.library.api.general;

import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.NotificationDataStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The deep link the SDK keeps for the host app (one a push or an SDK screen handed on that no
 * SDK screen opens), and the app's say on each link first.
 */
public final class WPAPIDeepLinkManager {
    public interface IWPDeepLinkActionListener {
        /** The link's "url" and its query's parameters; true when the app opened it itself. */
        boolean onDeepLinkInvoked(Map<String, String> params);
    }

    private WPAPIDeepLinkManager() {
    }

    public static void setDeepLinkActionListener(IWPDeepLinkActionListener listener) {
        DeepLinkManager.setDeepLinkActionListener(listener);
    }

    public static boolean hasEpicMyChartDeepLink() {
        // This check is DeepLinkManager's, while reading and clearing the link use
        // NotificationDataStore.
        return DeepLinkManager.isDeepLinkPending();
    }

    /** The kept link under "url", with the account it is for under "wprid". */
    public static Map<String, Object> getEpicMyChartDeepLinkInfo() {
        // Returns a new HashMap copied from the store's map, so changes to the copy do not reach
        // the store; the values are the store's own objects.
        return new HashMap<>(NotificationDataStore.getInstance().getDataMap());
    }

    public static void clearEpicMyChartDeepLink() {
        NotificationDataStore.getInstance().clearData();
    }
}
