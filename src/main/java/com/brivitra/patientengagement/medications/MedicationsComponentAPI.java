/*
 * Answers access checks for a patient's medication list and for an encounter's medication list,
 * and hands out the encounter screen only when its check passes. Each check turns a missing
 * context piece into NOT_AUTHENTICATED before it looks at security points or server features.
 */
package com.brivitra.patientengagement.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.medications.encounter.EncounterMedicationsFragment;

/**
 * The medications of a patient, and those given in a hospital encounter. As in the other
 * components, the patient list needs a security point and the bedside list is denied by one.
 */
public class MedicationsComponentAPI implements IMedicationsComponentAPI {
    @Override
    public ComponentAccessResult hasAccessForOutpatientMedications(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The patient list needs the "MEDICATIONS" point; without it the result is
        // MISSING_SECURITY.
        return patientContext.getPatient().hasSecurityPoint("MEDICATIONS") ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null
                || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // The deny point is tested before the server feature. A patient who has the point, on a
        // server that lacks the feature, therefore gets MISSING_SECURITY, not
        // MISSING_SERVER_UPDATE.
        if (encounterContext.getPatient().hasSecurityPoint("DENYBEDSIDEMEDICATIONS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.ENCOUNTERSPECIFIC_MEDICATIONS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Null unless the encounter's medications may be shown.
     */
    @Override
    public Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String title) {
        // Every result other than ACCESS_ALLOWED collapses to null, whatever its reason. Passing
        // this check also guarantees the fragment a non-null encounter.
        if (hasAccessForEncounterSpecificMedications(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return EncounterMedicationsFragment.newInstance(encounterContext, title);
    }
}
