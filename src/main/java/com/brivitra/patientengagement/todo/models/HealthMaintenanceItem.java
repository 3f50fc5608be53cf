/*
 * Describes one health maintenance item as Gson reads it from the server's JSON; the class has no
 * setters. getState turns the raw status code into a HealthMaintenanceState once and caches it,
 * except that a pending update from UpdateInformation forces PENDING. isSchedulable and
 * isOrderable each run a chain of checks over that state, a booked appointment and the
 * organization's settings, and return false at the first check that fails. Items sort by the
 * server's priority key.
 */
package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ParcelableDates;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class HealthMaintenanceItem implements Comparable<HealthMaintenanceItem>, Matchable {

    /**
     * getState keeps UNKNOWN for status codes it doesn't recognize; PENDING comes only from a
     * pending update, never from a status code.
     */
    public enum HealthMaintenanceState {
        UNKNOWN,
        OVERDUE,
        DUE,
        DUE_SOON,
        POSTPONED,
        NOT_DUE,
        ADDRESSED,
        COMPLETED,
        AGED_OUT,
        EXCLUDED,
        PENDING
    }

    // Fields handled automatically by gson
    @SerializedName("PriorityKey")
    private int priorityKey;
    @SerializedName("Name")
    private String name;
    @SerializedName("DueDate")
    private Date dueDate;
    @SerializedName("Status")
    private String statusCode;
    @SerializedName("TopicId")
    private String topicId;
    @SerializedName("StatusText")
    private String statusText;
    @SerializedName("LastDoneDate")
    private Date lastDoneDate;
    @SerializedName("DueDateOverride")
    private String dueDateOverride;
    @SerializedName("PostponedDate")
    private Date postponedDate;
    @SerializedName("HasScheduledOrder")
    private Boolean hasScheduledOrder;
    @SerializedName("UpdateInformation")
    private UpdateInformation updateInformation;
    @SerializedName("SchedReasonForVisitId")
    private String schedReasonForVisitId;
    @SerializedName("SchedAppointmentDate")
    private Date schedAppointmentDate;
    /**
     * The first getState call fills this and later calls reuse it, so later changes to statusCode
     * are not seen; once PENDING is written, it also stays.
     */
    private HealthMaintenanceState cachedState; // Cache allows overriding state (for pending updates)

    public HealthMaintenanceItem() {
    }

    /**
     * Sorts ascending by priority key: keys 3 and 7 give 3 - 7 = -4, so the item with key 3 comes
     * first.
     */
    @Override
    public int compareTo(HealthMaintenanceItem other) {
        // NOTE: this class has a natural ordering that is inconsistent with equals().
        return priorityKey - other.priorityKey;
    }

    public Date getDueDate() {
        return dueDate;
    }

    /**
     * The checks run in order and the first match decides. A booked appointment or a pending state
     * gives false before patientContext is touched; otherwise the organization must offer
     * HM_SCHEDULING, and ParcelableDates.isSchedulingEnabled has the last word.
     */
    public boolean isSchedulable(PatientContext patientContext) {
        boolean rtn = true;
        if (hasSchedAppointment()) {
            rtn = false;
        }
        else if (getState() == HealthMaintenanceState.PENDING) {// - If there is a pending order: Do not show the schedule button
            rtn = false;
        }
        else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {// If this feature is turned off
            rtn = false;
        }
        else {
            rtn = ParcelableDates.isSchedulingEnabled(patientContext);
        }

        return rtn;
    }

    @Override
    public boolean matches(Matchable other) {
        return false;
    }

    public String getDueDateOverride() {
        return dueDateOverride;
    }

    /**
     * Uses the same gate as isSchedulable for the appointment, the pending state and the
     * HM_SCHEDULING feature. It then asks ParcelableDates.isOrderingEnabled instead of the
     * scheduling check, and it also needs a non-blank reason-for-visit id.
     */
    public boolean isOrderable(PatientContext patientContext) {
        boolean rtn = true;
        if (hasSchedAppointment()) {
            rtn = false;
        } else if (getState() == HealthMaintenanceState.PENDING) { // - If there is a pending order: Do not show the order button
            rtn = false;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) { // If this feature is turned off
            rtn = false;
        } else if (!ParcelableDates.isOrderingEnabled(patientContext)) {
            rtn = false;
        } else if (getReasonForVisitId().isEmpty()) { // If there is no reason for visit order id, can't schedule
            rtn = false;
        }

        return rtn;
    }

    public Date getEffectiveDate() {
        // A postponed date replaces the due date; if both are null, the result is null.
        Date effectiveDate = postponedDate;
        if (effectiveDate == null) {
            effectiveDate = dueDate;
        }
        return effectiveDate;
    }

    public Date getLastDoneDate() {
        return lastDoneDate;
    }

    public String getName() {
        return name;
    }

    public Date getPostponedDate() {
        return postponedDate;
    }

    public String getReasonForVisitId() {
        // Null, empty and whitespace-only ids all come back as "", which isOrderable relies on.
        return StringUtils.isNullOrWhiteSpace(schedReasonForVisitId) ? "" : schedReasonForVisitId;
    }

    public Date getSchedAppointmentDate() {
        return schedAppointmentDate;
    }

    public HealthMaintenanceState getState() {
        // Runs on every call ahead of the cache, so a pending update overrides a state already
        // cached: an item cached as OVERDUE turns PENDING once isPending() is true.
        if (updateInformation != null && updateInformation.isPending()) {
            cachedState = HealthMaintenanceState.PENDING;
        }

        if (cachedState == null) {
            cachedState = HealthMaintenanceState.UNKNOWN;
            // Reached only when nothing is cached. statusCode must then be non-null, because a
            // switch on a null String throws NullPointerException; a code that matches no case,
            // such as "750_X", leaves UNKNOWN.
            switch (statusCode) {
                case "100_OVERDUE":
                    cachedState = HealthMaintenanceState.OVERDUE;
                    break;
                case "200_DUE":
                    cachedState = HealthMaintenanceState.DUE;
                    break;
                case "300_DUESOON":
                    cachedState = HealthMaintenanceState.DUE_SOON;
                    break;
                case "400_POSTPONED":
                    cachedState = HealthMaintenanceState.POSTPONED;
                    break;
                case "500_NOTDUE":
                    cachedState = HealthMaintenanceState.NOT_DUE;
                    break;
                case "600_ADDRESSED":
                    cachedState = HealthMaintenanceState.ADDRESSED;
                    break;
                case "700_SATISFIED":
                    cachedState = HealthMaintenanceState.COMPLETED;
                    break;case "800_AGED_OUT":
                    cachedState = HealthMaintenanceState.AGED_OUT;
                    break;
                case "900_EXCLUDED":
                    cachedState = HealthMaintenanceState.EXCLUDED;
                    break;
            }
        }

        return cachedState;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTopicId() {
        return topicId;
    }

    public UpdateInformation getUpdateInformation() {
        return updateInformation;
    }

    public boolean hasScheduledOrder() {
        // A missing HasScheduledOrder value in the JSON counts as false.
        return hasScheduledOrder == null ? false : hasScheduledOrder.booleanValue();
    }

    public boolean isActionNeeded() {
        // Only the three due states need action; PENDING, POSTPONED, UNKNOWN and the finished
        // states return false.
        switch (getState()) {
            case OVERDUE:
            case DUE:
            case DUE_SOON:
                return true;
            default:
                return false;
        }
    }

    public boolean hasSchedAppointment() {
        // A non-null appointment date on its own blocks both scheduling and ordering.
        return schedAppointmentDate != null;
    }
}
