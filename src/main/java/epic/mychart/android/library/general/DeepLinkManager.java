package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.pushnotifications.NotificationDataStore;

/**
 * Opens the deep link the app was started with, once it can be shown.
 */
public final class DeepLinkManager {
    public enum DeepLinkLaunchResult {
        LaunchSuccess, NoDeepLink, LaunchFailed
    }

    private DeepLinkManager() {
    }

    /** Hands the stored link to the screen of this app that opens it, and forgets it. */
    public static DeepLinkLaunchResult launchStoredDeepLink(Activity activity, boolean clearTop) {
        NotificationDataStore store = NotificationDataStore.getInstance();
        String url = store.getUrl();
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return DeepLinkLaunchResult.NoDeepLink;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(activity.getPackageName());
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return DeepLinkLaunchResult.LaunchFailed;
        }
        store.removeUrl();
        activity.startActivity(intent);
        return DeepLinkLaunchResult.LaunchSuccess;
    }
}
