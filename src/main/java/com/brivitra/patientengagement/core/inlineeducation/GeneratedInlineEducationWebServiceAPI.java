/*
 * Builds configured but not yet started web service requests that fetch an inline education link
 * as a WebUrl, from either a patient context or an encounter context. Each method picks a base URL
 * from the most specific context object that has one, appends a "_2016" suffix and a path that
 * carries the patient index when the patient provides one, then sets the user agent,
 * authorization, headers and JSON processors from the same context. getApi hands out one lazily
 * created implementation, so all callers share it.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

/**
 * This class contains the implementation for getting web service requests
 * related to InlineEducation.
 */
public class GeneratedInlineEducationWebServiceAPI {
    /**
     * Shared implementation; stays null until the first getApi call creates it.
     */
    private static IInlineEducationWebServiceAPI _instance;
    private static class InlineEducationWebServiceAPIImpl implements IInlineEducationWebServiceAPI
    {
        public IWebService<WebUrl> getInlineEducationLinkPatientContext(PatientContext patientContext)
        {
            IWebService<WebUrl> webService = new WebService<WebUrl>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlString = null;
            if(patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlString = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlString) && patientContext.getUser() != null) {
                    urlString = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlString + "_2016");

            final String pathFormat = "{PatientIndex}/Extensibility/GetExtensibleLink";
            String path;
            // Only a patient implementing IPEPatientIndex fills the placeholder, e.g. index 3
            // gives "3/Extensibility/GetExtensibleLink"; otherwise the literal "{PatientIndex}"
            // text stays in the path.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                path = pathFormat.replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "");
            }
            else {
                path = pathFormat;
            }
            uriBuilder.appendEncodedPath(path);

            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Unlike the URL steps, these lines read the user and organization with no null
            // checks, so a non-null context with a user and organization is required here.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.<WebUrl>getRequestProcessor(RequestFormat.JSON));
            // The context is handed to the response processor along with WebUrl.class, so the JSON
            // reply is parsed into a WebUrl for this context.
            webService.setResponseProcessor(WebProcessorProvider.<WebUrl>getResponseProcessor(ResponseFormat.JSON, WebUrl.class, patientContext));

            return webService;
        }

        /**
         * Same request as the patient variant, but the base URL search starts at the encounter,
         * then the encounter's patient, then the user.
         */
        public IWebService<WebUrl> getInlineEducationLinkEncounterContext(EncounterContext encounterContext)
        {
            IWebService<WebUrl> webService = new WebService<WebUrl>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlString = null;
            if(encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    urlString = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlString) && encounterContext.getPatient() != null) {
                    urlString = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlString) && encounterContext.getUser() != null) {
                    urlString = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlString + "_2016");

            final String pathFormat = "{PatientIndex}/Extensibility/GetExtensibleLink";
            String path;
            // The patient index comes from the encounter context's patient, with the same fallback
            // to the unfilled placeholder.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                path = pathFormat.replace("{PatientIndex}", ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "");
            }
            else {
                path = pathFormat;
            }
            uriBuilder.appendEncodedPath(path);

            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.<WebUrl>getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.<WebUrl>getResponseProcessor(ResponseFormat.JSON, WebUrl.class, encounterContext));

            return webService;
        }
    }

    /**
     * Lazy creation; every later call returns the same object.
     */
    public static IInlineEducationWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new InlineEducationWebServiceAPIImpl();
        }
        return _instance;
    }
}
