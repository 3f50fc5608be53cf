package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord.TaskStatus;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskOccurrence implements Matchable, Parcelable {
    protected boolean isSecondaryFlag = false;
    protected TaskGroup2 encounter = null;
    protected Date date = null;
    protected TaskDetails taskDetails = null;
    protected List<TodoTask> instances = new ArrayList<TodoTask>();
    protected boolean hasPastInstance = false;
    /**
     * Overwritten on every addInstance, so they reflect the last instance added; getDueDate passes
     * them to ParcelableDates.computeDueDate.
     */
    private TimeZoneChoice lowerBound = ParcelableDates.defaultTimeZoneChoice();
    private TimeZoneChoice upperBound = ParcelableDates.defaultTimeZoneChoice();

    /**
     * Read order mirrors writeToParcel: encounter, task details, date, the two flags, then the
     * instance list.
     */
    public TaskOccurrence(Parcel source) {
        encounter = source.readParcelable(TaskGroup2.class.getClassLoader());
        taskDetails = source.readParcelable(TaskDetails.class.getClassLoader());
        date = ParcelableDates.readDate(source);
        boolean[] flags = new boolean[2];
        source.readBooleanArray(flags);

        // Array index 0 is hasPastInstance and index 1 is isSecondaryFlag, as written in
        // writeToParcel.
        hasPastInstance = flags[0];
        isSecondaryFlag = flags[1];
        source.readTypedList(instances, TodoTask.CREATOR);
    }

    public TaskOccurrence() {
        super();
    }

    /**
     * Same as adding the instance to an empty occurrence, so it takes that instance's encounter,
     * date and details.
     */
    public TaskOccurrence(TodoTask instance) {
        super();
        addInstance(instance);
    }

    public int countPastIncomplete() {
        int count = 0;
        for (TodoTask instance : instances) {
            // Counts instances that are both actionable now and INCOMPLETE; for example, three
            // instances, two actionable and incomplete plus one completed, give 2.
            if (instance.isActionableNow()) {
                if (instance.getStatus() == TaskStatus.INCOMPLETE) {
                    count += 1;
                }
            }
        }
        return count;
    }

    public int countIncomplete(boolean onlyInclude) {
        int count = 0;
        for (TodoTask instance : instances) {
            switch (instance.getStatus()) {
                case INCOMPLETE:
                    // If all instances should be included (regardless of the actionable status)
                    // OR
                    // if only actionable instances should be included AND the current instance is actionable,
                    // THEN count the instance.
                    if (!onlyInclude || instance.isActionableNow()) {
                        count += 1;
                        break;
                    }
                default:
                    break;
            }
        }
        return count;
    }

    public void copyInstancesFrom(TaskOccurrence source) {
        // Shares the source's list object rather than copying it, so later additions through
        // either occurrence show in both.
        this.instances = source.instances;
    }

    public void addInstance(TodoTask instance) {
        this.instances.add(instance);
        // Once any actionable instance is added the flag stays true; nothing here resets it.
        if (instance.isActionableNow()) {
            hasPastInstance = true;
        }
        // Encounter, date and details keep the first non-null value seen, so later instances do
        // not override them.
        if (encounter == null) {
            encounter = instance.getBucket();
        }
        if (date == null) {
            date = instance.getDueDateTime();
        }
        if (taskDetails == null) {
            taskDetails = instance.getTaskDetails();
        }
        lowerBound = instance.getDueOffsets().getNotificationTimeZone();
        upperBound = instance.getDueOffsets().getServerTimeZone();
    }

    public void setEncounter(TaskGroup2 encounter) {
        this.encounter = encounter;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean matches(Matchable other) {
        if (other instanceof TaskOccurrence) {
            TaskOccurrence occurrence = (TaskOccurrence) other;
            // Requires a non-null date on this occurrence; the encounters must both be non-null
            // and equal, so two occurrences without encounters never match.
            if (this.getDate().equals(occurrence.getDate())) {
                if (this.getEncounter() != null && occurrence.getEncounter() != null && this.getEncounter().equals(occurrence.getEncounter())) {
                    return true;
                }
            }
        }

        return false;
    }

    public TaskGroup2 getEncounter() {
        return encounter;
    }

    /**
     * Computes the due date from the occurrence date, its encounter and the due offsets
     * of the last added instance.
     */
    public Date getDueDate() {
        return ParcelableDates.computeDueDate(getDate(),
                getEncounter(),
                upperBound,
                lowerBound);
    }

    public Date getStartOfDay() {
        return DateUtil.getBeginningOfDay(date);
    }

    public Date getDate() {
        return date;
    }

    public TaskStatus getStatus() {
        TaskStatus status = TaskStatus.INCOMPLETE;
        int countCompleted = countCompleted();
        int countSkipped = countSkipped();
        // Anything not COMPLETED or SKIPPED counts as incomplete, including UNKNOWN. Example: 3
        // instances, 1 completed and 2 skipped, give 0 incomplete and so SKIPPED; an empty list
        // also gives 0 and reports COMPLETED.
        int countIncomplete = getInstanceCount() - (countCompleted + countSkipped);

        if (countIncomplete == 0) {
            if (countSkipped > 0) {
                status = TaskStatus.SKIPPED;
            } else {
                status = TaskStatus.COMPLETED;
            }
        }

        return status;
    }

    public int getInstanceCount() {
        return instances.size();
    }

    public PatientContext getPatientContext() {
        // Returns the first non-null instance context in list order, or null if no instance has
        // one.
        for (TodoTask t : instances) {
            if (t.getPatientContext() != null) {
                return t.getPatientContext();
            }
        }
        return null;
    }

    public int countSkipped() {
        int count = 0;
        for (TodoTask instance : instances) {
            switch (instance.getStatus()) {
                case SKIPPED:
                    count += 1;
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    public int countCompleted() {
        int count = 0;
        for (TodoTask instance : instances) {
            switch (instance.getStatus()) {
                case COMPLETED:
                    count += 1;
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    public TaskDetails getTaskDetails() {
        return taskDetails;
    }

    public List<TodoTask> getInstances() {
        return instances;
    }

    public boolean hasPastInstance() {
        return hasPastInstance;
    }

    public boolean isFinished() {
        TaskStatus status = getStatus();
        // True when no instance remains incomplete, which includes an occurrence with no
        // instances.
        return status == TaskStatus.COMPLETED || status == TaskStatus.SKIPPED;
    }

    public boolean isDueTomorrowOrLater() {
        return !DateUtil.isDateBeforeTomorrow(getDueDate());
    }

    public boolean isInPast() {
        return DateUtil.isDateInPast(DateUtil.getBeginningOfDay(getDate()));
    }

    public boolean isSkipped() {
        return getStatus() == TaskStatus.SKIPPED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(encounter, flags);
        dest.writeParcelable(taskDetails, flags);
        ParcelableDates.writeDate(dest, date);
        // The flag order must match the two reads in the parcel constructor.
        dest.writeBooleanArray(new boolean[]{hasPastInstance, isSecondaryFlag});
        dest.writeTypedList(instances);
    }

    public static final Parcelable.Creator<TaskOccurrence> CREATOR = new Parcelable.Creator<TaskOccurrence>() {

        @Override
        public TaskOccurrence createFromParcel(Parcel in) {
            return new TaskOccurrence(in);
        }

        @Override
        public TaskOccurrence[] newArray(int size) {
            return new TaskOccurrence[size];
        }
    };
}
