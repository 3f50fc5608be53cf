/*
 * Gson-filled record of an update entered for a health maintenance item, with its entry date and
 * earliest completion date.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateInformation {

    @SerializedName("CanMarkAsComplete")
    private boolean canMarkAsComplete;
    @SerializedName("EnteredDateISO")
    private Date enteredDate;
    @SerializedName("EarliestCompletionDateISO")
    private Date earliestCompletionDate;
    @SerializedName("IsUpdatePending")
    private boolean isUpdatePending;

    /**
     * Package-private, so only code in this package and Gson's reflection create instances.
     */
    UpdateInformation() {
    }

    public boolean isCompletionAllowed() {
        return canMarkAsComplete;
    }

    public Date getEnteredDate() {
        return enteredDate;
    }

    /**
     * True makes HealthMaintenanceItem.getState report PENDING.
     */
    public boolean isPending() {
        return isUpdatePending;
    }
}
