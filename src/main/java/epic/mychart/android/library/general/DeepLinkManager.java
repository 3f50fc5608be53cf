/*
 * Turns a deep-link URL into a screen of the app. A link's screen is its host plus its path,
 * lower-cased; POINTS says which screens the SDK knows and the security point each one needs. open
 * is the common path for stored links, module requests and direct calls. It offers the parsed
 * parameters to the host app's listener, checks the link's patient against the current one, and
 * then either looks up an organization page asynchronously or builds an intent through intentFor
 * and recordIntentFor. Callers that store a link remove it only when open reports that something
 * handled it.
 */
package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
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
import epic.mychart.android.library.api.extensibility.WPAPIFDILink;
import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.appointments.AppointmentDetailActivity;
import epic.mychart.android.library.attachments.AttachmentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.MessageDetailActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.pushnotifications.NotificationDataStore;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;
import epic.mychart.android.library.utilities.SessionStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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

    /**
     * One listener serves the whole process: a later set replaces it, and null leaves every link
     * to the SDK.
     */
    private static WPAPIDeepLinkManager.IWPDeepLinkActionListener sActionListener;

    /** The SDK's screens by link, with the security point each needs ("" for none); a link with no screen of its own in the SDK is the portal's page of its name. */
    private static final Map<String, String> POINTS = new HashMap<>();

    static {
        // These screens have no activity of their own in recordIntentFor, so intentFor sends them
        // to ComponentActivity; none of them needs a security point.
        for (String page : new String[]{"billing/summary", "documents", "patientestimates", "healthmaint", "letters", "scheduling", "evisit",
                "communitymanage", "healthsummary", "familyaccess", "personalinformation", "insurance"}) {
            POINTS.put(page, "");
        }
        POINTS.put("appointments", "APPTREVIEW");
        POINTS.put("messages", "INBOX");
        POINTS.put("security/changepassword", "CHANGEPASSWORD");
        POINTS.put("questionnaires", "GENERALQUESTIONNAIRE");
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
        POINTS.put("medadvice", "MEDADVICE");
        POINTS.put("accountsettings", "");
    }

    public static void setDeepLinkActionListener(WPAPIDeepLinkManager.IWPDeepLinkActionListener listener) {
        sActionListener = listener;
    }

    /** Opens the stored link and forgets it; a link nothing opens stays stored. */
    public static DeepLinkLaunchResult launchStoredDeepLink(Activity activity, boolean clearTop) {
        // With nothing stored there is nothing to open, and the store is left as it is.
        if (!isDeepLinkPending()) {
            return DeepLinkLaunchResult.NoDeepLink;
        }
        if (!open(activity, NotificationDataStore.getInstance().getUrl(), clearTop)) {
            return DeepLinkLaunchResult.LaunchFailed;
        }
        // The link is cleared only after open reports success, so a link already taken by the
        // listener or started here is not opened a second time.
        NotificationDataStore.getInstance().removeUrl();
        return DeepLinkLaunchResult.LaunchSuccess;
    }

    /**
     * The host app takes the link first; a link for another patient (its wprid) is left to the host app, which
     * switches to that patient; an organization's page (external?webid=) opens as the extensible-link service
     * returns it; else the SDK's screen it names opens. False when none did.
     */
    private static boolean open(Context context, String url, boolean clearTop) {
        Uri uri = Uri.parse(url);
        // Every query parameter goes to the listener by name, and the full link is added under
        // url, replacing any query parameter of that name.
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        params.put("url", url);
        // A listener that returns true has handled the link, and nothing else happens here.
        if (sActionListener != null && sActionListener.onDeepLinkInvoked(params)) {
            return true;
        }
        PatientAccess patient = SessionStore.getCurrentPatient();
        // A link carrying a wprid opens here only when it matches the current patient's account
        // ID; with no current patient, any wprid stops it.
        if (params.containsKey("wprid") && (patient == null || !params.get("wprid").equals(patient.getAccountId()))) {
            return false;
        }
        // An external link needs a current patient. The extensible-link service looks up the page
        // for its webid, and the page opens in ComponentActivity once that call succeeds; true is
        // returned at once, before the answer arrives.
        if (screen(url).equals("external") && patient != null) {
            WPAPIFDILink.getUrlString(context, patient, params.get("webid"), new WPAPIFDILink.IWPOnGetFDILink() {
                @Override
                public void onSucceeded(String page) {
                    start(context, ComponentActivity.makeIntent(context, page), clearTop);
                }

                @Override
                public void onFailed(WPError error) {
                }
            });
            return true;
        }
        Intent intent = intentFor(url, context);
        // Null covers unknown screens and a missing session, and is reported as not handled, so a
        // stored link stays stored.
        if (intent == null) {
            return false;
        }
        start(context, intent, clearTop);
        return true;
    }

    private static void start(Context context, Intent intent, boolean clearTop) {
        if (clearTop) {
            // CLEAR_TOP is added only when asked for; it finishes the activities above an existing
            // instance of the target.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // A context that is not an Activity has no task to join, so NEW_TASK is needed there or
        // startActivity throws.
        context.startActivity(context instanceof Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The link's screen, its host and path: "labs", "billing/summary". */
    private static String screen(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost() == null ? "" : (uri.getHost() + (uri.getPath() == null ? "" : uri.getPath())).toLowerCase(Locale.US);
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
        // Same as launchStoredDeepLink, with its result dropped.
        launchStoredDeepLink(activity, clearTop);
    }

    public static boolean isDeepLinkPending() {
        // A blank URL counts as no pending link.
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

    /** A value its sender URL-encoded before adding it to the link (medadvice's provider), or null. */
    private static String decode(String value) {
        try {
            // getQueryParameter has already undone one level of encoding, so this undoes the
            // sender's own: Dr%2520A in the link arrives as Dr%20A and becomes Dr A.
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The record screen of the link; a document's screen is given the link's parameters; medical advice is a new message to the link's provider. */
    private static Intent recordIntentFor(String screen, Uri uri, Context context) {
        // Read once up front because the three appointment screens all take the csn parameter.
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
            case "medadvice":
                return ComposeActivity.makeIntent(context, decode(uri.getQueryParameter("provider")), uri.getQueryParameter("subject"));
            case "accountsettings":
                return AccountSettingsActivity.makeIntent(context);
            case "onmyway":
                return BaseFeatureType.ONMYWAY.getComponentIntent(context, SessionStore.getPatientContext());
            case "attachment":
            case "tiff":
                // An attachment or TIFF screen receives every query parameter as a Parameter list
                // under the web view's query-parameters key.
                ArrayList<Parameter> params = new ArrayList<>();
                for (String name : uri.getQueryParameterNames()) {
                    params.add(new Parameter(name, uri.getQueryParameter(name)));
                }
                return new Intent(context, screen.equals("tiff") ? TiffLauncherActivity.class : AttachmentLauncherActivity.class)
                        .putParcelableArrayListExtra(MyChartWebViewFragment.QUERY_PARAMETERS, params);
            default:
                // Null tells intentFor to fall back to ComponentActivity with the whole link.
                return null;
        }
    }

    /** The intent of the SDK's screen the link names, for the current patient, or null; a module's screen or a portal page opens in ComponentActivity. */
    static Intent intentFor(String url, Context context) {
        String screen = screen(url);
        // mobilepersonalize is handled before the session check, so it opens even when no user is
        // signed in.
        if (screen.equals("mobilepersonalize")) {
            return LegacyPersonalizeActivity.createIntent(context);
        }
        // Security points are not checked here; accessResultFor answers that question separately.
        if (!POINTS.containsKey(screen) || SessionStore.getUser() == null) {
            return null;
        }
        if (screen.equals("testresultdetails")) {
            // Test-result details come from the registered TestResultDetail component, using the
            // link's orderid; without that component no intent is made.
            ITestResultDetailComponentAPI testResult = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
            return testResult == null ? null : testResult.getTestResultDetailIntent(SessionStore.getPatientContext(), null, context, Uri.parse(url).getQueryParameter("orderid"), null, null, null, null, true);
        }
        Intent record = recordIntentFor(screen, Uri.parse(url), context);
        return record != null ? record : ComponentActivity.makeIntent(context, url);
    }

    /**
     * The module's screen the link names, from its registered component, for the patient (a to-do link may name a
     * task); a link with no screen of its own is the portal's page of its name, and a page's address (http) that page.
     */
    public static Fragment moduleFragment(Context context, String url, PatientContext patient) {
        ComponentAPIProvider components = ComponentAPIProvider.getComponentAPIProvider();
        Uri uri = Uri.parse(url);
        // A web address opens directly in the web view and is allowed only its own host. This
        // check comes before screen, which would otherwise read the host as a screen name.
        if (url.startsWith("http")) {
            return MyChartWebViewFragment.newInstance(new DirectUrlArgs(url, new ArrayList<>(Collections.singletonList(uri.getHost()))));
        }
        switch (screen(url)) {
            case "labs":
                // Each module screen comes from its registered component API, built for the given
                // patient.
                return components.get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class).getTestResultsFragment(patient, null);
            case "education":
                return components.get(ComponentAPIKey.Education, IEducationComponentAPI.class).getOutpatientEducationTitlesFragment(patient, null);
            case "shareeverywhere":
                return ShareEverywhereFragment.getInstance(patient);
            case "questionnaires":
                return components.get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class).getPatientQuestionnairesFragment(patient, context);
            case "todo":
                // A TaskID selects one task and is passed along with its TaskInstant; without a
                // TaskID the full to-do list opens.
                return uri.getQueryParameter("TaskID") == null ? ToDoComponentHostFragment.newInstance(patient)
                        : ToDoComponentHostFragment.newInstanceWithDeepLink(patient, uri.getQueryParameter("TaskID"), uri.getQueryParameter("TaskInstant"));
            default:
                // Any other screen name loads as the portal page of that name, for the session's
                // user context.
                return MyChartWebViewFragment.newInstance(new MyChartWebArgs(SessionStore.getUserContext(), patient, screen(url), new ArrayList<>()));
        }
    }

    @Override
    public Intent makeIntentForActivity(String url, Context launchingContext) {
        // No listener and no security check are involved; the intent is built directly.
        return intentFor(url, launchingContext);
    }

    /** Keeps the link for the person (made the current one), then opens it if the SDK has its screen. */
    @Override
    public void launchActivity(Context context, IPEPerson user, String url, String jsonString) {
        if (user instanceof PatientAccess) {
            // The person is made current before open runs, so a wprid in the link that names this
            // person will match.
            SessionStore.setCurrentUserIndex(context, SessionStore.indexOfPatient((PatientAccess) user));
        }
        Map<String, String> data = new HashMap<>();
        data.put("url", url);
        // The store receives the link and the person's identifier, or null when there is no
        // person; open itself reads a patient only from the link's own query.
        data.put("wprid", user == null ? null : user.getIdentifier());
        NotificationDataStore.getInstance().loadData(data);
        if (open(context, url, false)) {
            NotificationDataStore.getInstance().removeUrl();
        }
    }

    @Override
    public String getEpicMyChartUrl() {
        // The link still waiting in the store, if any.
        return NotificationDataStore.getInstance().getUrl();
    }

    @Override
    public void clearEpicMyChartUrl() {
        // Clears all of the stored notification data, not only the URL that launchStoredDeepLink
        // removes.
        NotificationDataStore.getInstance().clearData();
    }

    @Override
    public String constructEpicHttpDeepLinkUrl(String deepLinkUrl, HashMap<String, String> queryParams) {
        return buildUri(deepLinkUrl, queryParams);
    }

    /** Opens an "epichttp://..." link of a message or page in the screen of this app that shows it. */
    public static void openDeepLink(Context context, String link) {
        // The result is dropped, and nothing is stored here, so a link that nothing opens is
        // simply lost.
        open(context, link, false);
    }
}
