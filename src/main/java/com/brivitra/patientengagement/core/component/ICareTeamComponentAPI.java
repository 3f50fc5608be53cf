/*
 * Lets other components reach the care team without knowing its classes. Four factories return
 * plain Fragments for the patient's full care team, an encounter's treatment team and its list,
 * and one provider's bio. Three checks report whether each of these may be shown.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface ICareTeamComponentAPI extends IComponentAPI {
    Fragment getFullscreenCareTeamFragment(PatientContext patientContext, String orgId);

    Fragment getTreatmentTeamFragment(EncounterContext context, String orgId);

    Fragment getTreatmentTeamListFragment(EncounterContext context, String orgId);

    Fragment getProviderBioFragment(EncounterContext encounterContext, String providerId, String providerName);

    ComponentAccessResult hasAccessForCareTeam(PatientContext context);

    ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext context);

    ComponentAccessResult hasAccessForProviderBio(EncounterContext context);
}
