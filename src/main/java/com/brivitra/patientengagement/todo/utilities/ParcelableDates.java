package com.brivitra.patientengagement.todo.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Medication2;
import com.brivitra.patientengagement.todo.models.TaskDetails;
import com.brivitra.patientengagement.todo.models.TaskGroup2;
import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.brivitra.patientengagement.todo.models.TimeZonePreference;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The To Do component's shared helpers: dates in parcels, due dates across time zones, what the
 * patient may do, and the notice that tasks changed.
 */
public class ParcelableDates {
    private ParcelableDates() {
    }

    /** Writes a date as its milliseconds; -1 stands for none. */
    public static void writeDate(Parcel parcel, Date date) {
        parcel.writeLong(date == null ? -1 : date.getTime());
    }

    public static Date readDate(Parcel parcel) {
        long time = parcel.readLong();
        return time == -1 ? null : new Date(time);
    }

    /** The offsets of a due date read back from a parcel: the device's zone for both. */
    public static TimeZonePreference readDueOffsets(Parcel parcel) {
        return new TimeZonePreference(getDefaultTimeZone(), getDefaultTimeZone());
    }

    /**
     * The due date of a task: its day at the time of its group (the patient's own time for the group
     * when set, else the group's default), read as that wall-clock time in the patient's zone rather
     * than the server's, so a task due at 8:00 is due at 8:00 where the patient is.
     */
    public static Date computeDueDate(Date dueTime, TaskGroup2 group, TimeZoneChoice serverZone, TimeZoneChoice localZone) {
        if (dueTime == null) {
            return null;
        }
        Calendar server = Calendar.getInstance(serverZone.getTimeZone());
        server.setTime(dueTime);
        Date groupTime = group == null ? null : group.getPersonalizedTime() != null ? group.getPersonalizedTime() : group.getDefaultTime();
        if (groupTime != null) {
            Calendar time = Calendar.getInstance(serverZone.getTimeZone());
            time.setTime(groupTime);
            server.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            server.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        }
        Calendar local = Calendar.getInstance(localZone.getTimeZone());
        local.clear();
        local.set(server.get(Calendar.YEAR), server.get(Calendar.MONTH), server.get(Calendar.DAY_OF_MONTH),
                server.get(Calendar.HOUR_OF_DAY), server.get(Calendar.MINUTE), server.get(Calendar.SECOND));
        return local.getTime();
    }

    /** The device's time zone. */
    public static TimeZoneChoice currentTimeZone() {
        return new TimeZoneChoice(TimeZone.getDefault().getID());
    }

    /** The zone used where the server gave none: the device's. */
    public static TimeZoneChoice getDefaultTimeZone() {
        return currentTimeZone();
    }

    public static TimeZoneChoice defaultTimeZoneChoice() {
        return getDefaultTimeZone();
    }

    private static boolean hasFeature(PatientContext patientContext, SupportedFeature feature) {
        IPEOrganization organization = patientContext == null ? null : patientContext.getOrganization();
        return organization != null && patientContext.getPatient() != null && organization.isFeatureAvailable(feature);
    }

    public static boolean hasToDoAccess(PatientContext patientContext) {
        return hasFeature(patientContext, SupportedFeature.TO_DO);
    }

    public static boolean hasProgressAccess(PatientContext patientContext) {
        return hasFeature(patientContext, SupportedFeature.TO_DO_PROGRESS);
    }

    /** Whether the To Do screens may stay open for the patient. */
    public static boolean isAccessAllowed(PatientContext patientContext) {
        return hasToDoAccess(patientContext);
    }

    public static boolean canCreateTasks(PatientContext patientContext) {
        return hasToDoAccess(patientContext) && hasFeature(patientContext, SupportedFeature.PATIENT_CREATED_TASK);
    }

    /** The account's notification zone can be changed where the organization keeps personal settings with time zones. */
    public static boolean isTimeZoneCustomizable(PatientContext patientContext) {
        return hasToDoAccess(patientContext) && hasFeature(patientContext, SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION)
                && hasFeature(patientContext, SupportedFeature.MYC3_PERSONALIZATION);
    }

    /** Reminder settings per task type come from the server where it knows them; else they come from one switch. */
    public static boolean shouldUseServerSettings(PatientContext patientContext) {
        return hasFeature(patientContext, SupportedFeature.MYC3_TASK_TYPE_NOTIFICATIONS);
    }

    public static boolean isSchedulingEnabled(PatientContext patientContext) {
        return patientContext != null && patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint("HMSCHEDULING");
    }

    public static boolean isOrderingEnabled(PatientContext patientContext) {
        return patientContext != null && patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint("HMORDERING");
    }

    /** A task can be acted on for a patient whose To Do is open to the user. */
    public static boolean isVisibleFor(TaskDetails details, PatientContext patientContext) {
        return details != null && hasToDoAccess(patientContext);
    }

    /** Tells the listeners (the To Do host's badges among them) that the patient's tasks changed. */
    public static void notifyTasksChanged(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("WPAPIAlerts.Patient_Alert_Invalidated"));
        }
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.wp_todo_title);
    }

    /** Tints a drawable without changing others that share its state. */
    public static class DrawableTinter {
        public static Drawable tint(Drawable drawable, int color) {
            if (drawable == null) {
                return null;
            }
            Drawable tinted = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(tinted, color);
            return tinted;
        }
    }

    /** A medication's name as the patient is shown it. */
    public static class MedicationNames {
        /** The patient-friendly name where the organization uses them and the medication has one; else its name. */
        public static String getDisplayName(Medication2 medication, Context context, PatientContext patientContext) {
            if (medication == null) {
                return null;
            }
            if (hasFeature(patientContext, SupportedFeature.PATIENT_FRIENDLY_NAME) && !medication.getPatientFriendlyNames().isEmpty()) {
                return medication.getPatientFriendlyNames().get(0).getName();
            }
            return medication.getName();
        }
    }
}
