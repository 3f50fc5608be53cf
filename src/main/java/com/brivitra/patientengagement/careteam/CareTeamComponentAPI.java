/*
 * Decides whether the care team and treatment team screens may be shown and builds their
 * fragments. Each fragment getter first runs the matching access check, then returns a new
 * fragment only on ACCESS_ALLOWED and null otherwise, so callers must handle null. Each check
 * tests three things in order: that the context is complete, then a patient security point, then
 * an organization feature. The first test that fails decides the result.
 */
package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

public class CareTeamComponentAPI implements ICareTeamComponentAPI {
    @Override
    public Fragment getFullscreenCareTeamFragment(PatientContext patientContext, String orgId) {
        // A null context or any result other than ACCESS_ALLOWED yields null. The list fragment
        // gets false for its flag here, while getTreatmentTeamListFragment passes true for the
        // same flag.
        if(patientContext != null && hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return ProviderListFragment.newInstance(patientContext, false, orgId);
        }
        return null;
    }

    @Override
    public Fragment getTreatmentTeamFragment(EncounterContext context, String orgId) {
        // Passing needs a full encounter context, including an encounter, plus the treatment team
        // security and feature rules.
        if (hasAccessForTreatmentTeam(context) == ComponentAccessResult.ACCESS_ALLOWED && context != null) {
            return EncounterSpecificProviderWidgetFragment.newInstance(context, orgId);
        }

        return null;
    }

    @Override
    public Fragment getTreatmentTeamListFragment(EncounterContext context, String orgId) {
        if (hasAccessForTreatmentTeam(context) == ComponentAccessResult.ACCESS_ALLOWED && context != null) {
            return ProviderListFragment.newInstance(context, true, orgId);
        }

        return null;
    }

    @Override
    public Fragment getProviderBioFragment(EncounterContext encounterContext, String providerId,
                                           String providerName) {
        // Uses the treatment team rules, which are the same ones hasAccessForProviderBio reports,
        // so a caller's prior check and this getter always agree.
        if (hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
                && encounterContext != null) {
            return ProviderBioFragment.newInstance(encounterContext, providerId, providerName, false);
        }
        return null;
    }

    @Override
    public ComponentAccessResult hasAccessForCareTeam(PatientContext context) {
        // A missing context, patient or organization counts as NOT_AUTHENTICATED. Example: a
        // patient lacking both the ProviderWidgetList point and the CLINICAL_INFO feature gets
        // MISSING_SECURITY, because the security test runs first.
        if(context != null && context.getPatient() != null
                && context.getOrganization() != null) {

            if(!context.getPatient().hasSecurityPoint("ProviderWidgetList")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            if(!context.getOrganization().isFeatureAvailable(SupportedFeature.CLINICAL_INFO)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }

            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext context) {
        // Unlike the care team check, this one also requires an encounter, and its security point
        // works the other way round.
        if(context != null && context.getPatient() != null
                && context.getOrganization() != null && context.getEncounter() != null) {

            // This security point denies access when present
            if(context.getPatient().hasSecurityPoint("DENYBedsideCareTeam")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            if(!context.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }

            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForProviderBio(EncounterContext context) {
        return hasAccessForTreatmentTeam(context);
    }
}
