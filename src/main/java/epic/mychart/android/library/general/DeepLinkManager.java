package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereFragment;
import com.brivitra.patientengagement.todo.component.ToDoComponentHostFragment;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.appointments.AppointmentDetailActivity;
import epic.mychart.android.library.attachments.AttachmentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.messages.MessageDetailActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.pushnotifications.NotificationDataStore;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's deep links (registered as the DeepLinkManager component): a link the modules or a
 * push hand on is kept in NotificationDataStore with the person it is for, offered to the host
 * app's listener, else opened on the SDK's screen it names; a link neither opens stays kept for
 * the host app to take.
 */
public final class DeepLinkManager implements IDeepLinkComponentAPI {
    public enum DeepLinkLaunchResult {
        LaunchSuccess, NoDeepLink, LaunchFailed
    }

    private static WPAPIDeepLinkManager.IWPDeepLinkActionListener sActionListener;

    /** The SDK's screens by link, with the security point each needs ("" for none). */
    private static final Map<String, String> POINTS = new HashMap<>();
    /** The links whose screen is a module's, opened in ComponentActivity. */
    private static final Set<String> MODULES = new HashSet<>(Arrays.asList("labs", "education", "shareeverywhere", "medslist", "todo"));

    static {
        POINTS.put("labs", "LABS");
        POINTS.put("testresultdetails", "LABS");
        POINTS.put("education", "EDUCATIONLIST");
        POINTS.put("shareeverywhere", "");
        POINTS.put("medslist", "MEDICATIONS");
        POINTS.put("todo", "");
        POINTS.put("mobilepersonalize", "");
        POINTS.put("messagedetails", "INBOX");
        POINTS.put("futureappointmentdetails", "APPTREVIEW");
        POINTS.put("echeckin", "APPTREVIEW");
        POINTS.put("appointmentavs", "RECENTAPPTS");
        POINTS.put("trackmyhealth", "");
        POINTS.put("onmyway", "");
        POINTS.put("attachment", "");
        POINTS.put("tiff", "");
        POINTS.put("accountsettings", "");
    }

    public static void setDeepLinkActionListener(WPAPIDeepLinkManager.IWPDeepLinkActionListener listener) {
        sActionListener = listener;
    }

    /** Opens the stored link and forgets it; a link nothing opens stays stored. */
    public static DeepLinkLaunchResult launchStoredDeepLink(Activity activity, boolean clearTop) {
        if (!isDeepLinkPending()) {
            return DeepLinkLaunchResult.NoDeepLink;
        }
        if (!open(activity, NotificationDataStore.getInstance().getUrl(), clearTop)) {
            return DeepLinkLaunchResult.LaunchFailed;
        }
        NotificationDataStore.getInstance().removeUrl();
        return DeepLinkLaunchResult.LaunchSuccess;
    }

    /** The host app takes the link first; else the SDK's screen it names opens. False when neither did. */
    private static boolean open(Context context, String url, boolean clearTop) {
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        params.put("url", url);
        if (sActionListener != null && sActionListener.onDeepLinkInvoked(params)) {
            return true;
        }
        Intent intent = intentFor(url, context);
        if (intent == null) {
            return false;
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(context instanceof Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    private static String screen(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.US);
    }

    /** Whether the patient may open the link: it names an SDK screen whose security point the patient has. */
    public static WPAccessResult accessResultFor(String url, IWPPatient patient) {
        String screen = screen(url);
        String point = POINTS.get(screen);
        if (point == null) {
            return WPAccessResult.MISSING_APP_PERMISSION;
        }
        return point.isEmpty() || SessionStore.patientHasCode(point, patient) ? WPAccessResult.ACCESS_ALLOWED : WPAccessResult.MISSING_SECURITY;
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

    /** The record screen of the link; a document's screen is given the link's parameters. */
    private static Intent recordIntentFor(String screen, Uri uri, Context context) {
        String csn = uri.getQueryParameter("csn");
        switch (screen) {
            case "messagedetails":
                return MessageDetailActivity.makeIntent(context, uri.getQueryParameter("mid"), false, null);
            case "futureappointmentdetails":
            case "appointmentavs":
                return AppointmentDetailActivity.makeIntent(context, csn);
            case "echeckin":
                return AppointmentDetailActivity.makeECheckInIntent(context, csn);
            case "trackmyhealth":
                return TrackMyHealthActivity.makeIntent(context);
            case "accountsettings":
                return AccountSettingsActivity.makeIntent(context);
            case "onmyway":
                return BaseFeatureType.ONMYWAY.getComponentIntent(context, SessionStore.getPatientContext());
            case "attachment":
            case "tiff":
                ArrayList<Parameter> params = new ArrayList<>();
                for (String name : uri.getQueryParameterNames()) {
                    params.add(new Parameter(name, uri.getQueryParameter(name)));
                }
                return new Intent(context, screen.equals("tiff") ? TiffLauncherActivity.class : AttachmentLauncherActivity.class)
                        .putParcelableArrayListExtra(MyChartWebViewFragment.QUERY_PARAMETERS, params);
            default:
                return null;
        }
    }

    /** The intent of the SDK's screen the link names, for the current patient, or null. */
    static Intent intentFor(String url, Context context) {
        String screen = screen(url);
        if (screen.equals("mobilepersonalize")) {
            return LegacyPersonalizeActivity.createIntent(context);
        }
        if (MODULES.contains(screen) && SessionStore.getUser() != null) {
            return ComponentActivity.makeIntent(context, url);
        }
        ITestResultDetailComponentAPI testResult = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        if (screen.equals("testresultdetails") && testResult != null && SessionStore.getUser() != null) {
            return testResult.getTestResultDetailIntent(SessionStore.getPatientContext(), null, context, Uri.parse(url).getQueryParameter("orderid"), null, null, null, null, true);
        }
        if (POINTS.containsKey(screen) && SessionStore.getUser() != null) {
            return recordIntentFor(screen, Uri.parse(url), context);
        }
        return null;
    }

    /** The module's screen the link names, from its registered component, for the patient; a to-do link may name a task, and the patient's medications, with no screen of their own, are the portal's page. */
    public static Fragment moduleFragment(String url, PatientContext patient) {
        ComponentAPIProvider components = ComponentAPIProvider.getComponentAPIProvider();
        switch (screen(url)) {
            case "labs":
                return components.get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class).getTestResultsFragment(patient, null);
            case "education":
                return components.get(ComponentAPIKey.Education, IEducationComponentAPI.class).getOutpatientEducationTitlesFragment(patient, null);
            case "shareeverywhere":
                return ShareEverywhereFragment.getInstance(patient);
            case "medslist":
                return MyChartWebViewFragment.newInstance(new MyChartWebArgs(SessionStore.getUserContext(), patient, "medslist", new ArrayList<>()));
            default:
                Uri uri = Uri.parse(url);
                return uri.getQueryParameter("TaskID") == null ? ToDoComponentHostFragment.newInstance(patient)
                        : ToDoComponentHostFragment.newInstanceWithDeepLink(patient, uri.getQueryParameter("TaskID"), uri.getQueryParameter("TaskInstant"));
        }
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
        if (open(context, url, false)) {
            NotificationDataStore.getInstance().removeUrl();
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

    /** Opens an "epichttp://..." link of a message or page in the screen of this app that shows it. */
    public static void openDeepLink(Context context, String link) {
        open(context, link, false);
    }
}
