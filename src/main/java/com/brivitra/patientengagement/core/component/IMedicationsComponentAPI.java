/*
 * Reports medication access separately for the patient's outpatient medications and for one
 * encounter's. It also builds the encounter's medications parent Fragment under a given title.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMedicationsComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForOutpatientMedications(PatientContext patientContext);

    ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext encounterContext);

    Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String title);
}
