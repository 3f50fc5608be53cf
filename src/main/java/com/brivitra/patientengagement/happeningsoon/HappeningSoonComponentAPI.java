/*
 * Decides whether the happening-soon timeline may be shown for an encounter, and builds its widget
 * fragment only when it may. Access needs a context holding a patient, an organization and an
 * encounter, plus an organization that reports the feature. The widget gets a timeline delegate
 * bound to the same encounter context.
 */
package com.brivitra.patientengagement.happeningsoon;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.happeningsoon.details.EncounterTimelineDelegate;
import com.brivitra.patientengagement.happeningsoon.timeline.TimelineWidgetFragment;

/**
 * The Happening Soon component, registered under ComponentAPIKey.HappeningSoon: the timeline of an
 * encounter's schedule, built only when access is allowed.
 */
public class HappeningSoonComponentAPI implements IHappeningSoonComponentAPI {
    @Override
    public ComponentAccessResult hasAccessForHappeningSoon(EncounterContext encounterContext) {
        // Any missing piece of the context counts as not signed in. Checking these first also
        // guarantees the organization is non-null for the feature check below.
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null
                || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Reached only with a complete context, so an unavailable feature is reported apart from a
        // missing sign-in.
        if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.HAPPENING_SOON)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext encounterContext) {
        // Every refusal reason yields null instead of a fragment, so callers must check for null.
        if (hasAccessForHappeningSoon(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return TimelineWidgetFragment.newInstance(encounterContext, new EncounterTimelineDelegate(encounterContext));
    }
}
