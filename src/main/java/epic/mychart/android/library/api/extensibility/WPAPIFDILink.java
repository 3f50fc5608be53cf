/*
 * Fetches one URL for a patient through the inline-education web service, passing the integration
 * id as the "FDI" parameter, and reports the URL or a WPError to the listener. It needs a
 * signed-in session and a PatientAccess patient, because the request's context is built from
 * SessionStore's server and user together with that patient.
 */
package epic.mychart.android.library.api.extensibility;

import android.content.Context;

import com.brivitra.patientengagement.core.inlineeducation.GeneratedInlineEducationWebServiceAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * An external link of the organization (by its integration id) for a patient, fetched from the
 * server's extensible-link service.
 */
public final class WPAPIFDILink {
    public interface IWPOnGetFDILink {
        void onSucceeded(String url);

        void onFailed(WPError error);
    }

    private WPAPIFDILink() {
    }

    public static void getUrlString(Context context, IWPPatient patient, String fdiId, IWPOnGetFDILink listener) {
        // Any other IWPPatient type, or no signed-in user, fails at once without sending a
        // request.
        if (!(patient instanceof PatientAccess) || SessionStore.getUser() == null) {
            listener.onFailed(new WPError("No signed-in patient"));
            return;
        }
        GeneratedInlineEducationWebServiceAPI.getApi()
                .getInlineEducationLinkPatientContext(ContextProvider.get().getContext(SessionStore.getServer(), SessionStore.getUser(), (PatientAccess) patient))
                .addParameter("FDI", fdiId)
                .setCompleteListener(link -> {
                    // A missing link or a blank URL counts as a failure with the id in the text:
                    // fdiId "42" gives "No link 42".
                    if (link == null || StringUtils.isNullOrWhiteSpace(link.getUrl())) {
                        listener.onFailed(new WPError("No link " + fdiId));
                    } else {
                        listener.onSucceeded(link.getUrl());
                    }
                })
                .setErrorListener(e -> listener.onFailed(new WPError(e.getMessage())))
                .run();
    }
}
