/*
 * A dialog shows one care team provider's details and offers actions to schedule with the
 * provider, hide or unhide the provider, or message the provider. newInstance stores the patient
 * context, the provider and the hide flag as arguments, and onCreate reads them back. onAttach
 * requires the target fragment to implement ProviderDetailCallbacks and keeps it as the listener.
 * onCreateDialog checks messaging and scheduling access through ComponentAPIProvider, builds a
 * ProviderDetailView with those flags and registers this fragment as that view's action listener.
 * Each action handler dismisses the dialog; only the hide action reports back, through the
 * callbacks, after its web service call finishes.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.CareTeamWebServiceLocator;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.model.CareTeamProvider;
import com.brivitra.patientengagement.careteam.viewholders.ProviderDetailView;
import com.brivitra.patientengagement.careteam.CareTeamWebService.UpdateStatusResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class OutpatientProviderDetailFragment extends DialogFragment implements ProviderDetailView.ProviderActionListener
{
    /**
     * Implemented by the target fragment; it is called only from the hide action, once the status
     * update succeeds or fails.
     */
    public static interface ProviderDetailCallbacks
    {
        void onActionCompleted();

        void onActionFailed();
    }

    protected static final String KEY_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PROVIDER";
    protected static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_CAN_HIDE_PROVIDER = "com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment.KEY_CAN_HIDE_PROVIDER";

    private CareTeamProvider provider;
    private PatientContext patientContext;
    private boolean canHideProvider;
    /**
     * Set in onAttach from the target fragment; the web service listeners check it for null before
     * calling it.
     */
    private ProviderDetailCallbacks listener;

    public static OutpatientProviderDetailFragment newInstance(PatientContext patientContext,
                                                               CareTeamProvider provider,
                                                               boolean canHideProvider)
    {
        OutpatientProviderDetailFragment outpatientProviderDetailFragment = new OutpatientProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_PROVIDER, provider);
        args.putBoolean(KEY_CAN_HIDE_PROVIDER, canHideProvider);
        outpatientProviderDetailFragment.setArguments(args);
        return outpatientProviderDetailFragment;
    }

    @Override
    public void onScheduleClick(CareTeamProvider provider) {
        IAppointmentComponentAPI appointmentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
        CareTeamProvider scheduleInfo = provider.getSchedulingInfo();
        if (appointmentAPI != null) {
            startActivity(appointmentAPI.getCareTeamSchedulingIntent(getContext(), scheduleInfo));
        }
        dismiss();
    }

    @Override
    public void onHideClick(final CareTeamProvider provider) {
        // Toggle between hidden and visible
        final ProviderCareTeamStatus status = provider.getCareTeamStatus() == ProviderCareTeamStatus.Hidden ? ProviderCareTeamStatus.NoStatus : ProviderCareTeamStatus.Hidden;

        // The update is sent for this patient, this provider ID and the new status; the local
        // provider object changes only in the success listener, so after an error it keeps its old
        // status.
        WebService updateStatusWebService = (WebService) CareTeamWebServiceLocator.getInstance().updateProviderCareTeamStatus(patientContext, provider.getProviderID(), status);
        updateStatusWebService.setCompleteListener(new OnWebServiceCompleteListener<UpdateStatusResponse>() {
            @Override
            public void onWebServiceComplete(UpdateStatusResponse updateStatusResponse) {
                provider.setCareTeamStatus(status);
                if (listener != null) {
                    listener.onActionCompleted();
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (listener != null) {
                    listener.onActionFailed();
                }
            }
        }).run();

        // The dialog is dismissed right after the request starts, without waiting for it; the
        // result goes to the target fragment through the listener, not to this dialog.
        dismiss();
    }

    @Override
    public void onMessageClick(CareTeamProvider provider) {
        // The native message screen is used only when the provider can be messaged natively and is
        // not marked for web messaging; every other case goes through the deep link below.
        if (provider.canMessageNatively() && !provider.useWebMessaging()) {
            INativeMessagesComponentAPI nativeMessagesCAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.NativeMessages, INativeMessagesComponentAPI.class);
            if (nativeMessagesCAPI != null) {
                startActivity(nativeMessagesCAPI.getNativeProviderMessageIntent(patientContext, getContext(), provider));
            }
        } else {
            // The provider's messaging info is serialized to JSON with Gson and URL-encoded as the
            // "provider" parameter of the "medadvice" deep link; UTF-8 is a charset every Java
            // platform must support.
            String cdsi = new Gson().toJson(provider.getMessagingInfo());
            HashMap<String, String> params = new HashMap<>();
            try {
                params.put("provider", URLEncoder.encode(cdsi, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }

            IDeepLinkComponentAPI deepLinkCAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            // If the deep link component is not registered, no screen opens, but the dialog is
            // still dismissed.
            if (deepLinkCAPI != null) {
                String deepLinkUrl = deepLinkCAPI.constructEpicHttpDeepLinkUrl("medadvice", params);
                deepLinkCAPI.launchActivity(getActivity(), patientContext.getPatient(), deepLinkUrl, null);
            }
        }
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment();
        if (!(target instanceof ProviderDetailCallbacks)) {
            throw new IllegalArgumentException(target.toString() + " must implement " + ProviderDetailCallbacks.class.getName());
        }
        this.listener = (ProviderDetailCallbacks) target;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            provider = args.getParcelable(KEY_PROVIDER);
            canHideProvider = args.getBoolean(KEY_CAN_HIDE_PROVIDER);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // If the context, provider or patient context is missing, the dialog is created without a
        // content view or buttons.
        if (getContext() != null && provider != null && patientContext != null) {
            IMessagingComponentAPI messagingCAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            // Each access flag is true only when its component is registered and answers
            // ACCESS_ALLOWED. The messaging check is made for this patient, while the scheduling
            // check takes no patient.
            boolean canSendMedicalAdviceMessage = messagingCAPI != null && messagingCAPI.hasAccessForSendingMedicalAdviceMessage(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;

            IAppointmentComponentAPI appointmentCAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
            boolean canScheduleAppointment = appointmentCAPI != null && appointmentCAPI.hasAccessForWebScheduling() == ComponentAccessResult.ACCESS_ALLOWED;

            // Both access flags and canHideProvider go to ProviderDetailView, and this fragment
            // receives its schedule, hide and message clicks.
            ProviderDetailView providerDetailView = new ProviderDetailView(getContext(), provider, patientContext, canSendMedicalAdviceMessage, canScheduleAppointment, canHideProvider);
            providerDetailView.setListener(this);

            // The OK button only closes the dialog and calls none of the callbacks.
            dialogBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            dialogBuilder.setView(providerDetailView.getView());
        }

        return dialogBuilder.create();
    }
}
