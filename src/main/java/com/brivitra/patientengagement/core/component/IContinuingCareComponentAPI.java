/*
 * Exposes continuing care to other components: an access check for an encounter, and a Fragment
 * factory that takes the encounter, a Context and a title.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IContinuingCareComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForContinuingCare(EncounterContext encounterContext);

    Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String title);
}
