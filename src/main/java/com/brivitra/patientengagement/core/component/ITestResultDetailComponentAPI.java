/*
 * Component contract that builds the Intent opening one test result's detail screen, from the
 * patient and encounter contexts together with the result's identifier, name, organization,
 * ordering provider, context label and a showDetails flag.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The detail screen of one test result.
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI {
    Intent getTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String objectId, String name,
                                     IOrganizationInfo organization, String orderingProviderId, String contextLabel, boolean showDetails);
}
