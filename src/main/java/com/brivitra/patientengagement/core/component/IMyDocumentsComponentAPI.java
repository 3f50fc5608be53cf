/*
 * Checks document access for the patient and, separately, for one encounter. It builds the
 * encounter's documents Fragment, where isFullScreen passes on the caller's choice of full screen.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

public interface IMyDocumentsComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForMyDocuments(PatientContext patientContext);

    ComponentAccessResult hasAccessForInpatientMyDocuments(EncounterContext encounterContext);

    Fragment getInpatientMyDocumentsFragment(EncounterContext encounterContext, Context context, String title, boolean isFullScreen);
}
