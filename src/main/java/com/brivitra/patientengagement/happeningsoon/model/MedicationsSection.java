/*
 * Medication part of an event's details, as Gson fills it. It holds standalone medications, groups
 * of medications joined by a link type, a flag for highlighting confidential medications and the
 * proxies who cannot access them. Each Medication turns its raw fields into display values: a
 * status line and icon from its administration status and times, and a dose description. It also
 * supplies the inline education context and ID it reports to the education lookup. Times prefer
 * the parsed ISO strings and fall back to the Date instants.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import android.content.Context;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.format.HappeningSoonTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicationsSection {

    @SerializedName("Medications")
    private ArrayList<Medication> medications;

    @SerializedName("LinkedMedications")
    private ArrayList<LinkedMedication> linkedMedications;

    @SerializedName("HighlightConfMeds")
    private boolean highlightConfMeds;

    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> proxiesWhoCantAccessConfMeds;

    public ArrayList<LinkedMedication> getLinkedMedications() {
        return linkedMedications;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public List<String> getProxiesWhoCantAccessConfMeds() {
        return proxiesWhoCantAccessConfMeds;
    }

    public boolean isHighlightConfMeds() {
        return highlightConfMeds;
    }

    /**
     * A group of medications joined by one link type.
     */
    public class LinkedMedication {
        @SerializedName("OrderLinkType")
        private OrderLinkType orderLinkType;

        @SerializedName("Medications")
        private ArrayList<Medication> medications;

        public ArrayList<Medication> getMedications() {
            return medications;
        }

        public OrderLinkType getOrderLinkType() {
            return orderLinkType;
        }
    }

    /**
     * Gson maps the JSON values "1", "2" and "4" onto these constants.
     */
    public enum OrderLinkType {
        @SerializedName("1")
        FOLLOWED_BY,

        @SerializedName("2")
        OR,

        @SerializedName("4")
        AND;

        /**
         * Only AND and OR have a localized word. FOLLOWED_BY, and any call with a null context,
         * give an empty string.
         */
        public String getName(Context activity){
            if(activity == null) {
                return "";
            }
            switch(this){
                case AND:
                    return activity.getString(R.string.wp_happening_soon_medications_linked_and);
                case OR:
                    return activity.getString(R.string.wp_happening_soon_medications_linked_or);
                default:
                    return "";
            }
        }
    }

    public class Medication implements IInlineEducationSource {
        @SerializedName("Name")
        private String name;

        @SerializedName("Dose")
        private String dose;

        @SerializedName("DoseUnit")
        private String doseUnit;

        @SerializedName("Route")
        private String route;

        @SerializedName("Frequency")
        private String frequency;

        @SerializedName("ReasonNotGiven")
        private String reasonNotGiven;

        @SerializedName("ActionName")
        private String actionName;

        @SerializedName("InstantDue")
        private Date instantDue;

        @SerializedName("InstantTaken")
        private Date instantTaken;

        @SerializedName("InstantDueISO")
        private String instantDueIso;

        @SerializedName("InstantTakenISO")
        private String instantTakenIso;

        @SerializedName("AdministeringProvider")
        private Provider administeringProvider;

        @SerializedName("OrderingProvider")
        private Provider orderingProvider;

        @SerializedName("AdminStatus")
        private AdminStatus adminStatus;

        @SerializedName("HasEducationSource")
        private boolean hasEducationSource;

        @SerializedName("OrderID")
        private String orderID;

        @SerializedName("IsDiscontinued")
        private boolean isDiscontinued;

        @SerializedName("IsHiddenFromProxies")
        private boolean isHiddenFromProxies;

        /**
         * A discontinued medication with UNKNOWN status counts as documented, and a null or DUE
         * status never does. Any other status needs the due time, the taken time and the action
         * name all present. Example: COMPLETED with both instants and action "Given" is true,
         * while SKIPPED without a taken time is false.
         */
        public Boolean isAdminDocumented(){
            if (adminStatus != null && adminStatus == AdminStatus.UNKNOWN && isDiscontinued){
                return true;
            } else if (adminStatus == null || adminStatus == AdminStatus.DUE) {
                return false;
            }

            return (instantDue != null && instantTaken != null && actionName != null);
        }

        public String getStatusText(Context context) {
            // Without a status, both instants and an action name, no line can be built. A
            // discontinued order then shows the discontinued text, and anything else an empty
            // string.
            if (adminStatus == null || instantDue == null || instantTaken == null || actionName == null) {
                if (isDiscontinued){
                    return context.getString(R.string.wp_happening_soon_medication_discontinued);
                }

                return "";
            }

            // The ISO text wins, and the instant fills in when parsing gives null. The check above
            // guarantees the instants exist.
            Date dueDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(instantDueIso);
            if (dueDate == null){
                dueDate = instantDue;
            }

            Date takenDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(instantTakenIso);
            if (takenDate == null){
                takenDate = instantTaken;
            }

            // A completed dose shows the action and time. The day is added only when the dose was
            // taken on a different day than it was due, for example due in the evening and taken
            // after midnight.
            if (adminStatus == AdminStatus.COMPLETED) {
                if (DateUtil.isSameDay(dueDate, takenDate)) {
                    return context.getString(R.string.wp_happening_soon_medication_completed, actionName, DateUtil.getDateString(takenDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
                } else {
                    return context.getString(R.string.wp_happening_soon_medication_completed_with_day,
                            actionName, DateUtil.getDateString(takenDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES), HappeningSoonTimeFormatter.formatDay(takenDate, context));
                }
            } else if (!StringUtils.isNullOrWhiteSpace(reasonNotGiven)){
                // The reason is added only when it differs from the action name, so equal values
                // are not shown twice. In every other case the action name alone is returned.
                if (!StringUtils.isEqual(reasonNotGiven, actionName)){
                    return context.getString(R.string.wp_happening_soon_medication_not_given_with_reason, actionName, reasonNotGiven);
                }
            }
            return actionName;

        }

        public AdminStatus getAdminStatus() {
            return adminStatus;
        }

        public Provider getAdministeringProvider() {
            return administeringProvider;
        }

        /**
         * Joins dose, unit, route and frequency with single spaces and skips blank parts; the unit
         * counts only together with a dose. Example: dose "5", unit "mg", route "oral" and a blank
         * frequency give "5 mg oral". A unit without a dose is dropped.
         */
        public String getDoseDescription() {
            String desc = "";
            ArrayList<String> parts = new ArrayList<>();
            if (!StringUtils.isNullOrWhiteSpace(this.dose)) {
                parts.add(this.dose);
                if (!StringUtils.isNullOrWhiteSpace(this.doseUnit)) {
                    parts.add(this.doseUnit);
                }
            }
            if (!StringUtils.isNullOrWhiteSpace(this.route)) {
                parts.add(this.route);
            }
            if (!StringUtils.isNullOrWhiteSpace(this.frequency)) {
                parts.add(this.frequency);
            }
            for (String part : parts) {
                if (!desc.isEmpty()) {
                    desc = desc.concat(" ");
                }
                desc = desc.concat(part);
            }
            return desc;
        }

        public String getName() {
            return name;
        }

        public Provider getOrderingProvider() {
            return orderingProvider;
        }

        /**
         * Returns -1 when there is no status. COMPLETED gets the complete icon, and every other
         * status gets the incomplete one.
         */
        public int getStatusIconRes() {
            if (adminStatus == null) { // No icon without an admin status
                return -1;
            }
            switch (adminStatus) {
                case COMPLETED:
                    return R.drawable.complete_task_or_med;
                case UNKNOWN:
                    if(isDiscontinued)
                        return R.drawable.incomplete_task_or_med;
                case SKIPPED:
                case CANCELED:
                case DUE:
                default:
                    return R.drawable.incomplete_task_or_med;
            }
        }

        @Override
        public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
            return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
        }

        public boolean isHiddenFromProxies() {
            return isHiddenFromProxies;
        }

        @Override
        public String getInlineEducationContextID() {
            // Uses the part of orderID before the first '^': "123^4" gives "123", and an ID
            // without '^' is returned whole.
            String[] orderID = this.orderID.split("\\^");
            return orderID[0];
        }

        @Override
        public boolean hasEducationSource() {
            // True when the education provider has medications content available at all, or when
            // this medication's own flag says so.
            return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || hasEducationSource;
        }

        @Override
        public String getInlineEducationSearchTerm() {
            return "";
        }
    }

    /**
     * Gson maps the JSON values "0" to "4" onto these constants; isAdminDocumented, getStatusText
     * and getStatusIconRes branch on them.
     */
    public enum AdminStatus {
        @SerializedName("0")
        UNKNOWN,

        @SerializedName("1")
        COMPLETED,

        @SerializedName("2")
        SKIPPED,

        @SerializedName("3")
        CANCELED,

        @SerializedName("4")
        DUE
    }
}
