/*
 * Models one to-do task instance that arrives through Gson and moves between Android components as
 * a Parcelable. The status is kept as a Category holding the integer value of a TaskStatus. The
 * due date is recomputed on every request by ParcelableDates from the raw due time, the bucket and
 * two time-zone choices. Whether the task can be acted on combines the server's actionable flag
 * with a visibility check against the attached PatientContext. The static helpers turn a category
 * and status into color, icon and watermark resource ids, several of them returning 0 when nothing
 * applies.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Object representation of a to-do task.
 */

public class TodoTask implements Matchable, Parcelable {

    @SerializedName("TaskStatus")
    private Category status;
    @SerializedName("Bucket")
    private TaskGroup2 bucket;
    @SerializedName("ProgressValue")
    private String progressValue;
    @SerializedName("GroupID")
    private String groupId;
    @SerializedName("AppointmentCSN")
    private String appointmentCsn;
    @SerializedName("TaskInstant")
    private String taskInstant;
    @SerializedName("AssignedQnrID")
    private String assignedQnrId;
    @SerializedName("IsActionable")
    private boolean isActionable;
    @SerializedName("DueTime")
    private Date dueTime;

    /**
     * patientContext and taskDetails carry no SerializedName, so they are filled through setters
     * or, for taskDetails, from a Parcel.
     */
    private PatientContext patientContext;
    private TaskDetails taskDetails;
    /**
     * The start offset is later returned as the notification time zone and the end offset as the
     * server time zone.
     */
    private TimeZoneChoice dueOffsetStart = ParcelableDates.defaultTimeZoneChoice();
    private TimeZoneChoice dueOffsetEnd = ParcelableDates.defaultTimeZoneChoice();
    private boolean underReview;
    /**
     * hidden and patientContext are not written to a Parcel, so an unparceled task starts with
     * hidden false and no context.
     */
    private boolean hidden;

    /**
     * Finished tasks (completed or skipped) count as completable for GENERIC, MAR and LINK, which
     * pairs with the undo icon from actionIconForState. Unfinished tasks need isActionableNow, and
     * only GENERIC or MAR qualify. So a skipped LINK task gives true, while an open, actionable
     * LINK task gives false.
     */
    public boolean isCompletable() {
        boolean canComplete = false;
        if (getStatus() == TaskDetailsRecord.TaskStatus.COMPLETED || getStatus() == TaskDetailsRecord.TaskStatus.SKIPPED) {
            if (getType() == TaskDetailsRecord.TaskCategory.GENERIC || getType() == TaskDetailsRecord.TaskCategory.MAR || getType() == TaskDetailsRecord.TaskCategory.LINK) {
                canComplete = true;
            }
        } else {
            if (isActionableNow()) {
                if (getType() == TaskDetailsRecord.TaskCategory.GENERIC || getType() == TaskDetailsRecord.TaskCategory.MAR) {
                    canComplete = true;
                }
            }
        }
        return canComplete;
    }

    public boolean canShowAction() {
        // Applies the same test as the unfinished branch of isCompletable, whatever the status.
        return isActionableNow() &&
                (getType() == TaskDetailsRecord.TaskCategory.GENERIC || getType() == TaskDetailsRecord.TaskCategory.MAR);
    }

    // Used to check for tasks in a finished state because not all tasks, when finished, are completed - tasks can also be skipped
    public boolean isFinished() {
        return (getStatus() == TaskDetailsRecord.TaskStatus.COMPLETED || (getStatus() == TaskDetailsRecord.TaskStatus.SKIPPED));
    }

    public boolean isDone() {
        // Returns the same result as isFinished, reached through isSkipped.
        return isSkipped() || getStatus() == TaskDetailsRecord.TaskStatus.COMPLETED;
    }

    public boolean isDueTomorrowOrLater() {
        // True when DateUtil finds the computed due date is not before tomorrow.
        return !DateUtil.isDateBeforeTomorrow(getDueDate());
    }

    public boolean isPastDue() {
        // The due time is first cut to the start of its day, so only the day, not the hour, takes
        // part in the comparison.
        return DateUtil.isDateInPast(DateUtil.getBeginningOfDay(getDueDateTime()));
    }

    public boolean isSkipped() {
        return getStatus() == TaskDetailsRecord.TaskStatus.SKIPPED;
    }

    public static String statusTextFor(Context context, TaskDetailsRecord.TaskCategory type, TaskDetailsRecord.TaskStatus status) {
        return null;
    }

    /**
     * Every category, listed or falling to default, gets R.color.wp_Clear.
     */
    public static int clearColorFor(TaskDetailsRecord.TaskCategory type, TaskDetailsRecord.TaskStatus status, EducationPoint.EducationPointStatus kind) {
        int theColor;
        switch (type) {
            case EDUCATION:
            case FLOWSHEET:
            case QUESTIONNAIRE:
            case APPOINTMENT:
            case LINK:
            case GENERIC:
            case MAR:
            default:
                theColor = R.color.wp_Clear;
                break;
        }
        return theColor;
    }

    public static int completedTaskTextColor(TaskDetailsRecord.TaskStatus status) {
        int theColor;
        // 0 means no color for any status other than completed or skipped; completedTaskColor
        // follows the same rule.
        switch (status) {
            case COMPLETED:
                theColor = R.color.wp_todo_completed_task_text_color;
                break;
            case SKIPPED:
                theColor = R.color.wp_todo_skipped_task_text_color;
                break;
            default:
                theColor = 0;
                break;
        }
        return theColor;
    }

    public static int completedTaskColor(TaskDetailsRecord.TaskStatus status) {
        int theColor;
        switch (status) {
            case COMPLETED:
                theColor = R.color.wp_todo_completed_task_color;
                break;
            case SKIPPED:
                theColor = R.color.wp_todo_skipped_task_color;
                break;
            default:
                theColor = 0;
                break;
        }
        return theColor;
    }

    public static int iconForTypeAndStatus(TaskDetailsRecord.TaskCategory type, TaskDetailsRecord.TaskStatus status) {
        return iconForTaskKind(type, status, null);
    }

    /**
     * Listed categories get the completed icon only when the status is COMPLETED, so a SKIPPED
     * task shows the not-done icon; other categories get 0. type must be non-null, because
     * switching on a null enum throws NullPointerException.
     */
    public static int iconForTaskKind(TaskDetailsRecord.TaskCategory type, TaskDetailsRecord.TaskStatus status, EducationPoint.EducationPointStatus kind) {
        int theIcon;
        switch (type) {
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
            case MAR:
            case APPOINTMENT:
            case LINK:
            case GENERIC:
                theIcon = status == TaskDetailsRecord.TaskStatus.COMPLETED ? R.drawable.wp_icon_completed_task : R.drawable.wp_icon_not_done;
                break;
            default:
                theIcon = 0;
                break;
        }
        return theIcon;
    }

    public static int watermarkForType(TaskDetailsRecord.TaskCategory type) {
        int result;
        // LINK, GENERIC and any other unlisted category fall back to the generic watermark.
        switch (type) {
            case FLOWSHEET:
                result = R.drawable.flowsheet_task_watermark;
                break;
            case EDUCATION:
                result = R.drawable.education_task_watermark;
                break;
            case QUESTIONNAIRE:
                result = R.drawable.questionnaire_task_watermark;
                break;
            case MAR:
                result = R.drawable.medication_task_watermark;
                break;
            case APPOINTMENT:
                result = R.drawable.appointment_task_watermark;
                break;
            default:
                result = R.drawable.generic_task_watermark;
                break;
        }
        return result;
    }

    public static int confirmIconForType(TaskDetailsRecord.TaskCategory type) {
        int theIcon;
        // The confirm icon goes with the same two categories for which canShowAction can be true.
        if (type == TaskDetailsRecord.TaskCategory.GENERIC || type == TaskDetailsRecord.TaskCategory.MAR) {
            theIcon = R.drawable.wp_icon_confirm;
        } else {
            theIcon = 0;
        }
        return theIcon;
    }

    public static int buttonColorForStatus(TaskDetailsRecord.TaskStatus status) {
        int theButtonColor;
        if (status == TaskDetailsRecord.TaskStatus.INCOMPLETE) {
            theButtonColor = R.color.wp_button_positive;
        } else {
            theButtonColor = 0;
        }
        return theButtonColor;
    }

    /**
     * A finished status wins over undo: completed or skipped MAR, GENERIC or LINK tasks get the
     * undo icon. An unfinished task gets the cancel icon only when undo is set and the type is MAR
     * or GENERIC. Every other case gives 0, for example an incomplete LINK task with undo true.
     */
    public static int actionIconForState(boolean undo, TaskDetailsRecord.TaskStatus status, TaskDetailsRecord.TaskCategory type) {
        int theIcon;
        if (status == TaskDetailsRecord.TaskStatus.COMPLETED || status == TaskDetailsRecord.TaskStatus.SKIPPED) {
            switch (type) {
                case MAR:
                case GENERIC:
                case LINK:
                    theIcon = R.drawable.wp_icon_undo;
                    break;
                default:
                    theIcon = 0;
                    break;
            }
        } else if (undo) {
            switch (type) {
                case MAR:
                case GENERIC:
                    theIcon = R.drawable.wp_icon_cancel;
                    break;
                default:
                    theIcon = 0;
                    break;
            }
        } else {
            theIcon = 0;
        }
        return theIcon;
    }

    public static int undoIconColor(TaskDetailsRecord.TaskStatus status) {
        int theColor;
        // Finished tasks use the undo icon color and incomplete ones the negative button color;
        // any other status gives 0.
        switch (status) {
            case COMPLETED:
            case SKIPPED:
                theColor = R.color.wp_todo_undo_icon_color;
                break;
            case INCOMPLETE:
                theColor = R.color.wp_button_negative;
                break;
            default:
                theColor = 0;
                break;
        }
        return theColor;
    }

    public static final Creator<TodoTask> CREATOR = new Parcelable.Creator<TodoTask>() {
        @Override
        public TodoTask createFromParcel(Parcel parcel) {
            return new TodoTask(parcel);
        }

        public TodoTask[] newArray(int size) {
            return new TodoTask[size];
        }
    };

    public TodoTask() {
    }

    /**
     * Rebuilds the task from the fields writeToParcel stores. Reads and writes must follow the
     * same order, because a Parcel is read by position.
     */
    public TodoTask(Parcel parcel) {
        taskDetails = parcel.readParcelable(TaskDetails.class.getClassLoader());
        // Reads what writeToParcel stored through ParcelableDates.writeDate, so the two helpers
        // must stay paired: the due date comes back as the due time.
        dueTime = ParcelableDates.readDate(parcel);
        setDueOffsets(ParcelableDates.readDueOffsets(parcel));
        taskInstant = parcel.readString();
        groupId = parcel.readString();
        // The two flags travel as one two-element array, isActionable first and underReview
        // second.
        boolean[] bools = new boolean[2];
        parcel.readBooleanArray(bools);
        isActionable = bools[0];
        underReview = bools[1];
        bucket = (TaskGroup2)parcel.readParcelable(TaskGroup2.class.getClassLoader());
        // A fresh Category is built to hold the status int that writeToParcel wrote.
        this.status = new Category();
        this.status.setValue(parcel.readInt());
        progressValue = parcel.readString();
        appointmentCsn = parcel.readString();
        assignedQnrId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // status must be non-null, because its value is written without a check.
        parcel.writeParcelable(taskDetails, i);
        // Writes the computed due date rather than the raw due time, matched by readDate on the
        // read side.
        ParcelableDates.writeDate(parcel, getDueDateTime());
        parcel.writeString(taskInstant);
        parcel.writeString(groupId);
        boolean[] bools = {isActionable, underReview};
        parcel.writeBooleanArray(bools);
        parcel.writeParcelable(bucket, i);
        parcel.writeInt(this.status.getValue());
        parcel.writeString(progressValue);
        parcel.writeString(appointmentCsn);
        parcel.writeString(assignedQnrId);
    }

    @Override
    public boolean matches(Matchable other) {
        boolean isSame = false;
        if (other instanceof TodoTask) {
            TodoTask otherTask = (TodoTask) other;
            isSame = getDueDateTime().equals(otherTask.getDueDateTime()) &&
                    taskInstant.equals(otherTask.taskInstant);
            isSame = isSame && (taskDetails != null) && (otherTask.taskDetails != null) &&
                    taskDetails.getTaskId().equals(otherTask.taskDetails.getTaskId());
        }
        return isSame;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-Matchable argument becomes null, for which matches returns false.
        return matches(obj instanceof Matchable ? (Matchable) obj : null);
    }

    public TaskDetails getTaskDetails() {
        return taskDetails;
    }

    public void setTaskDetails(TaskDetails taskDetails) {
        this.taskDetails = taskDetails;
    }

    public String getTaskInstant() {
        return taskInstant;
    }

    public TaskDetailsRecord.TaskStatus getStatus() {
        // Converts the stored int back to a TaskStatus through fromLongValue.
        return TaskDetailsRecord.TaskStatus.fromLongValue(this.status.getValue());
    }

    public void setStatus(TaskDetailsRecord.TaskStatus status) {
        // Null is stored as INCOMPLETE; each call replaces the Category instead of changing the
        // old one.
        if (status == null) {
            this.status = new Category();
            this.status.setValue((int) TaskDetailsRecord.TaskStatus.INCOMPLETE.getLongValue());
        } else {
            this.status = new Category();
            this.status.setValue((int) status.getLongValue());
        }
    }

    /**
     * Completed education tasks get a string resource for the QUESTIONS or UNDERSTAND kind and
     * null for any other kind. Every other task shows its details' description, so taskDetails
     * must be set.
     */
    public String getStatusText(Context context) {
        String statusText = null;
        if (getType() == TaskDetailsRecord.TaskCategory.EDUCATION && getStatus() == TaskDetailsRecord.TaskStatus.COMPLETED) {
            if (getKind() == EducationPoint.EducationPointStatus.QUESTIONS) {
                statusText = context.getString(R.string.wp_todo_education_status_questions);
            } else if (getKind() == EducationPoint.EducationPointStatus.UNDERSTAND) {
                statusText = context.getString(R.string.wp_todo_education_status_understanding);
            }
        } else {
            statusText = taskDetails.getTaskDescription();
        }
        return statusText;
    }

    public String getDetailId() {
        // Null when there are no details or no education point.
        String theId = null;
        if (taskDetails != null && taskDetails.getEducationPoint() != null) {
            theId = taskDetails.getEducationPoint().getEducationPointId();
        }
        return theId;
    }

    public String getProgressValue() {
        return progressValue;
    }

    public String getDetailText(Context context) {
        return null;
    }

    public String getSubtitle(Context context) {
        return null;
    }

    public TimeZonePreference getDueOffsets() {
        // Builds a new preference on each call, with the start offset as the notification zone and
        // the end offset as the server zone, the reverse of setDueOffsets.
        return new TimeZonePreference(dueOffsetStart, dueOffsetEnd);
    }

    public void setDueOffsets(TimeZonePreference dueOffsets) {
        dueOffsetStart = dueOffsets.getNotificationTimeZone();
        dueOffsetEnd = dueOffsets.getServerTimeZone();
    }

    public Date getDueDate() {
        // Computed on each call from the raw due time, the bucket and both offsets, with the end
        // offset passed before the start. getDueDateTime makes the same call and returns the same
        // value.
        return ParcelableDates.computeDueDate(dueTime, getBucket(), dueOffsetEnd, dueOffsetStart);
    }

    public Date getDueDateTime() {
        return ParcelableDates.computeDueDate(dueTime, getBucket(), dueOffsetEnd, dueOffsetStart);
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public TaskGroup2 getBucket() {
        return bucket;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setActionable(boolean isActionable) {
        this.isActionable = isActionable;
    }

    public TaskDetailsRecord.TaskCategory getType() {
        // taskDetails must be set, because its doc type is read without a null check;
        // isCompletable, canShowAction and getStatusText depend on this.
        return taskDetails.getDocType();
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public void setPatientContext(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    public String getLinkKey() {
        // taskDetails must be set. With no questionnaire series the key is "". With an assigned
        // questionnaire id and a series answer id, say Q1 and A9, the key is Q1_A9; otherwise the
        // series picks the id from the task id and instant.
        QuestionnaireSeries seriesInfo = taskDetails.getQuestionnaireSeries();
        String linkKey = "";
        if (seriesInfo != null) {
            if (!StringUtils.isNullOrWhiteSpace(assignedQnrId) && seriesInfo.getSeriesAnswerId() != null) {
                linkKey = assignedQnrId + "_" + seriesInfo.getSeriesAnswerId();
            } else {
                linkKey = seriesInfo.selectQuestionnaireId(taskDetails.getTaskId(), taskInstant);
            }
        }
        return linkKey;
    }

    public String getAppointmentCsn() {
        return appointmentCsn;
    }

    public EducationPoint.EducationPointStatus getKind() {
        // Falls back to GENERIC when the task has no details or no education point.
        EducationPoint.EducationPointStatus theKind = EducationPoint.EducationPointStatus.GENERIC;
        if (taskDetails != null && taskDetails.getEducationPoint() != null) {
            theKind = taskDetails.getEducationPoint().getStatus();
        }
        return theKind;
    }

    public boolean isActionableNow() {
        // The server flag alone is not enough; ParcelableDates.isVisibleFor must also accept the
        // details for the attached patient context.
        return isActionable && ParcelableDates.isVisibleFor(taskDetails, patientContext);
    }

    public boolean isUnderReview() {
        return underReview;
    }

    public void setUnderReview(boolean underReview) {
        this.underReview = underReview;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
