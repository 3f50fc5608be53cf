/*
 * A ChangeAction that carries a change type and the task records it applies to. It passes through
 * a Parcel as the type's int value followed by the typed list.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup extends ChangeAction implements Parcelable {


    public TaskGroup() {

    }

    public static final Parcelable.Creator<TaskGroup> CREATOR
            = new Parcelable.Creator<TaskGroup>() {
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    /**
     * Assigns the inherited changeType directly, and must read fields in the order writeToParcel
     * writes them.
     */
    public TaskGroup(Parcel in) {
        changeType = ChangeType.fromInt(in.readInt());
        tasks = new ArrayList<TaskDetailsRecord>();
        in.readTypedList(tasks,TaskDetailsRecord.CREATOR);
    }

    public TaskGroup(ChangeType changeType, List<TaskDetailsRecord> tasks) {
        super(changeType);
        this.tasks = tasks;
    }

    /**
     * Returns the list this group holds, not a copy, so a caller's edits change the group.
     */
    public List<TaskDetailsRecord> getTasks() {
        return tasks;
    }

    private List<TaskDetailsRecord> tasks;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // changeType must be non-null here.
        dest.writeInt(this.changeType.getValue());
        dest.writeTypedList(tasks);
    }
}
