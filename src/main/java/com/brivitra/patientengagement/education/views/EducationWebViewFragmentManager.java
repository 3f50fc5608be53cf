/*
 * Drives an education web view: it stores launch options in the manager's argument bundle and
 * copies them back into fields in onCreateView. While pages load, shouldOverrideAllowedPageLoad
 * opens links outside the MyChart host in a new drill-down web view. For MyChart URLs it reads the
 * "result" query value and sends a local status broadcast carrying the task ID, task instant and
 * iedID. A "questions" result can also open a medical-advice deep link, or an alert when that
 * fails. A "moworkflow" value of complete or completeandclose sends a refresh broadcast and ends
 * the workflow.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EducationWebViewFragmentManager extends MyChartWebViewFragmentManager {
    /**
     * Public, but onCreateView overwrites it whenever the argument bundle holds
     * KEY_SHOULD_LAUNCH_MED_ADVICE.
     */
    public boolean shouldLaunchMedAdvice = false;
    private String educationName;
    private PatientContext patientContext;
    private String taskId;
    private String taskInstant;

    /**
     * Extra names read by receivers of the EDUCATION_POINT_STATUS_UPDATE broadcast.
     */
    private static final String BROADCAST_STATUS_KEY = "status";
    private static final String BROADCAST_IEDID_KEY = "iedID";
    private static final String BROADCAST_TASKID_KEY = "taskID";
    private static final String BROADCAST_TASKINSTANT_KEY = "taskInstant";
    /**
     * The values sent under the "status" extra, one per recognised "result" query value.
     */
    private static final int BROADCAST_STATUS_READ = 1;
    private static final int BROADCAST_STATUS_UNDERSTOOD = 2;
    private static final int BROADCAST_STATUS_QUESTIONS = 4;

    /**
     * Keys in the manager's argument bundle; the second constructor writes them and onCreateView
     * reads them back.
     */
    public static final String KEY_SHOULD_LAUNCH_MED_ADVICE = "EducationWebViewFragmentManager.KEY_SHOULD_LAUNCH_MED_ADVICE";
    public static final String KEY_EDUCATION_NAME = "EducationWebViewFragmentManager.KEY_EDUCATION_NAME";
    public static final String KEY_PATIENT_CONTEXT = "EducationWebViewFragmentManager.KEY_PATIENT_CONTEXT";
    public static final String KEY_TASK_ID = "EducationWebViewFragmentManager.KEY_TASK_ID";
    public static final String KEY_TASK_INSTANT = "EducationWebViewFragmentManager.KEY_TASK_INSTANT";

    public static final String MOWORKFLOW_COMPLETE = "complete";
    public static final String MOWORKFLOW_COMPLETE_AND_CLOSE = "completeandclose";

    /**
     * Compared case-insensitively against the "result" query parameter.
     */
    private static final String QUESTION_RESULT_QUESTIONS = "questions";
    private static final String QUESTION_RESULT_UNDERSTOOD = "understand";
    private static final String QUESTION_RESULT_READ = "read";

    public EducationWebViewFragmentManager() {

    }

    /**
     * Only fills the argument bundle; the fields stay unset until onCreateView copies the values
     * out.
     */
    public EducationWebViewFragmentManager(boolean shouldLaunchMedAdvice, @Nullable String educationName, @NonNull PatientContext patientContext,
                                           @Nullable String taskId, @Nullable String instant) {
        getArgs().putBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE, shouldLaunchMedAdvice);
        getArgs().putString(KEY_EDUCATION_NAME, educationName);
        getArgs().putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        getArgs().putString(KEY_TASK_ID, taskId);
        getArgs().putString(KEY_TASK_INSTANT, instant);
    }

    /**
     * Adds the task ID, task instant and iedID extras to the given intent and returns the manager
     * that should send it. It returns null, leaving the intent without these extras, when the
     * fragment has no context, args or parameter list.
     */
    @Nullable
    private LocalBroadcastManager prepareBroadcast(MyChartWebViewFragment webViewFragment, Intent intent) {
        if (webViewFragment.getContext() == null || webViewFragment.getArgs() == null || webViewFragment.getArgs().getParameters() == null) {
            return null;
        }
        String iedID = null;
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(webViewFragment.getContext());
        // Takes the first parameter named "iedID"; if none matches, the extra is sent as null.
        for (Parameter parameter : webViewFragment.getArgs().getParameters()) {
            if ("iedID".equals(parameter.getName())) {
                iedID = parameter.getValue();
                break;
            }
        }

        intent.putExtra(BROADCAST_TASKID_KEY, taskId);
        intent.putExtra(BROADCAST_TASKINSTANT_KEY, taskInstant);
        intent.putExtra(BROADCAST_IEDID_KEY, iedID);
        return localBroadcastManager;
    }

    /**
     * Prefers the parent fragment over the activity; returns null when neither implements
     * IComponentHost, and callers then skip any navigation.
     */
    @Nullable
    private IComponentHost getHostComponent(MyChartWebViewFragment webViewFragment) {
        IComponentHost componentHost = null;
        if (webViewFragment.getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) webViewFragment.getParentFragment();
        } else if (webViewFragment.getActivity() instanceof IComponentHost) {
            componentHost = (IComponentHost) webViewFragment.getActivity();
        }
        return componentHost;
    }

    /**
     * Lets callers send without checking for the null that prepareBroadcast returns when the
     * fragment lacks context or parameters.
     */
    private void sendBroadcastIfAny(@Nullable LocalBroadcastManager broadcastManager, Intent intent) {
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Launches the medical advice request screen through a deep link
     * @return True if the deeplink was opened. False if something failed and it couldn't be opened.
     */
    private boolean launchMedAdvice(MyChartWebViewFragment fragment) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        IPEPatient patient = patientContext.getPatient();

        // Both are needed to build and launch the link; returning false lets the caller show its
        // fallback alert.
        if (deepLinkComponentAPI == null || patient == null) {
            return false;
        }

        // The subject is a string resource formatted with the education name, which is null if no
        // name was supplied.
        String subject = fragment.getString(R.string.wp_todo_education_question_subject, educationName);
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("subject", subject);
        urlParams.put("fromActivity", "4");
        deepLinkComponentAPI.launchActivity(fragment.getContext(), patient,
                deepLinkComponentAPI.constructEpicHttpDeepLinkUrl("medadvice", urlParams), null);
        return true;
    }

    @Override
    public void onCreateView(MyChartWebViewFragment webViewFragment) {
        super.onCreateView(webViewFragment);

        // Each field is overwritten only when its key is present (and, for the others, non-null),
        // so missing arguments keep the current values.
        if (getArgs().containsKey(KEY_SHOULD_LAUNCH_MED_ADVICE)) {
            shouldLaunchMedAdvice = getArgs().getBoolean(KEY_SHOULD_LAUNCH_MED_ADVICE);
        }
        if (getArgs().containsKey(KEY_EDUCATION_NAME) && getArgs().getString(KEY_EDUCATION_NAME) != null) {
            educationName = getArgs().getString(KEY_EDUCATION_NAME);
        }
        if (getArgs().containsKey(KEY_PATIENT_CONTEXT) && getArgs().getParcelable(KEY_PATIENT_CONTEXT) != null) {
            patientContext = getArgs().getParcelable(KEY_PATIENT_CONTEXT);
        }
        if (getArgs().containsKey(KEY_TASK_ID) && getArgs().getString(KEY_TASK_ID) != null) {
            taskId = getArgs().getString(KEY_TASK_ID);
        }
        if (getArgs().containsKey(KEY_TASK_INSTANT) && getArgs().getString(KEY_TASK_INSTANT) != null) {
            taskInstant = getArgs().getString(KEY_TASK_INSTANT);
        }
    }

    /**
     * Calls into the page's own JavaScript so media stops playing while the fragment is paused; no
     * result callback is needed.
     */
    @Override
    public void onPause(MyChartWebViewFragment webViewFragment) {
        webViewFragment.runJavascript("$$WP.Education.Utilities.PauseMedia()", null);
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment webViewFragment, Uri url, boolean isMyChartHost) {
        // Prepared before the host check, although only the MyChart-host branch broadcasts this
        // intent.
        Intent intent = new Intent("EDUCATION_POINT_STATUS_UPDATE");
        LocalBroadcastManager broadcastManager = prepareBroadcast(webViewFragment, intent);
        IComponentHost componentHost = getHostComponent(webViewFragment);

        if (!isMyChartHost) {
            DirectUrlArgs directUrlArgs = null;
            // Without an allowed-hosts list the new fragment gets null direct-URL args.
            if (webViewFragment.getAllowedHosts() != null) {
                ArrayList<String> hostsAsList = new ArrayList<>();
                hostsAsList.addAll(webViewFragment.getAllowedHosts());
                directUrlArgs = new DirectUrlArgs(url.toString(), hostsAsList);
            }
            String title = null;
            if (webViewFragment.getArguments() != null) {
                title = webViewFragment.getArguments().getString("MyChartWebViewFragment.KEY_TITLE");
            }
            MyChartWebViewFragment educationWebViewFragment = MyChartWebViewFragment.newInstance(directUrlArgs, null, title, MyChartWebViewFragment.ButtonStyle.CLOSE);
            if (componentHost != null) {
                componentHost.launchComponentFragment(educationWebViewFragment, NavigationType.DRILLDOWN);
            }

            // Links outside the MyChart host are opened in a new web view
            return true;
        }

        // A MyChart URL with no result value returns false at once, before the moworkflow value is
        // examined.
        String result = url.getQueryParameter("result");
        if (StringUtils.isNullOrWhiteSpace(result)) {
            return false;
        }

        // Each recognised result sends exactly one status broadcast; an unrecognised value sends
        // none but still falls through to the moworkflow check.
        if (result.equalsIgnoreCase(QUESTION_RESULT_QUESTIONS)) {
            intent.putExtra(BROADCAST_STATUS_KEY, BROADCAST_STATUS_QUESTIONS);
            sendBroadcastIfAny(broadcastManager, intent);

            boolean medAdviceLaunched = false;
            if (shouldLaunchMedAdvice) {
                medAdviceLaunched = launchMedAdvice(webViewFragment);
            }

            // The alert shows only when med advice was requested and the deep link could not be
            // launched, and it needs a context and a host to show in.
            if (shouldLaunchMedAdvice && !medAdviceLaunched && webViewFragment.getContext() != null && componentHost != null) {
                AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(webViewFragment.getContext(), patientContext,
                        webViewFragment.getString(R.string.wp_education_web_questions_title),
                        webViewFragment.getString(R.string.wp_education_web_questions_message),
                        true);
                fragment.addOKButton(webViewFragment.getContext(), null);
                componentHost.launchComponentFragment(fragment, NavigationType.ALERT);
            }
        } else if (result.equalsIgnoreCase(QUESTION_RESULT_UNDERSTOOD)) {
            intent.putExtra(BROADCAST_STATUS_KEY, BROADCAST_STATUS_UNDERSTOOD);
            sendBroadcastIfAny(broadcastManager, intent);
        } else if (result.equalsIgnoreCase(QUESTION_RESULT_READ)) {
            intent.putExtra(BROADCAST_STATUS_KEY, BROADCAST_STATUS_READ);
            sendBroadcastIfAny(broadcastManager, intent);
        }

        // Only an explicit completion action closes the workflow
        String mobileWorkflow = url.getQueryParameter("moworkflow");
        // With a result present but no moworkflow value, the load is still reported as handled.
        if (StringUtils.isNullOrWhiteSpace(mobileWorkflow)) {
            return true;
        }
        if (mobileWorkflow.equalsIgnoreCase(MOWORKFLOW_COMPLETE)
                || mobileWorkflow.equalsIgnoreCase(MOWORKFLOW_COMPLETE_AND_CLOSE)) {
            // A separate intent with the same task, instant and iedID extras tells listeners to
            // refresh; it is sent before onWorkflowCompleteAndClose runs.
            intent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            broadcastManager = prepareBroadcast(webViewFragment, intent);
            sendBroadcastIfAny(broadcastManager, intent);
            onWorkflowCompleteAndClose(webViewFragment);
            return true;
        }
        // Any other moworkflow value falls through here and returns false.
        return false;
    }
}
