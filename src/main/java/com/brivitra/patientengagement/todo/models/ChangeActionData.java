/*
 * Gson-mapped holder for one raw change action, which createChangeAction turns into a typed
 * ChangeAction. The type code decides which fields are used: a TaskGroup gets tasksAdded, and a
 * MessageSentChange gets the single-recipient flag and the contacted provider.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangeActionData {

    @SerializedName("ChangeActionType")
    private int changeActionType;

    @SerializedName("TasksAdded")
    private List<TaskDetailsRecord> tasksAdded;

    @SerializedName("SingleRecipientInfoAvailable")
    private boolean singleRecipientInfoAvailable;

    @SerializedName("ProviderContacted")
    private Provider providerContacted;

    // Unknown change action types produce null
    public ChangeAction createChangeAction() {
        // fromInt never returns null, so the switch always receives a constant; every code other
        // than 1 and 2 lands on Unknown.
        ChangeAction.ChangeType type = ChangeAction.ChangeType.fromInt(changeActionType);
        switch (type) {
            case TASKS_ADDED_CHANGE:
                return new TaskGroup(type, tasksAdded);
            case MESSAGE_SENT_CHANGE:
                return new MessageSentChange(
                        type, singleRecipientInfoAvailable, providerContacted);
            case Unknown:
                return null;
            default:
                break;
        }
        return null;
    }
}
