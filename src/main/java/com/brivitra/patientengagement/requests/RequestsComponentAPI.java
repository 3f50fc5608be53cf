/*
 * Builds the requests screen for the current encounter and decides whether the patient may open
 * it. getRequestsFragment turns the encounter into two identifier parameters and passes them, with
 * the "requests" key, to a web view fragment. hasAccessForRequests checks first for an
 * organization and a patient, then for a denying security point.
 */
package com.brivitra.patientengagement.requests;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.ArrayList;

public class RequestsComponentAPI implements IRequestsComponentAPI {

    @Override
    public Fragment getRequestsFragment(EncounterContext context, Context applicationContext, String title) {
        // Without an encounter there are no identifiers to send, so no fragment is built and the
        // caller receives null.
        IPEEncounter encounter = context.getEncounter();
        if (encounter == null)
            return null;

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("nowencountercsn", encounter.getIdentifier()));
        parameters.add(new Parameter("nowencounteruci", encounter.getUniversalIdentifier()));

        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, "requests", parameters),
                new MyChartWebViewFragmentManager(),
                title,
                MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public ComponentAccessResult hasAccessForRequests(EncounterContext context) {
        IPEOrganization org = context.getOrganization();
        IPEPatient patient = context.getPatient();

        // A missing organization or patient is reported as not authenticated before any security
        // point is checked, so a null patient never reaches hasSecurityPoint.
        if (org == null || patient == null)
            return ComponentAccessResult.NOT_AUTHENTICATED;

        if (patient.hasSecurityPoint("DENYBEDSIDEREQUESTS"))
            return ComponentAccessResult.MISSING_SECURITY;

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
