/*
 * A TaskOccurrence that, besides its own instances, counts each contained MedsGroup as one more
 * unit. countCompleted, countSkipped, countIncomplete, countPastIncomplete and getInstanceCount
 * each add the groups to the superclass result, and getStatusText builds its message from these
 * totals. Parcelling writes the superclass state first and the group list after it, and the Parcel
 * constructor reads them in that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A model of a bucket to hold multiple medication tasks
 */
public class MedsBucket extends TaskOccurrence implements Parcelable {

    private List<MedsGroup> medGroups;

    public MedsBucket() {
        medGroups = new ArrayList<>();
    }

    public MedsBucket(TodoTask task) {
        super(task);
        medGroups = new ArrayList<>();
    }

    public MedsBucket(Parcel in) {
        super(in);
        medGroups = new ArrayList<>();
        in.readTypedList(medGroups, MedsGroup.CREATOR);
    }

    /**
     * Adds one for each group that has a past instance and is not finished.
     */
    @Override
    public int countPastIncomplete() {
        int result = super.countPastIncomplete();
        for (TaskOccurrence group : getMedGroups()) {
            if (group.hasPastInstance() && !group.isFinished()) {
                result++;
            }
        }
        return result;
    }

    /**
     * A finished group never counts. When includePast is true, only groups with a past instance
     * count; when it is false, every unfinished group counts. For example, three unfinished groups
     * of which one has a past instance add 1 or 3.
     */
    @Override
    public int countIncomplete(boolean includePast) {
        int result = super.countIncomplete(includePast);
        for (TaskOccurrence group : getMedGroups()) {
            if (group.isFinished()) {
                continue;
            }
            if (includePast && !group.hasPastInstance()) {
                continue;
            }
            result++;
        }
        return result;
    }

    /**
     * Picks one of seven string resources from the completed, skipped and remaining counts, where
     * remaining is getInstanceCount minus completed and skipped. For example, 5 units with 2
     * completed and 1 skipped leave 2 remaining, which selects the taken-nottaken-remaining text
     * with "2", "1", "2". An empty bucket (0 of 0) takes the all-remaining branch.
     */
    public String getStatusText(Context context) {
        String statusText;
        int statusCompleted = countCompleted();
        int statusSkipped = countSkipped();
        int statusRemaining = getInstanceCount() - (statusCompleted + statusSkipped);

        if (statusRemaining == getInstanceCount()) {
            statusText = context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_remains,
                    Integer.toString(statusRemaining));
        } else if (statusRemaining == 0) {
            if (statusCompleted == 0) {
                statusText = context.getString(
                        R.string.wp_todo_medscoach_bucket_status_no_med_taken);
            } else if (statusSkipped == 0) {
                statusText = context.getString(
                        R.string.wp_todo_medscoach_bucket_status_all_med_taken);
            } else {
                statusText = context.getString(
                        R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_nottaken,
                        Integer.toString(statusCompleted),
                        Integer.toString(statusSkipped));
            }
        } else {
            if (statusCompleted == 0) {
                statusText = context.getString(
                        R.string.wp_todo_medscoach_bucket_status_all_meds_nottaken_and_remaining,
                        Integer.toString(statusSkipped),
                        Integer.toString(statusRemaining));
            } else if (statusSkipped == 0) {
                statusText = context.getString(
                        R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_remaining,
                        Integer.toString(statusCompleted),
                        Integer.toString(statusRemaining));
            } else {
                statusText = context.getString(
                        R.string.wp_todo_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining,
                        Integer.toString(statusCompleted),
                        Integer.toString(statusSkipped),
                        Integer.toString(statusRemaining));
            }
        }
        return statusText;
    }

    /**
     * @param bucket The MedsBucket to copy from
     */
    public void copyFrom(MedsBucket bucket) {
        // Assigns references without copying, so both buckets then share the same instances and
        // medGroups objects, and a change made through one shows in the other.
        this.instances = bucket.instances;
        this.medGroups = bucket.medGroups;
    }

    /**
     * @param medsGroup A MedsGroup to add to the MedsBucket's medsGroups list
     */
    public void addMedGroup(MedsGroup medsGroup) {
        medGroups.add(medsGroup);
    }

    public String getMarStatusText(Context context) {
        return TodoTask.statusTextFor(context, TaskDetailsRecord.TaskCategory.MAR, getStatus());
    }

    /**
     * Each MedsGroup counts as a single unit however many tasks it holds, e.g. a superclass count
     * of 3 plus 2 groups gives 5.
     */
    @Override
    public int getInstanceCount() {
        return super.getInstanceCount() + getMedGroups().size();
    }

    /**
     * A group adds one only when its own status is SKIPPED, which MedsGroup reports only when
     * every instance in it is skipped; a partly skipped group adds nothing.
     */
    @Override
    public int countSkipped() {
        int statusSkipped = super.countSkipped();
        for (MedsGroup medGroup : this.medGroups) {
            switch (medGroup.getStatus()) {
                case SKIPPED:
                    statusSkipped++;
                    break;
            }
        }

        return statusSkipped;
    }

    /**
     * Likewise, a group adds one only when all of its instances are completed.
     */
    @Override
    public int countCompleted() {
        int statusCompleted = super.countCompleted();
        for (MedsGroup medGroup : this.medGroups) {
            switch (medGroup.getStatus()) {
                case COMPLETED:
                    statusCompleted++;
                    break;
            }
        }
        return statusCompleted;
    }

    public int getMarCode() {
        return TodoTask.iconForTypeAndStatus(TaskDetailsRecord.TaskCategory.MAR, this.getStatus());
    }

    public List<MedsGroup> getMedGroups() {
        return medGroups;
    }

    /**
     * The superclass part must come first, to match super(in) running before readTypedList in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(medGroups);
    }

    public static final Parcelable.Creator<MedsBucket> CREATOR =
            new Parcelable.Creator<MedsBucket>() {
                @Override
                public MedsBucket createFromParcel(Parcel in) {
                    return new MedsBucket(in);
                }

                @Override
                public MedsBucket[] newArray(int size) {
                    return new MedsBucket[size];
                }
            };
}
