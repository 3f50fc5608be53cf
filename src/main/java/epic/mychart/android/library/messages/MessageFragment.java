/*
 * Shows one inbox message on top of MessageBodyFragment and adds task rows, reply handling and
 * deletion. It is built either from a parcelled message or from an id (flagged as encrypted or
 * not) plus an optional organization, and onCreate copies those arguments into inherited fields.
 * The hosting activity must implement MessageActionListener; it is told through onMessageRemoved
 * when an unread message is shown, and through onMessageReady once no task is left incomplete. A
 * reply runs through ReplyClickListener and ReplyCallback, which share replyInProgress and end in
 * startComposeReply with request code 3. Task activities use request codes 1 and 2, and a
 * successful result with either code reloads the message.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageFragment extends MessageBodyFragment {
    /**
     * Holds one inflated row per task and is emptied and refilled on each populateTasks call.
     */
    protected LinearLayout tasksContainer;

    /**
     * Wraps the tasks header and the link text, so hideTasks hides both with one visibility
     * change.
     */
    protected View linksContainer;
    protected TextView linkText;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private MessageActionListener listener;

    /**
     * track whether the message has been marked as read.
     */
    private boolean markedRead;

    /**
     * The AtomicBoolean tracks the state of a reply request.
     * Upon replying, the current state as boolean is returned and replaced with a value of true.
     * Replying should be disabled if the value was previously true.
     */
    final AtomicBoolean replyInProgress = new AtomicBoolean();

    /**
     * Creates a new message fragment for the given message
     *
     * @param message The data for the fragment
     * @return The new MessageFragment
     */
    public static MessageFragment newInstance(Message message) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the fragment from an id instead of a parcelled message, so the message itself has to
     * be loaded later from that id.
     */
    public static MessageFragment newInstanceById(String id, boolean isMessageIdEncrypted, String organizationID) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(".messages.MessageService#KEY_MESSAGE_ID", id);
        args.putBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", isMessageIdEncrypted);
        // The organization key is written only for a non-blank id, which means onCreate's
        // containsKey check leaves fallbackName untouched for a null or blank organization.
        if (!StringUtils.isNullOrWhiteSpace(organizationID))
            args.putString(".messages.MessageService#KEY_ORG_ID_", organizationID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here makes a host that does not implement the listener break at attach time,
        // before any callback needs the listener.
        if (context instanceof MessageActionListener) {
            listener = (MessageActionListener) context;
        }
        else {
            throw new IllegalArgumentException(context.toString() + " must implement " + MessageActionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to INBOX for every instance, whichever factory method created it.
        folder = MessageService.MessageFolder.INBOX;

        Bundle args = getArguments();
        // The message may be given by its id string (maybe encrypted) and, optionally, its organization.
        if (args != null) {
            fallbackId = args.getString(".messages.MessageService#KEY_MESSAGE_ID");
            // The encrypted-id flag is stored in forceRefresh as it stands.
            forceRefresh = args.getBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED");
            if (args.containsKey(".messages.MessageService#KEY_ORG_ID_")) {
                fallbackName = args.getString(".messages.MessageService#KEY_ORG_ID_");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference keeps the fragment from holding on to the activity after detach.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linksContainer = rootView.findViewById(R.id.MessageBody_Links);
        linkText = (TextView) rootView.findViewById(R.id.MessageBody_LinkText);
        tasksContainer = (LinearLayout) rootView.findViewById(R.id.wp_Messagebody_Tasks_Container);

        if (message != null) {
            // When the fragment was built by id, message can still be null here, so markedRead
            // stays false and displayBody treats the message as unread.
            markedRead = message.isRead();
        }
    }

    @Override
    protected void displayBody() {
        super.displayBody();

        Message msg = message;

        // With task support, a message with tasks gets one row per task. Without it, a single link
        // line appears only when some task is incomplete.
        if (WebAppUtil.isMessageTasksSupported()) {
            if (!msg.getTasks().isEmpty()) {
                populateTasks(msg);
            } else {
                hideTasks();
            }
        } else {
            // Otherwise only show a link when there is an incomplete task
            if (msg.hasIncompleteTask()) {
                linksContainer.setVisibility(View.VISIBLE);
                linkText.setVisibility(View.VISIBLE);
                linkText.setText(R.string.wp_messagebody_hastask);
            } else {
                hideTasks();
            }
        }

        // Because markedRead is only read in this file, every displayBody call on a message that
        // was unread refreshes alerts for the current patient and reports the message through
        // onMessageRemoved.
        if (!markedRead) {
            AlertManager.getInstance().refreshAlerts(getContext(), SessionStore.getCurrentPatient());
            listener.onMessageRemoved(msg);
        }

        // Starting at true makes a message with no tasks count as ready. For tasks [complete,
        // incomplete], the flag turns false at the second task and the loop stops there.
        boolean allTasksComplete = true;
        for (MessageTask task : msg.getTasks()) {
            if (!task.isComplete()) {
                allTasksComplete = false;
                break;
            }
        }
        if (allTasksComplete) {
            listener.onMessageReady(msg);
        }
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the message if sub-activity completed correctly
        // (Works for scheduling and questionnaire activities)
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            if (replyButton != null) {
                replyButton.setVisibility(View.INVISIBLE);
            }
            scrollView.setVisibility(View.INVISIBLE);
            loadMessage();
        }
        else if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED && data != null) {
            boolean shouldDisableReply = data.getBooleanExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", false);

            if (shouldDisableReply) {
                // Clearing the flag on the loaded object keeps a later onBodyDisplayed from
                // showing the reply button again.
                message.setCanBeReplied(false);

                // Override any values loaded already in the message object
                showCannotReplyNotice(message);
            }
        }
    }

    @Override
    protected void deleteMessage(Message msg) {
        // The INBOX folder is passed explicitly instead of reading the folder field.
        MessageService.deleteMessage(getContext(), msg, MessageService.MessageFolder.INBOX, new MessageService.MessageMoveCallback() {
            @Override
            public void onMessageMoved(String newMessageId) {
                // With an empty back stack this fragment is the screen's root, so the activity
                // finishes. Otherwise the listener is told and the fragment is popped. A failed
                // move leaves the screen as it was.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    listener.onMessageRemoved(message);
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onMoveFailed(LoadError error) {
            }
        });
    }

    /**
     * Fixup the reply button display when loading the message has finished.
     */
    @Override
    protected void onBodyDisplayed() {
        Message msg = message;

        // For an external organization with H2G enabled, replying needs both hasH2GActions and
        // canBeReplied. For example, canBeReplied true without H2G actions still shows the notice.
        // Every other message depends on canBeReplied alone.
        if (SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && msg.getOrganizationInfo().isExternal()) {
            if (SessionStore.hasH2GActions() && msg.isCanBeReplied()) {
                setupReplyButton(msg);
            } else {
                showCannotReplyNotice(msg);
            }
        } else {
            // hide reply button if canBeReplied is false
            if (msg.isCanBeReplied()) {
                setupReplyButton(msg);
            } else {
                // Show why they can't reply.
                showCannotReplyNotice(msg);
            }
        }
    }

    private void setupReplyButton(Message msg) {
        // A layout without a reply button skips reply setup completely.
        if (replyButton == null) {
            return;
        }

        replyButton.setVisibility(View.VISIBLE);
        // Each call attaches a fresh listener bound to msg, replacing any earlier one.
        replyButton.setOnClickListener(new ReplyClickListener(this, msg));
    }

    /**
     * Shows a message to explain why replying is not allowed for a given message.
     *
     * @param message The message that cannot be replied.
     */
    protected void showCannotReplyNotice(final Message message) {
        if (replyButton == null) {
            return;
        }

        // GONE rather than INVISIBLE, so the button gives up its space in the layout.
        replyButton.setVisibility(View.GONE);

        final View view = getView();
        if (view != null) {
            // Let the transition settle before showing the Snackbar.
            Handler handler = new Handler(Looper.getMainLooper());
            // After the 500 ms delay, the isAdded check matters because getNoReplyReason calls
            // getString, which throws on a fragment that is no longer attached. LENGTH_INDEFINITE
            // keeps the Snackbar up until it is dismissed or replaced.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing is shown once the user has left the screen.
                    if (!isAdded()) {
                        return;
                    }
                    Snackbar.make(view, getNoReplyReason(message), Snackbar.LENGTH_INDEFINITE).show();
                }
            }, 500);
        }
    }

    /**
     * The original sender becomes the only provider, and the viewers are put into a new list.
     * Request code 3 ties the result back to onPostLoginActivityResult.
     */
    final void startComposeReply(Message message) {
        ArrayList<Provider> origProviders = new ArrayList<>(1);
        origProviders.add(message.getFromRecipient());
        ArrayList<Provider> origViewers = new ArrayList<>(message.getViewers());
        Intent reply = new Intent(getContext(), ComposeActivity.class);
        reply.putExtra("extras_messagetype", Message.MessageType.kMessageTypeReply.toString());
        reply.putExtra("fromActivity", 1);
        reply.putExtra("extras_body", message.getBody());
        reply.putExtra("extras_providers", origProviders);
        reply.putExtra("extras_to_name", ViewerNameFormatter.format(message.getToRecipient()));
        reply.putExtra("extras_subject", message.getSubject());
        reply.putExtra("extras_datesent", DateUtil.formatDate(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
        reply.putExtra("extras_original", message.getObjectId());
        reply.putExtra("extras_allow_attachments", message.isAllowAttachmentsForReply());
        reply.putExtra("extras_viewers", origViewers);
        reply.putExtra("extras_msgOrganization", message.getOrganizationInfo());
        reply.putExtra("extras_viewers_userwpr", message.getUserWpr());
        reply.putExtra("extras_viewers_patientwpr", message.getPatientWpr());

        // The original message type is added only when it is non-null, so the composer has to cope
        // without it.
        if(message.getMessageType() != null) {
            reply.putExtra("extras_original_message_type", message.getMessageType().getValue());
        }

        startActivityForResult(reply, 3);
    }

    /**
     * Groups tasks as available scheduling, then available questionnaires, then complete, then
     * unavailable. For example, [complete Q, available scheduling, unavailable Q, type -1] is
     * shown as scheduling, complete Q, unavailable Q, type -1. Any type other than 1, 2 or 3 is
     * unavailable, because isTaskAvailable returns false for it.
     */
    private void populateTasks(Message message) {
        linksContainer.setVisibility(View.VISIBLE);
        linksContainer.findViewById(R.id.wp_Messagebody_Tasks_Header).setVisibility(View.VISIBLE);
        tasksContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Clearing first keeps a repeated displayBody from adding the same rows twice.
        tasksContainer.removeAllViews();

        // Order tasks so unavailable and complete tasks are grouped at the end of the list
        List<MessageTask> sortedTasks = new ArrayList<>();

        List<MessageTask> completeTasks = new ArrayList<>();
        List<MessageTask> unavailableTasks = new ArrayList<>();
        List<MessageTask> appointmentTasks = new ArrayList<>();
        List<MessageTask> questionnaireTasks = new ArrayList<>();

        for(MessageTask task : message.getTasks()) {
            if(task.isComplete()) {
                completeTasks.add(task);
            } else {
                boolean available = isTaskAvailable(task);
                int taskType = task.getTaskType();

                if(!available || taskType == -1) {
                    unavailableTasks.add(task);
                } else if(taskType == 1) {
                    appointmentTasks.add(task);
                } else {
                    questionnaireTasks.add(task);
                }
            }
        }

        sortedTasks.addAll(appointmentTasks);
        sortedTasks.addAll(questionnaireTasks);
        sortedTasks.addAll(completeTasks);
        sortedTasks.addAll(unavailableTasks);


        for (final MessageTask task : sortedTasks) {
            final boolean available = isTaskAvailable(task);
            final boolean complete = task.isComplete();
            final int taskType = task.getTaskType();

            View taskView = inflater.inflate(R.layout.wp_msg_task_row, tasksContainer, false);
            TextView taskName = (TextView) taskView.findViewById(R.id.wp_MessageTask_Name);
            String taskTitle = task.getName();
            // Show "unavailable" text instead of the task title for unavailable tasks
            if (!available && !complete) {
                if (taskType == 1) {
                    taskName.setText(R.string.wp_messagebody_tasks_unavailable_scheduling);
                } else {
                    taskName.setText(R.string.wp_messagebody_tasks_unavailable_questionnaire);
                }
                taskName.setTextColor(epic.mychart.android.library.utilities.ColorUtil2.getColor(getResources(), R.color.wp_message_task_unavailable));
            } else {
                taskName.setText(taskTitle);
            }
            int taskIcon;
            int taskActionText = 0;
            boolean setIconTint = false;

            // Only an incomplete, available task of a known type gets an action label and a tinted
            // icon. taskActionText stays 0 for all other tasks, and 0 suppresses the label below.
            if (complete) {
                taskIcon = R.drawable.wp_messagetask_complete;
            } else if (!available || taskType == -1) {
                taskIcon = R.drawable.wp_messagetask_unavailable;
            } else {
                if (taskType == 1) {
                    taskIcon = R.drawable.wp_messagetask_appointment;
                    taskActionText = R.string.wp_message_tasks_schedule;
                } else {
                    taskIcon = R.drawable.wp_messagetask_questionnaire;
                    taskActionText = R.string.wp_message_tasks_answer;
                }
                setIconTint = true;
            }

            // This is the same external-organization-without-H2G-actions test used for the label
            // color and the click handler below, so such rows look and act disabled.
            if(SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)
                    && message.getOrganizationInfo().isExternal() && !SessionStore.hasH2GActions()) {
                setIconTint = false;
            }

            ImageView taskIconView = (ImageView) taskView.findViewById(R.id.wp_message_task_icon);

            if (setIconTint) {
                // The tinted drawable is loaded and recolored in code, while the untinted path
                // sets the resource directly.
                Drawable thumbnail = getContext().getDrawable(taskIcon);
                UiUtil.colorifyDrawable(getContext(), thumbnail);
                taskIconView.setImageDrawable(thumbnail);
            } else {
                taskIconView.setImageResource(taskIcon);
            }

            if (taskActionText != 0) {
                TextView taskActionTextView = (TextView) taskView.findViewById(R.id.wp_message_task_button_text);
                taskActionTextView.setText(taskActionText);

                if(SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)
                        && message.getOrganizationInfo().isExternal() && !SessionStore.hasH2GActions()) {
                    taskActionTextView.setTextColor(epic.mychart.android.library.utilities.ColorUtil2.getColor(getResources(), R.color.wp_DisabledButtonColor));
                } else {
                    // With no theme for the current organization, the label keeps the color from
                    // the row layout.
                    IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                    if (theme != null) {
                        int color = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                        taskActionTextView.setTextColor(color);
                    }
                }
                taskActionTextView.setVisibility(View.VISIBLE);
            }

            tasksContainer.addView(taskView);

            taskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Checks run in order: the external restriction first, then completion, then
                    // launch. Everything else, including type -1, gets the unavailable alert.
                    if(SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)
                            && message.getOrganizationInfo().isExternal() && !SessionStore.hasH2GActions()) {
                        AlertDialogHelper.showMessage(getContext(),
                                getString(R.string.wp_messagebody_external_task_body,
                                        message.getOrganizationInfo().getOrganizationName()));
                    } else if (complete) {
                        Snackbar.make(view, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
                    } else if (available && taskType != -1) {
                        launchTask(task, message.getOrganizationInfo());
                    } else {
                        AlertDialogHelper.showAlert(getContext(), R.string.wp_messagebody_unavailable_alert_title, R.string.wp_messagebody_tasks_unavailable);
                    }
                }
            });
        }
    }

    private void hideTasks() {
        linksContainer.setVisibility(View.GONE);
    }

    /**
     * Availability depends on patient codes. Type 1 needs MSGAPPT without MOBSCHED, type 2 needs
     * GENERALQUESTIONNAIRE, type 3 needs HISTORYQUESTIONNAIRE, and any other type is false.
     */
    private boolean isTaskAvailable(MessageTask task) {
        boolean taskAvailable = false;
        switch (task.getTaskType()) {
            case 1:
                taskAvailable = SessionStore.currentPatientHasCode("MSGAPPT") && (!SessionStore.currentPatientHasCode("MOBSCHED"));
                break;
            case 2:
                taskAvailable = SessionStore.currentPatientHasCode("GENERALQUESTIONNAIRE");
                break;
            case 3:
                taskAvailable = SessionStore.currentPatientHasCode("HISTORYQUESTIONNAIRE");
                break;
        }
        return taskAvailable;
    }

    private void launchTask(MessageTask task, OrganizationInfo orgInfo) {
        Intent intent = null;

        // Ticket scheduling is used only when the task has a ticket and the ticket scheduling
        // feature is on. Otherwise the plain scheduling intent is used.
        if (task.getTaskType() == 1) {
            if (task.getTicket() != null && SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING)) {
                intent = epic.mychart.android.library.appointments.WebSchedulingActivity.makeTicketSchedulingIntent(getContext(), task.getTicket(), message.getObjectId(), task.getTaskId(), orgInfo);
            } else {
                intent = epic.mychart.android.library.appointments.WebSchedulingActivity.makeSchedulingIntent(getContext(), message.getObjectId(), task.getTaskId(), orgInfo);
            }
        } else {
            // Any type other than 1 goes through the questionnaire path, where
            // getQuestionnaireName returns null for types other than 2 and 3.
            String type = getQuestionnaireName(task);
            intent = epic.mychart.android.library.messages.WebMessageTasksActivity.makeIntent(getContext(), type, message.getObjectId(), task.getTaskId(), orgInfo);
        }

        int code = getTaskRequestCode(task);
        // A request code of 0 means the type has no result handling, so a generic server error is
        // shown instead of launching.
        if (intent == null || code == 0) {
            View view = getView();
            if (view != null) {
                Snackbar.make(view, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            startActivityForResult(intent, code);
        }
    }

    /**
     * Maps scheduling to 1 and both questionnaire types to 2, the codes onPostLoginActivityResult
     * reloads on. Other types get 0.
     */
    private int getTaskRequestCode(MessageTask task) {
        int requestCode = 0;
        switch(task.getTaskType()) {
            case 1: {
                requestCode = 1;
                break;
            }
            case 2: // Generic questionnaire
            case 3: {
                requestCode = 2;
                break;
            }
        }
        return requestCode;
    }

    private String getQuestionnaireName(MessageTask task) {
        String questionnaireName = null;
        switch (task.getTaskType()) {
            case 2:
                questionnaireName = "Questionnaire";
                break;
            case 3:
                questionnaireName = "HistoryQuestionnaire";
                break;
        }
        return questionnaireName;
    }

    /**
     * Known reasons map to string resources, with cross-deployment and closed encounter sharing
     * the generic text. Any other reason uses the message note, and falls back to the generic text
     * when the note is null or whitespace. It calls getString, so the fragment must be attached.
     */
    final String getNoReplyReason(Message message) {
        String reason = null;
        int reasonResId = 0;

        switch (message.getNoReplyReason()) {
            case kNoReplyReasonMarkedNoReply:
                reasonResId = R.string.wp_messagebody_cannotReplyMarkedNoReply;
                break;
            case kNoReplyReasonAutomatedMessage:
                reasonResId = R.string.wp_messagebody_cannotReplyAutomatedMessage;
                break;
            case kNoReplyReasonWebMessage:
                reasonResId = R.string.wp_messagebody_cannotReplyReasonWebMessage;
                break;
            case kNoReplyReasonExpired:
                reasonResId = R.string.wp_messagebody_cannotReplyReasonExpired;
                break;
            case kNoReplyReasonMaintenance:
                reasonResId = R.string.wp_messagebody_cannotReplyMaintenance;
                break;
            case kNoReplyReasonCrossDeployment:
            case kNoReplyReasonClosedEncounter:
                reasonResId = R.string.wp_messagebody_cannotReplyGenericMessage;
                break;
            default:
                reason = message.getNote();
                if (StringUtils.isNullOrWhiteSpace(reason)) {
                    reasonResId = R.string.wp_messagebody_cannotReplyGenericMessage;
                }
                break;
        }

        // A resource id of 0 means the note is being used as it stands.
        if (reasonResId != 0) {
            reason = getString(reasonResId);
        }

        return reason;
    }
}
