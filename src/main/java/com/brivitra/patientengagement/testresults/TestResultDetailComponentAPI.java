/*
 * Builds the intent that opens one test result's detail screen. The encounter context is preferred
 * over the patient context, the result's object ID becomes the page's only parameter, and the
 * organization is copied when one is given. The activity then reads the packed args and the title
 * back out of the extras.
 */
package com.brivitra.patientengagement.testresults;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.testresults.ui.TestResultDetailActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Opens one result's detail: the portal's page for that result, from its own organization.
 */
public class TestResultDetailComponentAPI implements ITestResultDetailComponentAPI {
    @Override
    public Intent getTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String objectId, String name,
                                            IOrganizationInfo organization, String orderingProviderId, String contextLabel, boolean showDetails) {
        // EncounterContext is a PatientContext, so an encounter, when given, scopes the page;
        // otherwise the patient's context does.
        PatientContext resultContext = encounterContext != null ? encounterContext : patientContext;
        // The chosen context fills both context slots. A null organization stays null instead of
        // being wrapped.
        MyChartWebArgs args = new MyChartWebArgs(resultContext, resultContext, "testresults",
                new ArrayList<>(Collections.singletonList(new Parameter("orderid", objectId))),
                organization == null ? null : new PEOrganizationInfo(organization));
        return new Intent(context, TestResultDetailActivity.class)
                .putExtra(TestResultDetailActivity.EXTRA_WEB_ARGS, args)
                .putExtra(TestResultDetailActivity.EXTRA_TITLE, name);
    }
}
