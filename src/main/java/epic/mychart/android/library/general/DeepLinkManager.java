package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.pushnotifications.NotificationDataStore;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's deep links (registered as the DeepLinkManager component): a link the modules or a
 * push hand on is kept in NotificationDataStore with the person it is for, and opened on the
 * SDK's screen it names; a link with no such screen stays kept for the host app to take.
 */
public final class DeepLinkManager implements IDeepLinkComponentAPI {
    public enum DeepLinkLaunchResult {
        LaunchSuccess, NoDeepLink, LaunchFailed
    }

    /** Opens the stored link on its screen and forgets it; a link with no screen stays stored. */
    public static DeepLinkLaunchResult launchStoredDeepLink(Activity activity, boolean clearTop) {
        NotificationDataStore store = NotificationDataStore.getInstance();
        if (!isDeepLinkPending()) {
            return DeepLinkLaunchResult.NoDeepLink;
        }
        Intent intent = intentFor(store.getUrl(), activity);
        if (intent == null) {
            return DeepLinkLaunchResult.LaunchFailed;
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        store.removeUrl();
        activity.startActivity(intent);
        return DeepLinkLaunchResult.LaunchSuccess;
    }

    public static void launchDeepLink(Activity activity, boolean clearTop) {
        launchStoredDeepLink(activity, clearTop);
    }

    public static boolean isDeepLinkPending() {
        return !StringUtils.isNullOrWhiteSpace(NotificationDataStore.getInstance().getUrl());
    }

    /** The link of the name (with or without its scheme) and the parameters, e.g. epichttp://medadvice?subject=x. */
    public static String buildUri(String deepLinkUrl, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(deepLinkUrl.contains("://") ? deepLinkUrl : "epichttp://" + deepLinkUrl).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /** The intent of the SDK's screen the link names, for the current patient, or null. */
    static Intent intentFor(String url, Context context) {
        Uri uri = Uri.parse(url);
        String screen = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.US);
        if (screen.equals("mobilepersonalize")) {
            return LegacyPersonalizeActivity.createIntent(context);
        }
        ITestResultDetailComponentAPI testResult = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        if (screen.equals("testresultdetails") && testResult != null && SessionStore.getUser() != null) {
            return testResult.getTestResultDetailIntent(SessionStore.getPatientContext(), null, context, uri.getQueryParameter("orderid"), null, null, null, null, true);
        }
        return null;
    }

    @Override
    public Intent makeIntentForActivity(String url, Context launchingContext) {
        return intentFor(url, launchingContext);
    }

    /** Keeps the link for the person (made the current one), then opens it if the SDK has its screen. */
    @Override
    public void launchActivity(Context context, IPEPerson user, String url, String jsonString) {
        if (user instanceof PatientAccess) {
            SessionStore.setCurrentUserIndex(context, SessionStore.indexOfPatient((PatientAccess) user));
        }
        Map<String, String> data = new HashMap<>();
        data.put("url", url);
        data.put("wprid", user == null ? null : user.getIdentifier());
        NotificationDataStore.getInstance().loadData(data);
        Intent intent = intentFor(url, context);
        if (intent != null) {
            NotificationDataStore.getInstance().removeUrl();
            context.startActivity(context instanceof Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getEpicMyChartUrl() {
        return NotificationDataStore.getInstance().getUrl();
    }

    @Override
    public void clearEpicMyChartUrl() {
        NotificationDataStore.getInstance().clearData();
    }

    @Override
    public String constructEpicHttpDeepLinkUrl(String deepLinkUrl, HashMap<String, String> queryParams) {
        return buildUri(deepLinkUrl, queryParams);
    }
}
