/*
 * Holds one task's completion details as read from JSON through Gson's serialized names, and turns
 * them into display text and an icon resource. The isComplete flag gates both getCompletedText and
 * getStatusIconRes, and status then picks the wording or the icon.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActionTask {

    /**
     * Gson maps the serialized names "0" to "5" onto these constants when it reads Status.
     */
    public enum TaskStatus {
        @SerializedName("0")
        INCOMPLETE,

        @SerializedName("1")
        COMPLETED,

        @SerializedName("2")
        CANCELED,

        @SerializedName("3")
        REMOVED,

        @SerializedName("4")
        FORWARDED,

        @SerializedName("5")
        SKIPPED


    }

    @SerializedName("IsComplete")
    private Boolean isComplete;
    @SerializedName("Comments")
    private String comments;
    @SerializedName("CompletedInstant")
    private Date completedInstant;
    @SerializedName("CompletedInstantISO")
    private String completedInstantIso;
    @SerializedName("CompletedByProvider")
    private Provider completedByProvider;
    @SerializedName("Frequency")
    private String frequency;
    @SerializedName("Status")
    private TaskStatus status;

    public String getComments() {
        return comments;
    }

    public String getCompletedText(Context context) {
        // Only complete tasks get text. Canceled and skipped tasks get fixed wording. Other tasks
        // need completedInstant set even though the ISO string is read first, so with no
        // completedInstant the result is empty.
        if(isComplete) {
            if(status == TaskStatus.CANCELED) {
                return context.getString(R.string.wp_happening_soon_task_details_canceled);
            } else if (status == TaskStatus.SKIPPED ) {
                return context.getString(R.string.wp_happening_soon_task_details_skipped);
            } else if (completedInstant != null) {
                // The time-zone-aware ISO value is preferred, and the plain Date is used only when
                // that parse returns null.
                Date completedDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(completedInstantIso);
                if(completedDate == null) {
                    completedDate = completedInstant;
                }
                String completedDateString = DateUtil.getDateString(completedDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                return context.getString(R.string.wp_happening_soon_task_details_completed, completedDateString);
            }
        }
        return "";
    }

    public Provider getCompletedByProvider() {
        return completedByProvider;
    }

    public String getFrequencyText(Context context) {
        if(!StringUtils.isNullOrWhiteSpace(frequency)) {
            // The frequency is lower-cased before it goes into the template, so Daily shows as
            // daily.
            return context.getString(R.string.wp_happening_soon_task_details_frequency, frequency.toLowerCase());
        } else {
            return "";
        }
    }

    public Boolean isComplete() {
        return isComplete;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public int getStatusIconRes() {
        // Only COMPLETED gets the complete icon; a complete task with any other status, such as
        // CANCELED, gets the incomplete icon, and -1 means no icon.
        if (isComplete) {
            if(status == TaskStatus.COMPLETED) {
                return R.drawable.complete_task_or_med;
            } else {
                return R.drawable.incomplete_task_or_med;
            }
        }
        return -1;
    }
}
