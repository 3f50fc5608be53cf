/*
 * Builds home page web service requests that are configured but not yet sent. buildRequest is the
 * shared step: it chooses the base URL from the context, replaces the patient index placeholder,
 * and attaches the user agent, authorization, locale, device and website headers plus the JSON
 * processors. DefaultFeedWebServices adds each endpoint's parameters on top of that. getInstance
 * hands out one shared instance, and HomePageFragment also calls buildRequest directly for the
 * menus.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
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
 * Lazily created singleton that builds the feed's web services.
 */
public class FeedWebServiceProvider {

    /**
     * Each method builds a request but does not send it; the caller runs the returned IWebService.
     */
    private static class DefaultFeedWebServices implements FeedWebServices {
        @Override
        public IWebService<FeedForUserResponse> fetchFeedForUser(UserContext user, FeedForUserRequest request) {
            // The FeedForUserRequest goes out as the single Request parameter.
            return buildRequest(user, "homepage/getfeedforuser", FeedForUserResponse.class).addParameter("Request", request);
        }

        @Override
        public IWebService<SubjectsResponse> fetchSubjects(UserContext user, ClientCapabilities request) {
            // Used by FeedListeners to load the sections. The capabilities go under
            // ClientCapabilities.
            return buildRequest(user, "homepage/getmixeditemfeed", SubjectsResponse.class).addParameter("ClientCapabilities", request);
        }

        @Override
        public IWebService<FastPassStatusResponse> fetchFastPassStatus(PatientContext patientContext, String appointmentCsn) {
            // This endpoint holds the {PatientIndex} placeholder, so it needs a PatientContext
            // whose patient has an index; otherwise the path gets -1.
            return buildRequest(patientContext, "homepage/{PatientIndex}/getfastpassstatus", FastPassStatusResponse.class)
                    .addParameter("AppointmentCSN", appointmentCsn);
        }

        @Override
        public IWebService<FeedItemsResponse> fetchFeedItemsForUser(UserContext userContext, String accountID) {
            return buildRequest(userContext, "homepage/getfeeditems", FeedItemsResponse.class).addParameter("AccountID", accountID);
        }
    }

    /**
     * A JSON request to a home page endpoint of the context's server, with the session's headers.
     * The URL is the patient's, else the user's, else the app-wide Interconnect URL, with "_2019"
     * appended; "{PatientIndex}" in the endpoint becomes the patient's index, or -1.
     */
    public static <T> IWebService<T> buildRequest(UserContext context, String endpoint, Class<T> responseType) {
        IWebService<T> webService = new WebService<T>(true);
        // Only a PatientContext can supply a patient. A plain UserContext goes straight to the
        // user's URL.
        PatientContext patientContext = context instanceof PatientContext ? (PatientContext) context : null;
        String baseUrl = null;
        if (patientContext != null && patientContext.getPatient() != null) {
            baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        // Each fallback runs only while the URL is still null or blank, so the first non-blank
        // source wins.
        if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
            baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // Example: patient index 3 turns homepage/{PatientIndex}/getfastpassstatus into
        // homepage/3/getfastpassstatus. A patient without an index gives
        // homepage/-1/getfastpassstatus.
        String patientIndex = patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex
                ? String.valueOf(((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) : "-1";
        Uri.Builder urlBuilder = new Uri.Builder();
        // No scheme or authority is set, so the built string is just this path, and the whole base
        // URL is carried in it. For base B and endpoint homepage/getmenus the result is
        // B_2019/homepage/getmenus, with appendEncodedPath adding the slash.
        urlBuilder.encodedPath(baseUrl + "_2019");
        urlBuilder.appendEncodedPath(endpoint.replace("{PatientIndex}", patientIndex));

        webService.setUrl(urlBuilder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // Needs a non-null user: the token, locale and device id come from it, and the website
        // name comes from the organization.
        webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor gets the response class and the context, so the reply is parsed
        // from JSON into T.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseType, context));
        return webService;
    }

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static FeedWebServices instance;

    public static FeedWebServices getInstance() {
        if (instance == null) {
            instance = new DefaultFeedWebServices();
        }
        return instance;
    }
}
