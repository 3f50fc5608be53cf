/*
 * Exposes the timeline widget for an encounter as a Fragment, with a separate access check that
 * reports whether it may be shown.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IHappeningSoonComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForHappeningSoon(EncounterContext encounterContext);

    Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext encounterContext);
}
