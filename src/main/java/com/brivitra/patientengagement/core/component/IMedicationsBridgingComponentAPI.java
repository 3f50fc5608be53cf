/*
 * Answers one yes-or-no question about outpatient medications for other components.
 */
package com.brivitra.patientengagement.core.component;

public interface IMedicationsBridgingComponentAPI extends IComponentAPI {
    boolean shouldDisableOutpatientMeds();
}
