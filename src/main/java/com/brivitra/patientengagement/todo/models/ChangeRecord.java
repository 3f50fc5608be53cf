/*
 * Holds one change record that Gson deserializes and that is passed between Android components as
 * a Parcelable. Gson fills changeActions with raw ChangeActionData, and buildChangeActionList
 * converts them into typed objects in changeActionList, which the getters and writeToParcel read.
 * Parcelling writes the TaskGroup and MessageSentChange actions as two separate typed lists, and
 * the Parcel constructor rebuilds changeActionList from them.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChangeRecord implements Parcelable {

    @SerializedName("ChangeID")
    private String changeId;

    @SerializedName("ChangeDAT")
    private String changeDate;

    @SerializedName("ViewedByUser")
    private boolean viewedByUser;

    @SerializedName("ChangeReason")
    private List<String> changeReasons;

    @SerializedName("ChangeInstant")
    private Date changeInstant;

    @SerializedName("ChangeActions")
    private List<ChangeActionData> changeActions;

    /**
     * Null until buildChangeActionList runs or the Parcel constructor fills it;
     * getChangeActionList, getChangeActionsOfType and writeToParcel all need it set.
     */
    private List<ChangeAction> changeActionList;

    public ChangeRecord() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; the single viewed flag travels
     * as a one-element boolean array.
     */
    public ChangeRecord(Parcel in) {
        changeId = in.readString();
        changeDate = in.readString();
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        viewedByUser = boolArray[0];
        changeInstant = new Date(in.readLong());
        changeReasons = new ArrayList<>();
        in.readStringList(changeReasons);
        List<TaskGroup> taskGroups = new ArrayList<>();
        List<MessageSentChange> messageSentChanges = new ArrayList<>();

        // The two lists are read back in write order and appended TaskGroups first, so
        // interleaving is not kept: [message, task] comes back as [task, message].
        in.readTypedList(taskGroups, TaskGroup.CREATOR);
        in.readTypedList(messageSentChanges, MessageSentChange.CREATOR);
        changeActionList = new ArrayList<>();
        changeActionList.addAll(taskGroups);
        changeActionList.addAll(messageSentChanges);
    }

    public static final Parcelable.Creator<ChangeRecord> CREATOR =
            new Parcelable.Creator<ChangeRecord>() {
        @Override
        public ChangeRecord createFromParcel(Parcel source) {
            return new ChangeRecord(source);
        }

        @Override
        public ChangeRecord[] newArray(int size) {
            return new ChangeRecord[size];
        }
    };

    public List<ChangeAction> getChangeActionList() {
        return changeActionList;
    }

    /**
     * Filters by runtime class, so subclasses of the given class are included and null entries,
     * which fail isInstance, are left out.
     */
    public <T extends ChangeAction> List<T> getChangeActionsOfType(Class<T> changeActionClass) {
        List<T> types = new ArrayList<>();
        for (int i = 0; i < changeActionList.size(); i++) {
            if (changeActionClass.isInstance(changeActionList.get(i))) {
                types.add((T)changeActionList.get(i));
            }
        }
        return types;
    }

    public void setViewedByUser(boolean viewedByUser) {
        this.viewedByUser = viewedByUser;
    }

    public String getChangeDate() {
        return changeDate;
    }

    public String getChangeId() {
        return changeId;
    }

    public Date getChangeInstant() {
        return changeInstant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins changeReasons with newlines between entries and none at the end, e.g. ["A", "B"] gives
     * "A\nB"; an empty list gives an empty string.
     */
    public String getChangeReasonText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String reason : changeReasons) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }

            stringBuilder.append(reason);
        }

        return stringBuilder.toString();
    }

    public boolean isViewedByUser() {
        return viewedByUser;
    }

    /**
     * Must run after Gson deserialization and before anything reads changeActionList; it adds one
     * entry per changeActions element, including null for unknown types.
     */
    public void buildChangeActionList() {
        changeActionList = new ArrayList<>();
        for (int i = 0; i < changeActions.size(); i++) {
            changeActionList.add(changeActions.get(i).createChangeAction());
        }
    }

    /**
     * changeInstant must be non-null; actions that are neither TaskGroup nor MessageSentChange,
     * including null entries, are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(changeId);
        dest.writeString(changeDate);
        dest.writeBooleanArray(new boolean[] { viewedByUser });
        dest.writeLong(changeInstant.getTime());
        dest.writeStringList(changeReasons);

        List<TaskGroup> taskGroups = getChangeActionsOfType(TaskGroup.class);
        List<MessageSentChange> messageSentChanges =
                getChangeActionsOfType(MessageSentChange.class);

        dest.writeTypedList(taskGroups);
        dest.writeTypedList(messageSentChanges);
    }

}
