/*
 * Holds the details of one to-do task as a flat, parcelable value: task category, title,
 * description, frequency, medication, education point, questionnaire series, flowsheet rows, start
 * time, occurrences, episode, appointment modality and reason for visit. It is filled through
 * setters, as TaskDetailsRecord.getDetails does, or from a parcel. The two category fields travel
 * as long codes and are turned back into enums on read, while the two Boolean flags travel
 * together as a boolean array. The parcel constructor must read every field in the order that
 * writeToParcel writes it.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.models.TaskDetailsRecord.AppointmentModality;
import com.brivitra.patientengagement.todo.models.TaskDetailsRecord.TaskCategory;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetails implements Parcelable {

    /**
     * Stored as the enum; its long code is what goes into the parcel.
     */
    private TaskCategory docType;
    private String title;
    private Medication2 medication;

    private List<FlowsheetRow> flowsheetRows = new ArrayList<FlowsheetRow>();
    private EducationPoint educationPoint;
    private QuestionnaireSeries questionnaireSeries;
    private String taskDescription;

    private String taskId;

    private String frequencyId;
    private int occurrences;
    private Date startInstant;
    /**
     * Boxed so it can be unset; once written to a parcel, a null becomes false.
     */
    private Boolean patientCreated;
    private String episodeId;
    private AppointmentModality appointmentModality;
    private String reasonForVisitId;
    private String frequencyDescription;
    private Boolean flowsheetThresholdTask;

    /**
     * Leaves every field at its default, so a caller must set docType and appointmentModality
     * before writeToParcel, which reads their long codes.
     */
    public TaskDetails() {
    }

    public TaskDetails(Parcel in) {
        taskId = in.readString();
        // Category and modality codes pass through fromCategoryValue, so a code with no matching
        // constant comes back as GENERIC or UNKNOWN.
        docType = TaskCategory.fromCategoryValue(in.readLong());
        title = in.readString();
        taskDescription = in.readString();
        frequencyId = in.readString();
        frequencyDescription = in.readString();
        medication = in.readParcelable(Medication2.class.getClassLoader());
        educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        // Fills the existing flowsheetRows list in place.
        in.readTypedList(flowsheetRows, FlowsheetRow.CREATOR);
        // The flags sit between the flowsheet rows and the start date; this position must match
        // writeFlags in writeToParcel.
        readFlags(in);
        startInstant = ParcelableDates.readDate(in);
        occurrences = in.readInt();
        episodeId = in.readString();
        // Read after the episode ID and before the reason for visit, mirroring writeToParcel.
        appointmentModality = AppointmentModality.fromCategoryValue(in.readLong());
        reasonForVisitId = in.readString();
    }

    /**
     * Reads the flowsheet-threshold and patient-created flags as one boolean array.
     */
    private void readFlags(Parcel in) {
        // A null parcel leaves both flags untouched.
        if (in != null) {
            boolean[] flags = new boolean[2];
            in.readBooleanArray(flags);
            flowsheetThresholdTask = flags[0];
            patientCreated = flags[1];
        }
    }

    private void writeFlags(Parcel dest) {
        if (dest != null) {
            boolean[] flags = new boolean[2];
            // A null Boolean is written as false, so after a parcel round trip both flags are
            // non-null.
            flags[0] = ((flowsheetThresholdTask != null) && flowsheetThresholdTask);
            flags[1] = ((patientCreated != null) && patientCreated);
            dest.writeBooleanArray(flags);
        }
    }

    /**
     * Returns the appointment modality of the task.
     */
    public AppointmentModality getAppointmentModality() {
        return appointmentModality;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public void setAppointmentModality(AppointmentModality appointmentModality) {
        this.appointmentModality = appointmentModality;
    }

    public void setDocType(TaskCategory docType) {
        this.docType = docType;
    }

    public void setEducationPoint(EducationPoint educationPoint) {
        this.educationPoint = educationPoint;
    }

    public void setMedication(Medication2 medication) {
        this.medication = medication;
    }

    public void setQuestionnaireSeries(QuestionnaireSeries questionnaireSeries) {
        this.questionnaireSeries = questionnaireSeries;
    }

    public void setFlowsheetThresholdTask(Boolean flowsheetThresholdTask) {
        this.flowsheetThresholdTask = flowsheetThresholdTask;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public void setStartInstant(Date startInstant) {
        this.startInstant = startInstant;
    }

    public void setFlowsheetRows(List<FlowsheetRow> flowsheetRows) {
        this.flowsheetRows = flowsheetRows;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setPatientCreated(Boolean patientCreated) {
        this.patientCreated = patientCreated;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public TaskCategory getDocType() {
        return docType;
    }

    public void setFrequencyDescription(String frequencyDescription) {
        this.frequencyDescription = frequencyDescription;
    }

    public EducationPoint getEducationPoint() {
        return educationPoint;
    }

    public void setFrequencyId(String frequencyId) {
        this.frequencyId = frequencyId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    /**
     * Set ID of the reason for the visit associated with this task.
     */
    public void setReasonForVisitId(String reasonForVisitId) {
        this.reasonForVisitId = reasonForVisitId;
    }

    public List<FlowsheetRow> getFlowsheetRows() {
        return flowsheetRows;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFrequencyId() {
        return frequencyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getFlowsheetThresholdTask() {

        // Treats null as false, so this getter never returns null even when the field is unset.
        return flowsheetThresholdTask != null && flowsheetThresholdTask;

    }

    public Medication2 getMedication() {
        return medication;
    }

    public QuestionnaireSeries getQuestionnaireSeries() {
        return questionnaireSeries;
    }

    /**
     * Get the ID of the reason for the visit associated with this task.
     */
    public String getReasonForVisitId() {
        return reasonForVisitId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike getFlowsheetThresholdTask, this returns the raw field, which is null when it was
     * never set and not restored from a parcel.
     */
    public Boolean getPatientCreated() {
        return patientCreated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        // Writes the enum's long code; for example, EDUCATION goes out as 6 and is read back as
        // EDUCATION.
        dest.writeLong(docType.getLongValue());
        dest.writeString(title);
        dest.writeString(taskDescription);
        dest.writeString(frequencyId);
        dest.writeString(frequencyDescription);
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(educationPoint, flags);
        dest.writeParcelable(questionnaireSeries, flags);
        // Written as a typed list; the constructor reads it back with the FlowsheetRow creator.
        dest.writeTypedList(flowsheetRows);
        writeFlags(dest);
        // The date goes through ParcelableDates, and the matching readDate call in the constructor
        // must stay at the same position.
        ParcelableDates.writeDate(dest, startInstant);
        dest.writeInt(occurrences);
        dest.writeString(episodeId);
        // The modality also travels as its long code, for example VIDEO_VISIT as 1.
        dest.writeLong(appointmentModality.getLongValue());
        dest.writeString(reasonForVisitId);
    }

    public static final Creator<TaskDetails> CREATOR = new Creator<TaskDetails>() {
        @Override
        public TaskDetails createFromParcel(Parcel source) {
            return new TaskDetails(source);
        }

        @Override
        public TaskDetails[] newArray(int size) {
            return new TaskDetails[size];
        }

    };
}
