/*
 * Checks problem list access separately for the patient's outpatient list and for one encounter's.
 * It also builds the encounter's problem list parent Fragment under a given title.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IProblemListComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext patientContext);

    ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext encounterContext);

    Fragment getProblemListParentFragment(EncounterContext encounterContext, String title);
}
