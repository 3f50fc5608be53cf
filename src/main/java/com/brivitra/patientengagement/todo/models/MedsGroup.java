package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;

import java.util.Date;
import java.util.List;

/**
 * Group status is derived from the counts of its instances rather than stored.
 */
public class MedsGroup extends TaskOccurrence implements Parcelable {

    private boolean anticoag;

    public MedsGroup() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(new boolean[] {anticoag});
    }

    public static final Parcelable.Creator<MedsGroup> CREATOR =
            new Parcelable.Creator<MedsGroup>() {
                @Override
                public MedsGroup createFromParcel(Parcel in) {
                    return new MedsGroup(in);
                }

                @Override
                public MedsGroup[] newArray(int size) {
                    return new MedsGroup[size];
                }
            };

    /**
     * Must read in the same order as writeToParcel: super first, then the anticoag flag.
     */
    public MedsGroup(Parcel in) {
        super(in);
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        anticoag = boolArray[0];
    }


    public MedsGroup(TodoTask first) {
        super(first);
    }


    private String formatMedication(Medication2 medication, Context context) {
        return ParcelableDates.MedicationNames.getDisplayName(
                medication, context, getPatientContext());
    }

    /**
     * @param context A Context used when formatting the medication names
     * @return The shared name of the %Meds which comprise this Meds group, or null if the
     * Meds group does not have a shared name.
     */
    public String getSharedName(Context context) {
        String sharedName = null;
        List<TodoTask> meds = getInstances();
        if (meds != null && meds.size() > 0) {
            sharedName = formatMedication(
                    meds.get(0).getTaskDetails().getMedication(), context);

            if (sharedName != null) {
                for (TodoTask med : meds) {
                    if (!sharedName.equals(formatMedication(
                            med.getTaskDetails().getMedication(), context))) {
                        sharedName = null;
                        break;
                    }
                }
            }
        }

        return sharedName;
    }

    /**
     * @param context A Context to use when handling the string resource
     * @return The instruction that should be used for this meds group.
     */
    public String getInstructionText(Context context) {
        // Checks each instance's medication; the stored anticoag flag is not consulted here.
        boolean anyAnticoag = false;
        List<TodoTask> meds = getInstances();
        if (meds != null && meds.size() > 0) {
            for (TodoTask med : meds) {
                if (med.getTaskDetails().getMedication().isAnticoagOrder()) {
                    anyAnticoag = true;
                    break;
                }
            }
        }

        return context.getString(
                anyAnticoag ? R.string.wp_todo_medsgroup_instruction_anticoag
                        : R.string.wp_todo_medsgroup_instruction);
    }

    public void setAnticoag(boolean anticoag) {
        this.anticoag = anticoag;
    }

    /**
     * @param context A Context to use when handling the string resource
     * @return The title that should be used for this Meds group.
     */
    public String getTitle(Context context) {
        String title = null;
        List<TodoTask> meds = getInstances();
        if (meds != null && meds.size() > 0) {
            Medication2 medication = meds.get(0).getTaskDetails().getMedication();
            // Groups with several medications are titled from the first medication's MDL name.
            if (hasMultipleMedications()) {
                title = context.getString(
                        R.string.wp_todo_medsgroup_title_reminder, medication.getMdlName());
            } else {
                Medication2 medication2 = meds.get(0).getTaskDetails().getMedication();
                title = medication2.getShortName();
                // Falls back to the MDL name when short names differ or the first one is null.
                if (title != null) {
                    for (TodoTask med : meds) {
                        Medication2 medication3 = med.getTaskDetails().getMedication();
                        if (!title.equals(medication3.getShortName())) {
                            title = null;
                            break;
                        }
                    }
                }
                if (title == null) {
                    title = medication2.getMdlName();
                }
            }
        }

        return title;
    }

    public String getMarStatusText(Context context) {
        return TodoTask.statusTextFor(context, TaskDetailsRecord.TaskCategory.MAR, getStatus());
    }

    @Override
    public TaskDetailsRecord.TaskStatus getStatus() {
        TaskDetailsRecord.TaskStatus result = TaskDetailsRecord.TaskStatus.INCOMPLETE;
        int completed = countCompleted();
        int skipped = countSkipped();
        int instanceCount = getInstanceCount();

        if (instanceCount == completed) {
            result = TaskDetailsRecord.TaskStatus.COMPLETED;
        } else if (instanceCount == skipped) {
            result = TaskDetailsRecord.TaskStatus.SKIPPED;
        }

        return result;
    }

    /**
     * @return The Date that all of the %Med instances in this MedsGroup have in common, or {@code
     * null} if they do not share a common date.
     */
    public Date getSharedDate() {
        Date sharedDate = null;
        List<TodoTask> meds = getInstances();
        if (meds != null && meds.size() > 0) {
            sharedDate = meds.get(0).getDueDateTime();
            if (sharedDate != null) {
                for (TodoTask med : meds) {
                    if (!sharedDate.equals(med.getDueDateTime())) {
                        sharedDate = null;
                        break;
                    }
                }
            }
        }
        return sharedDate;
    }

    public int getMarCode() {
        return TodoTask
                .iconForTypeAndStatus(TaskDetailsRecord.TaskCategory.MAR, getStatus());
    }

    /**
     * @return {@code true} if this MedsGroup contains more than one medication, or {@code false} if
     * it only contains one medication.
     */
    public boolean hasMultipleMedications() {
        boolean hasMultiple = false;
        List<TodoTask> meds = getInstances();
        if (meds != null && meds.size() > 0) {
            String groupId = meds.get(0).getGroupId();
            for (TodoTask med : meds) {
                if (groupId == null || !groupId.equals(med.getGroupId())) {
                    hasMultiple = true;
                    break;
                }
            }
        }
        return hasMultiple;
    }

    public boolean isAnticoag() {
        return anticoag;
    }
}
