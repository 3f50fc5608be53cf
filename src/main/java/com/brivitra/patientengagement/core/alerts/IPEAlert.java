/*
 * Gives each alert a type and counts, across a list, the alerts whose type falls in a chosen set
 * of types.
 */
package com.brivitra.patientengagement.core.alerts;

import java.util.List;

/**
 * A new-item alert on a patient's record.
 */
public interface IPEAlert {
    enum PEAlertType {
        ALERT_TYPE_NEW_INPATIENT_LAB,
        ALERT_TYPE_NEW_OUTPATIENT_LAB;

        /**
         * A null for either list gives 0. Each alert counts once however often its type repeats in
         * alertTypes, but duplicate alerts each count.
         */
        public static int getEncounterBadgeCountForAlertTypes(List<? extends IPEAlert> alerts, List<PEAlertType> alertTypes) {
            int count = 0;
            if (alerts != null && alertTypes != null) {
                for (IPEAlert alert : alerts) {
                    if (alertTypes.contains(alert.getAlertType())) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    PEAlertType getAlertType();
}
