/*
 * Implements the messaging component interfaces that other modules call to reach messages. Only
 * two methods do real work. The access check reads the patient from the context it is given, and
 * the provider intent serializes the provider to JSON for the compose screen. Every fragment and
 * argument method returns null, and the MO messages check always returns MISSING_SERVER_UPDATE.
 * Callers must therefore handle null, or that result, before using these methods.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.Gson;

/**
 * The messages part as the modules see it, registered under Messages and NativeMessages: whether
 * the patient may ask their care team for medical advice, and the compose screen addressed to a
 * provider.
 */
public class MessagesComponentAPI implements IMessagingComponentAPI, INativeMessagesComponentAPI {
    /** Asking for medical advice needs the MEDADVICE security point. */
    @Override
    public ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext ctx) {
        // A null context, or one with no patient, counts as not authenticated. This is checked
        // before the security point, so getPatient is never dereferenced while null.
        if (ctx == null || ctx.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Otherwise the patient gets ACCESS_ALLOWED only with the point, and MISSING_SECURITY
        // without it. Callers can tell a signed-out session apart from a missing right.
        return ctx.getPatient().hasSecurityPoint("MEDADVICE") ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    /** The provider (a care team provider) read as the medadvice link carries it: its JSON. */
    @Override
    public Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context, IProviderImageDataSource provider) {
        // Gson turns the provider object into a JSON string that travels in the intent. The third
        // compose argument is passed as null.
        return ComposeActivity.makeIntent(context, new Gson().toJson(provider), null);
    }

    // Nothing in the tree asks for the rest: the messages here are the SDK's own screens
    // (MessageDetailActivity, ComposeActivity), with no web page fragments or their arguments.

    @Override
    public Bundle getFragmentArgumentsForMARMessageWithSubject(PatientContext ctx, String topic, String orgID) {
        // A null Bundle means no arguments, so a caller building a fragment from this gets nothing
        // to pass.
        return null;
    }

    @Override
    public MyChartWebViewFragment getComposeMedicalAdviceFragment(PatientContext ctx, Context context) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(PatientContext ctx, Context context, String orgID) {
        return null;
    }

    @Override
    public ComponentAccessResult hasAccessForMOMessages(PatientContext ctx) {
        // Returned for every context without checking the patient, so the feature reads as
        // unavailable on this server rather than as forbidden to this patient.
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public Bundle getFragmentArgumentsForProviderMessage(PatientContext ctx, IMessageProvider provider) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getProviderMessageFragment(PatientContext ctx, Context context, IMessageProvider provider) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getComposeCustomerServiceFragment(PatientContext ctx, Context context) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getComposeBillingCustomerServiceFragment(PatientContext ctx, Context activityCtx, String subject, String accountID) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getMessageListFragment(PatientContext ctx, Context appContext) {
        // Like the other fragment getters, this never builds a fragment, so callers must not add
        // the result to a layout without a null check.
        return null;
    }

    @Override
    public MyChartWebViewFragment getMessageDetailFragment(PatientContext ctx, Context appContext, String id, String subject, boolean isNew) {
        return null;
    }

    @Override
    public Bundle getFragmentArgumentsForBillingCustSvcMessage(PatientContext patientContext, String subject, String orgID) {
        return null;
    }

    @Override
    public Bundle getFragmentArgumentsForMessageDetails(PatientContext ctx, String msgID, String subject, boolean isNew, String orgID) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getComposeFragment(PatientContext ctx, Context context) {
        return null;
    }
}
