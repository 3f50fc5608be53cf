/*
 * Builds intents that open the web page named "scheduling" for a message's task. The page gets the
 * message id, the task id, the organization id and, when present, a ticket. It runs on the
 * component host's web-page path.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;

/**
 * Scheduling a visit on the organization's web page, for a message's scheduling task (with the
 * task's ticket when it has one); the screen finishes with RESULT_OK once the page is done.
 */
public class WebSchedulingActivity extends ComponentActivity {
    public static Intent makeSchedulingIntent(Context context, String messageId, String taskId, OrganizationInfo organization) {
        // The same intent with no ticket parameter.
        return makeTicketSchedulingIntent(context, null, messageId, taskId, organization);
    }

    public static Intent makeTicketSchedulingIntent(Context context, String ticket, String messageId, String taskId, OrganizationInfo organization) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("messageId", messageId));
        parameters.add(new Parameter("taskId", taskId));
        // With no organization, an empty "org" value is still sent rather than the parameter being
        // left out.
        parameters.add(new Parameter("org", organization == null ? "" : organization.getOrganizationId()));
        // The ticket parameter is added only when a ticket is given, so a null ticket sends no
        // "ticket" at all.
        if (ticket != null) {
            parameters.add(new Parameter("ticket", ticket));
        }
        // Uses the current session's user and patient contexts, so these must be set when the
        // intent is built.
        MyChartWebArgs args = new MyChartWebArgs(SessionStore.getUserContext(), SessionStore.getPatientContext(), "scheduling", parameters);
        // Retargets the ComponentActivity intent to this subclass while keeping its web-args and
        // title extras. The inherited initializeViews then loads the web page.
        return ComponentActivity.makeIntent(context, args, context.getString(R.string.wp_message_tasks_schedule)).setClass(context, WebSchedulingActivity.class);
    }
}
