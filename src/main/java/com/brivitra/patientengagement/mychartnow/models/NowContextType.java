/*
 * Maps each Now context ID to its header color, icon and text resources, and turns those into
 * displayed values with a Context. Gson picks a constant from the JSON value through
 * @SerializedName, while getValueFromString and getStringFromValue convert between ID and constant
 * by hand. The text methods fill string resources with the location name, the brand name, the
 * patient's nickname or a long-month date.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Where a patient in MyChart Now is: admitted to the hospital, or in the emergency department.
 * Gson reads the context IDs "1" and "2" as these constants.
 */
public enum NowContextType {
    @SerializedName("1")
    ADMISSION("1", R.color.wp_now_admission_header, R.drawable.wp_now_icon_admission, R.string.wp_now_admission_description,
            R.string.wp_now_admission_description_proxy, R.string.wp_now_admission_greeting, R.string.wp_now_admission_start),
    @SerializedName("2")
    EMERGENCY("2", R.color.wp_now_emergency_header, R.drawable.wp_now_icon_emergency, R.string.wp_now_emergency_description,
            R.string.wp_now_emergency_description_proxy, R.string.wp_now_emergency_greeting, R.string.wp_now_emergency_start);

    private final String id;
    /**
     * These are resource IDs, resolved against a Context only when a getter is called.
     */
    private final int headerColor;
    private final int icon;
    private final int description;
    private final int proxyDescription;
    private final int greeting;
    private final int startDate;

    NowContextType(String id, int headerColor, int icon, int description, int proxyDescription, int greeting, int startDate) {
        this.id = id;
        this.headerColor = headerColor;
        this.icon = icon;
        this.description = description;
        this.proxyDescription = proxyDescription;
        this.greeting = greeting;
        this.startDate = startDate;
    }

    /**
     * @return The context type with this ID, or null for an unknown or missing ID.
     */
    public static NowContextType getValueFromString(String contextId) {
        // Linear search over the constants. A null ID never matches, so it yields null; for
        // example "2" gives EMERGENCY and "3" gives null.
        for (NowContextType type : values()) {
            if (type.id.equals(contextId)) {
                return type;
            }
        }
        return null;
    }

    public static String getStringFromValue(NowContextType nowContext) {
        // Inverse of getValueFromString; a null constant maps to a null ID.
        return nowContext == null ? null : nowContext.id;
    }

    public int getHeaderBackgroundColor(Context context) {
        return ContextCompat.getColor(context, headerColor);
    }

    public int getItemFeedHeaderTextColor(Context context) {
        // The same color for every type.
        return ContextCompat.getColor(context, R.color.wp_now_header_text);
    }

    /**
     * For a proxy the description names the patient.
     */
    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        // A proxy patient context that has a patient uses the proxy string, filled with the
        // patient's nickname. Any other case, including a null context, uses the plain string.
        if (patientContext != null && patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            return context.getString(proxyDescription, patientContext.getPatient().getNickname());
        }
        return context.getString(description);
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext, NowEncounter encounter) {
        return context.getString(R.string.wp_now_welcome_header, encounter.getLocationName());
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext, NowEncounter encounter) {
        // Unlike getShortDescription, this needs a non-null patient context that has an
        // organization.
        return context.getString(greeting, patientContext.getOrganization().getMyChartBrandName());
    }

    public CharSequence getStartDateString(Context context, Date startInstant) {
        // Fills the type's own start string with the date in DateUtil's long-month style.
        return context.getString(startDate, DateUtil.getDateString(startInstant, DateUtil.DateFormatStyle.LONG_MONTH_DATE));
    }

    public CharSequence getEndDateString(Context context, Date endInstant) {
        // The same end string for every type.
        return context.getString(R.string.wp_now_end_date, DateUtil.getDateString(endInstant, DateUtil.DateFormatStyle.LONG_MONTH_DATE));
    }

    public int getIcon() {
        return icon;
    }
}
