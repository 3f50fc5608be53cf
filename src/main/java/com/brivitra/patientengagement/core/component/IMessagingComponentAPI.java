package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * Component API for Messages
 */
public interface IMessagingComponentAPI extends IComponentAPI {
    /**
     * Access checks return a ComponentAccessResult, so callers should check it before asking for
     * any of the message fragments below.
     */
    ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext ctx);

    interface IMessageProvider {
        /**
         * Returns provider id.
         *
         * @return Provider id.
         */
        String getId();

        /**
         * Returns provider display name.
         *
         * @return Provider name.
         */
        String getName();

        /**
         * Returns whether or not the provider's id is encrypted.
         */
        boolean isIdEncrypted();

        /**
         * Returns URL of provider's image.
         *
         * @return URL of provider's image.
         */
        String getPhotoUrl();

        /**
         * Returns a boolean representing whether or not provider is PCP.
         *
         * @return Whether or not provider is PCP.
         */
        boolean isPcp();

        /**
         * Returns PCP type (if provider is PCP)
         *
         * @return PCP type
         */
        String getPcpType();

        /**
         * The organization a message to this provider is sent through.
         */
        PEOrganizationInfo getPEOrganizationForMessage();

        /**
         * The date until which the provider cannot be contacted.
         */
        Date getOutOfContactEndDate();
    }

    /**
     * Returns Bundle for MyChartWebViewActivityFragment to send Medical Advice message.
     *
     * @param ctx   PatientContext for the patient.
     * @param topic Topic of the message.
     * @param orgID ID of org to which message goes.
     * @return Bundle for MyChartWebViewActivityFragment to send Medical Advice message.
     */
    Bundle getFragmentArgumentsForMARMessageWithSubject(PatientContext ctx, String topic, String orgID);

    /**
     * Returns MyChartWebViewFragment for Medical Advice message.
     *
     * @param ctx     Patient context for the patient.
     * @param context Activity context.
     * @return MyChartWebViewFragment Fragment for composing a Medical Advice message.
     */
    MyChartWebViewFragment getComposeMedicalAdviceFragment(PatientContext ctx, Context context);

    /**
     * Returns MyChartWebViewFragment for Medical Advice message with a subject.
     *
     * @param ctx     Patient context for the patient.
     * @param context Activity context.
     * @param orgID   ID of org to which message goes.
     * @return MyChartWebViewFragment Fragment for composing a Medical Advice message.
     */
    MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(PatientContext ctx, Context context, String orgID);

    /**
     * Returns whether user has access for custom organization Medical Advice Messages.
     *
     * @param ctx PatientContext to determine access.
     * @return Whether user has access for custom organization Medical Advice Messages.
     */
    ComponentAccessResult hasAccessForMOMessages(PatientContext ctx);

    /**
     * Returns Bundle for MyChartWebViewActivityFragment to send message to provider.
     *
     * @param ctx      PatientContext for the patient.
     * @param provider IMessageProvider with provider information.
     * @return Bundle for MyChartWebViewActivityFragment to send message to provider.
     */
    Bundle getFragmentArgumentsForProviderMessage(PatientContext ctx, IMessageProvider provider);

    /**
     * Returns MyChartWebViewFragment for sending message to provider.
     *
     * @param ctx      PatientContext for the patient.
     * @param context  Activity context.
     * @param provider IMessageProvider with provider information.
     * @return MyChartWebViewFragment for sending message to provider.
     */
    MyChartWebViewFragment getProviderMessageFragment(PatientContext ctx, Context context, IMessageProvider provider);

    /**
     * Get the fragment to show a message for customer service
     *
     * @param ctx     The PatientContext
     * @param context Activity context
     * @return Fragment to send message to customer service
     */
    MyChartWebViewFragment getComposeCustomerServiceFragment(PatientContext ctx, Context context);

    /**
     * Get the fragment to show a message for billing customer service
     *
     * @param ctx         PatientContext
     * @param activityCtx Activity context
     * @param subject     The subject for the message
     * @param accountID   The account ID to send the billing customer service to
     * @return Fragment to send message to billing customer service
     */
    MyChartWebViewFragment getComposeBillingCustomerServiceFragment(PatientContext ctx, Context activityCtx, String subject, String accountID);


    /**
     * Retrieve the list of messages
     *
     * @param ctx        PTC to use for this request, required
     * @param appContext Context, required (use application context)
     * @return Fragment with the message list webview
     */
    MyChartWebViewFragment getMessageListFragment(PatientContext ctx, Context appContext);

    /**
     * Get a message from the list of messages
     *
     * @param ctx        PTC to use for this request, required
     * @param appContext Context, required (use application context)
     * @param id         the id of the message (not string encrypted)
     * @param subject    the title of the message
     * @param isNew      is the message new
     * @return Fragment with the message details webview
     */
    MyChartWebViewFragment getMessageDetailFragment(PatientContext ctx, Context appContext, String id, String subject, boolean isNew);


    /**
     * Returns arguments for a fragment to send composed message for billing customer service
     *
     * @param patientContext - The PatientContext to send this message for
     * @param subject        - The subject for the message
     * @param orgID          - The payer ID to send the message to
     * @return arguments for a fragment to send composed message for billing customer service
     */
    Bundle getFragmentArgumentsForBillingCustSvcMessage(PatientContext patientContext, String subject, String orgID);


    /**
     * Returns arguments for a fragment to show the details of a message
     *
     * @param ctx     - The PatientContext for this message
     * @param msgID   - The id of the message
     * @param subject - The subject for the message
     * @param isNew   - Whether the message is new
     * @param orgID   - The org ID of the message
     * @return Arguments for a fragment to show the details of a message
     */
    Bundle getFragmentArgumentsForMessageDetails(PatientContext ctx, String msgID, String subject, boolean isNew, String orgID);


    /**
     * Returns MyChartWebViewFragment for composing a message to be sent to MyChart customer service
     *
     * @param ctx     - The PatientContext for the patient account
     * @param context - The context of the current activity_deeplink
     * @return MyChartWebViewFragment for composing a message to be sent to MyChart customer service
     */
    MyChartWebViewFragment getComposeFragment(PatientContext ctx, Context context);

}
