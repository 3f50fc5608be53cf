package epic.mychart.android.library.general;

import java.util.Map;
import android.content.Context;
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

    /** Opens an "epichttp://..." link of a message or page in the screen of this app that shows it. */
    public static void openDeepLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** The link of an SDK page with its parameters, e.g. "epichttp://previewtiff?dcsId=1". */
    public static String buildUri(String page, Map<String, String> parameters) {
        Uri.Builder builder = new Uri.Builder().scheme("epichttp").authority(page);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }
}
