/*
 * Assembles a JSON web request for an encounter's medications and returns it unsent; the caller
 * adds listeners and calls run. The base URL falls back through a fixed order of sources, and the
 * path carries the patient's index. The session's user supplies the token and the locale, device
 * and website headers. The two encounter identifiers go in as request parameters.
 */
package com.brivitra.patientengagement.medications.encounter;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.medications.orderlinks.encounter.EncounterMedications;

/**
 * Builds the unsent request for an encounter's medications, as the other components build
 * theirs: the first Interconnect URL of encounter, patient, user, then the app's, with the
 * version suffix and the patient's index in the path.
 */
public class EncounterMedicationsService {
    /**
     * Private, because the class offers only the static builder.
     */
    private EncounterMedicationsService() {
    }

    public static IWebService<EncounterMedications> getEncounterMedications(EncounterContext context, String nowEncounterCsn, String nowEncounterUci) {
        IWebService<EncounterMedications> service = new WebService<>(false);
        String strUrl = context.getEncounter() != null ? context.getEncounter().getWebServiceUrl(UrlType.Interconnect) : null;
        // isNullOrWhiteSpace means a blank URL such as "  " also moves on to the next source.
        if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getPatient() != null) {
            strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
            strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(strUrl)) {
            strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        String path = "{PatientIndex}/Medications/GetEncounterSpecificMedications";
        if (context.getPatient() instanceof IPEPatientIndex) {
            // An index of 3 turns the path into "3/Medications/GetEncounterSpecificMedications".
            path = path.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
        }
        // The whole base URL goes in as an encoded path, so it passes through unchanged.
        // appendEncodedPath adds a "/", giving
        // B_2019/3/Medications/GetEncounterSpecificMedications for a base B.
        service.setUrl(new Uri.Builder().encodedPath(strUrl + "_2019").appendEncodedPath(path).build().toString());

        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // Unlike the URL lookup, the user, organization and token are read without null checks, so
        // the context must carry them.
        service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor is told to parse JSON into EncounterMedications and also receives
        // the context.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EncounterMedications.class, context));

        service.addParameter("NowEncounterCSN", nowEncounterCsn);
        // The fragment passes the encounter's identifier and its universal identifier here.
        service.addParameter("NowEncounterUCI", nowEncounterUci);
        return service;
    }
}
