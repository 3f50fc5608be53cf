/*
 * Builds the intent that opens a message's questionnaire task in a web component screen. It passes
 * the message, task and organization IDs as page parameters, along with the current user and
 * patient from the session store. The base component activity builds the intent, which is then
 * pointed at this subclass.
 */
package epic.mychart.android.library.messages;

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
 * A message's questionnaire task, answered on the organization's web page; the screen finishes
 * with RESULT_OK once the page is done.
 */
public class WebMessageTasksActivity extends ComponentActivity {
    /** The page of the questionnaire type ("Questionnaire" or "HistoryQuestionnaire") for the task of the message. */
    public static Intent makeIntent(Context context, String questionnaireType, String messageId, String taskId, OrganizationInfo organization) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("messageId", messageId));
        parameters.add(new Parameter("taskId", taskId));
        // A null organization sends an empty org parameter instead of failing.
        parameters.add(new Parameter("org", organization == null ? "" : organization.getOrganizationId()));
        // The user and patient are read from the session store when the intent is built, so it
        // must be built while a session is active.
        MyChartWebArgs args = new MyChartWebArgs(SessionStore.getUserContext(), SessionStore.getPatientContext(), questionnaireType, parameters);
        // setClass retargets the intent to this subclass and keeps the extras the base makeIntent
        // added, including the localized title.
        return ComponentActivity.makeIntent(context, args, context.getString(R.string.wp_message_tasks_answer)).setClass(context, WebMessageTasksActivity.class);
    }
}
