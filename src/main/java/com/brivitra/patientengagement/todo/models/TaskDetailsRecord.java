package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A to-do task record together with its task instances.
 */

public class TaskDetailsRecord implements Parcelable {

    /**
     * Field order here must match the parcel constructor exactly: IDs and text, the three nested
     * parcelables, the flags, the cached details, the two typed lists, the start date,
     * occurrences, episode, modality and reason for visit.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        // Unlike in TaskDetails, the category is written as the Category parcelable itself rather
        // than as a long code.
        dest.writeParcelable(docType, flags);
        dest.writeString(title);
        dest.writeString(taskDescription);
        dest.writeString(frequencyId);
        dest.writeString(frequencyDescription);
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(educationPoint, flags);
        dest.writeParcelable(questionnaireSeries, flags);
        writeFlags(dest);
        // The cached TaskDetails is written too, so a restored record keeps it; if it was never
        // built, getDetails builds it after the restore.
        dest.writeParcelable(details, flags);
        dest.writeTypedList(flowsheetRows);
        dest.writeTypedList(taskInstances);
        ParcelableDates.writeDate(dest, startInstant);
        dest.writeInt(occurrences);
        dest.writeString(episodeId);
        dest.writeParcelable(appointmentModality, flags);
        dest.writeString(reasonForVisitId);
    }

    /**
     * Defaults to FALSE, so the field stays non-null when the JSON omits the key, because
     * writeFlags unboxes it.
     */
    @SerializedName("IsFlowsheetThresholdTask")
    private Boolean flowsheetThresholdTask = Boolean.FALSE;
    @SerializedName("IsPatientCreated")
    protected Boolean patientCreated = Boolean.FALSE;
    @SerializedName("TaskID")
    private String taskId;
    @SerializedName("DocType")
    private Category docType;
    @SerializedName("Title")
    private String title;
    @SerializedName("Medication")
    private Medication2 medication;
    @SerializedName("EducationPoint")
    private EducationPoint educationPoint;
    @SerializedName("QuestionnaireSeries")
    private QuestionnaireSeries questionnaireSeries;
    @SerializedName("TaskDescription")
    private String taskDescription;
    @SerializedName("FrequencyID")
    private String frequencyId;
    @SerializedName("FlowsheetRows")
    private List<FlowsheetRow> flowsheetRows = new ArrayList<>();
    @SerializedName("FrequencyDescription")
    private String frequencyDescription;
    @SerializedName("StartInstant")
    private Date startInstant;
    @SerializedName("TaskInstances")
    private List<TodoTask> taskInstances = new ArrayList<>();
    @SerializedName("Occurrences")
    private int occurrences = 0;
    @SerializedName("EpisodeID")
    private String episodeId;
    @SerializedName("ReasonForVisitID")
    private String reasonForVisitId;
    @SerializedName("AppointmentModality")
    private Category appointmentModality;

    /**
     * Cache for getDetails; it stays null until first requested, unless it is restored from a
     * parcel.
     */
    private TaskDetails details;


    /**
     * Used by Gson; fields keep their initializers, such as empty lists and FALSE flags, when the
     * JSON omits them.
     */
    public TaskDetailsRecord() {
    }

    public TaskDetailsRecord(Parcel source) {
        taskId = source.readString();
        docType = source.readParcelable(Category.class.getClassLoader());
        title = source.readString();
        taskDescription = source.readString();
        frequencyId = source.readString();
        frequencyDescription = source.readString();
        medication = source.readParcelable(Medication2.class.getClassLoader());
        educationPoint = source.readParcelable(EducationPoint.class.getClassLoader());
        questionnaireSeries = source.readParcelable(QuestionnaireSeries.class.getClassLoader());
        // The flags are read right after the questionnaire series, the same place where writeFlags
        // puts them.
        readFlags(source);
        details = source.readParcelable(TaskDetails.class.getClassLoader());
        source.readTypedList(flowsheetRows, FlowsheetRow.CREATOR);
        source.readTypedList(taskInstances, TodoTask.CREATOR);
        startInstant = ParcelableDates.readDate(source);
        occurrences = source.readInt();
        episodeId = source.readString();
        // The modality is restored as a Category; getAppointmentModality converts it on demand.
        appointmentModality = source.readParcelable(Category.class.getClassLoader());
        reasonForVisitId = source.readString();
    }

    /**
     * Reads the flowsheet-threshold and patient-created flags as one boolean array.
     */
    private void readFlags(Parcel source) {
        // Boxes the two primitives back into the Boolean fields, so both are non-null after a
        // restore.
        boolean[] flags = new boolean[2];
        source.readBooleanArray(flags);
        flowsheetThresholdTask = flags[0];
        patientCreated = flags[1];
    }

    private void writeFlags(Parcel dest) {
        boolean[] flags = new boolean[2];
        flags[0] = flowsheetThresholdTask;
        flags[1] = patientCreated;
        dest.writeBooleanArray(flags);
    }

    /**
     * Task appointments can be scheduled with different modalities. This method retrieves the
     * modality of the task appointment.
     */
    public AppointmentModality getAppointmentModality() {
        // A missing modality maps to UNKNOWN, and so does a category whose value matches no
        // constant, for example value 5.
        if (appointmentModality == null) {
            return AppointmentModality.UNKNOWN;
        } else {
            return AppointmentModality.fromCategoryValue(appointmentModality.getValue());
        }
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public void setStartInstant(Date startInstant) {
        this.startInstant = startInstant;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TaskCategory getDocType() {
        // A missing category maps to GENERIC; otherwise the value is looked up, so 23 gives
        // APPOINTMENT and 7 falls back to GENERIC.
        if (docType == null) {
            return TaskCategory.GENERIC;
        } else {
            return TaskCategory.fromCategoryValue(docType.getValue());
        }
    }

    public int getOccurrences() {
        return occurrences;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getStartInstant() {
        return startInstant;
    }

    public String getTaskId() {
        return taskId;
    }

    public TaskDetails getDetails() {
        // Built only on the first call and then reused, so later setter calls on this record, such
        // as setTitle, do not reach a TaskDetails that is already built.
        if (details == null) {
            details = new TaskDetails();
            details.setTaskId(taskId);
            details.setDocType(this.getDocType());
            details.setTitle(title);
            details.setTaskDescription(taskDescription);
            details.setFrequencyDescription(frequencyDescription);
            details.setQuestionnaireSeries(questionnaireSeries);
            details.setEducationPoint(educationPoint);
            details.setMedication(medication);
            details.setFrequencyId(frequencyId);
            details.setFlowsheetThresholdTask(flowsheetThresholdTask);
            // Passes the same list object, so rows added through either object are seen by both.
            details.setFlowsheetRows(flowsheetRows);
            details.setStartInstant(startInstant);
            details.setOccurrences(occurrences);
            details.setEpisodeId(episodeId);
            details.setPatientCreated(patientCreated);
            // The enum fields go through this record's converting getters, so the details never
            // hold a null category or modality.
            details.setAppointmentModality(getAppointmentModality());
            details.setReasonForVisitId(reasonForVisitId);
        }
        return details;
    }

    /**
     * Returns the live list, so callers that change it change this record.
     */
    public List<TodoTask> getTaskInstances() {
        return taskInstances;
    }

    public String getTitle() {
        return title;
    }

    public static final Parcelable.Creator<TaskDetailsRecord> CREATOR = new Parcelable.Creator<TaskDetailsRecord>() {

        @Override
        public TaskDetailsRecord createFromParcel(Parcel in) {
            return new TaskDetailsRecord(in);
        }

        @Override
        public TaskDetailsRecord[] newArray(int size) {
            return new TaskDetailsRecord[size];
        }
    };

    /**
     * Each constant carries the long code that fromCategoryValue compares against; OVERALL uses -1
     * and is returned only for that exact value.
     */
    public enum TaskCategory {
        MAR(1L),
        FLOWSHEET(5L),
        EDUCATION(6L),
        QUESTIONNAIRE(22L),
        APPOINTMENT(23L),
        LINK(26L),
        GENERIC(0L),
        OVERALL(-1L);

        private final long _val;

        TaskCategory(long val) {
            _val = val;
        }

        public static TaskCategory fromCategoryValue(long categoryValue) {
            // GENERIC is the fallback for any code with no constant; the loop stops at the first
            // match.
            TaskCategory category = TaskCategory.GENERIC;
            for (TaskCategory cat : TaskCategory.values()) {
                if (cat.getLongValue() == categoryValue) {
                    category = cat;
                    break;
                }
            }
            return category;
        }

        public long getLongValue() {
            return _val;
        }
    }

    public enum TaskStatus {
        INCOMPLETE(0L),
        COMPLETED(1L),
        SKIPPED(5L),
        UNKNOWN(-1L);

        private final long _val;

        TaskStatus(long val) {
            _val = val;
        }

        public static TaskStatus fromLongValue(long value) {
            // Unmatched values give UNKNOWN rather than INCOMPLETE; for example, 2 maps to UNKNOWN
            // while 5 maps to SKIPPED.
            TaskStatus status = TaskStatus.UNKNOWN;
            for (TaskStatus stat : TaskStatus.values()) {
                if (stat.getLongValue() == value) {
                    status = stat;
                    break;
                }
            }
            return status;
        }

        public long getLongValue() {
            return _val;
        }
    }

    /**
     * The modality of an appointment associated with a task.
     */
    public enum AppointmentModality {
        /**
         * The task appointment should be scheduled as a video visit.
         */
        VIDEO_VISIT(1L),

        /**
         * Unknown/Not set
         */
        UNKNOWN(-1L);

        private final long _val;

        AppointmentModality(long appLevelValue) {
            _val = appLevelValue;
        }

        /**
         * Retrieves the appointment modality corresponding to the input category value.
         *
         * @param categoryValue The long value matching an item in the category list for the appointment modality
         */
        public static AppointmentModality fromCategoryValue(long categoryValue) {
            AppointmentModality appModality = AppointmentModality.UNKNOWN;
            // The loop has no break, so it checks every constant; with distinct codes the result
            // is the same, so 1 gives VIDEO_VISIT and anything else gives UNKNOWN.
            for (AppointmentModality modality : AppointmentModality.values()) {
                if (modality.getLongValue() == categoryValue) {
                    appModality = modality;
                }
            }
            return appModality;
        }

        public long getLongValue() {
            return _val;
        }
    }
}
