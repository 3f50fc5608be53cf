/*
 * Gathers the hooks other components need from this component: an onboarding URL, clearing one
 * feature's badge, fetching an activity title asynchronously through a listener, and a notice when
 * the patient context changes.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

public interface IMyChartNowComponentAPI extends IComponentAPI {
    String getMyChartNowOnboardingURL();

    void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String featureId);

    void getTitleForMyChartNowActivity(Context context, EncounterContext encounterContext, String featureId, OnWebServiceCompleteListener<String> listener);

    void onPatientContextChanged();
}
