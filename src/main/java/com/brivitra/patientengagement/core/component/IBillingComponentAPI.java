/*
 * Declares how other components reach billing: an access check against a PatientContext, Bundle
 * argument builders for a billing URL with optional parameters, and factories returning
 * MyChartWebViewFragment instances. Every method comes in a variant with and without an explicit
 * PatientContext.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Component API for Billing
 */
public interface IBillingComponentAPI extends IComponentAPI {
    ComponentAccessResult hasAccessForBilling(PatientContext ctx);

    /**
     * The billing URL must be non-null, while the Parameter list may be null.
     */
    Bundle getFragmentArgumentsForBilling(Context context, @NonNull String billingUrl, @NonNull PatientContext ctx, @Nullable List<Parameter> params);

    Bundle getFragmentArgumentsForBilling(Context context, @NonNull String billingUrl, @Nullable List<Parameter> params);

    MyChartWebViewFragment getBillingFragment(Context context, PatientContext ctx);

    MyChartWebViewFragment getBillingFragment(Context ctx);
}
