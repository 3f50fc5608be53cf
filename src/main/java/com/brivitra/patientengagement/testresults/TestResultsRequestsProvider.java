/*
 * Builds configured web requests for test results. getInstance lazily creates one shared
 * TestResultsRequestsImpl, whose three factory methods follow the same steps. Each picks a base
 * URL from the most specific context object that has a non-blank one, falling back to the app-wide
 * default. It then appends an endpoint path with the patient index filled in, and attaches the
 * user agent, authorization, locale, device and website-name headers, and the request and response
 * processors. The two list methods also send body parameters to a suffixed base, while the
 * test-list method sends none.
 */
package com.brivitra.patientengagement.testresults;

import android.net.Uri;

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
import com.brivitra.patientengagement.testresults.model.LabMapFilter;
import com.brivitra.patientengagement.testresults.model.TestResultsResponse;

/**
 * This provider creates requests to be used with TestResults
 */
public class TestResultsRequestsProvider {

    /**
     * Cached implementation returned by getInstance; it is set on the first call and reused by
     * every later one.
     */
    private static TestResultsRequests instance;

    /**
     * Gets the instance of TestResultsRequests
     */
    public static TestResultsRequests getInstance() {
        // The object is created only on the first call, so later calls return the same instance.
        if (instance == null) {
            instance = new TestResultsRequestsProvider.TestResultsRequestsImpl();
        }
        return instance;
    }

    /**
     * The default implementation of TestResultsRequests.
     */
    private static class TestResultsRequestsImpl implements TestResultsRequests {

        /**
         * Creates a request for the test results list of an encounter
         *
         * @param context             The EncounterContext
         * @param nextLabs            The next lab maps to request
         * @param showExternal        Whether the fetched labs contain external results or not
         * @param nowEncounterCSN     The CSN value of a 'Now' type encounter
         * @param nowEncounterUCI     The UCI value of a 'Now' type encounter
         * @param loadCachedH2GResult Whether to load cached H2G results or not
         * @return IWebService
         */

        @Override
        public IWebService<TestResultsResponse> createEncounterTestResultsService(EncounterContext context, LabMapFilter[] nextLabs, boolean showExternal, String nowEncounterCSN, String nowEncounterUCI, boolean loadCachedH2GResult) {
            // Each call builds a fresh request object, so callers never share URL, header or
            // parameter state.
            IWebService<TestResultsResponse> iws = new WebService<>(false);

            // building the url
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlRequest;
            // This stays null when context is null, which sends the URL choice straight to the
            // default.
            String tempPatientUrl = null;
            if (context != null) {
                // Lookup order is encounter, then patient, then user; each later source is tried
                // only while the URL found so far is null or whitespace.
                if (context.getEncounter() != null) {
                    tempPatientUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(tempPatientUrl) && context.getPatient() != null) {
                    tempPatientUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(tempPatientUrl) && context.getUser() != null) {
                    tempPatientUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Example: if the encounter URL is blank and the patient URL is "B", the result is
            // "B"; if every source is blank, the UrlProvider Interconnect URL is used instead.
            urlRequest = StringUtils.isNullOrWhiteSpace(tempPatientUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : tempPatientUrl;
            // The suffix is added to whichever base was chosen, so "B" becomes "B_2017" before the
            // path is added; createPatientTestResultsService adds no suffix.
            urlRequest += "_2017";
            // encodedPath treats the base as already encoded, so its characters are not escaped a
            // second time.
            uriBuilder.encodedPath(urlRequest);
            String postRequestUrl = "{PatientIndex}/TestResults/List";
            // Only patients that implement IPEPatientIndex supply an index; for any other patient
            // the literal "{PatientIndex}" text stays in the path.
            if (context != null && (context.getPatient() instanceof IPEPatientIndex)) {
                // Concatenating with "" turns the index into text; with index 3 the path becomes
                // "3/TestResults/List".
                postRequestUrl = postRequestUrl.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }
            // The path is appended after the base as encoded segments, giving for example
            // "B_2017/3/TestResults/List".
            uriBuilder.appendEncodedPath(postRequestUrl);
            iws.setUrl(uriBuilder.build().toString());
            iws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is a fixed prefix, then a space, then the user's token of
            // the matching TokenType.
            iws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            iws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            iws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            iws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            // The JSON request format goes with the addParameter calls below, which supply the
            // body fields; the response is parsed as JSON into TestResultsResponse using the same
            // context.
            iws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            iws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultsResponse.class, context));
            // These parameter names are the keys that are sent; the argument loadCachedH2GResult
            // goes out under the key loadCachedH2GData.
            iws.addParameter("nextLabMaps", nextLabs);
            iws.addParameter("showExternal", showExternal);
            // Only the encounter variant sends the CSN and UCI values, and it sends them exactly
            // as given.
            iws.addParameter("NowEncounterCSN", nowEncounterCSN);
            iws.addParameter("NowEncounterUCI", nowEncounterUCI);
            iws.addParameter("loadCachedH2GData", loadCachedH2GResult);
            return iws;
        }

        /**
         * Creates a request for the test list.
         */
        @Override
        public IWebService<TestResultsResponse> createPatientTestResultsService(PatientContext context) {
            // This follows the same steps as the encounter request, but the URL lookup has no
            // encounter step and starts at the patient.
            IWebService<TestResultsResponse> iws = new WebService<>(false);

            // building the url
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlRequest;
            String tempPatientUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    tempPatientUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(tempPatientUrl) && context.getUser() != null) {
                    tempPatientUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The base is used without the "_2017" suffix, unlike in the two list requests.
            urlRequest = StringUtils.isNullOrWhiteSpace(tempPatientUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : tempPatientUrl;
            uriBuilder.encodedPath(urlRequest + "");
            // The trailing slash is kept, giving for example "B/3/testList/".
            String postRequestUrl = "{PatientIndex}/testList/";
            if (context != null && (context.getPatient() instanceof IPEPatientIndex)) {
                postRequestUrl = postRequestUrl.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(postRequestUrl);
            iws.setUrl(uriBuilder.build().toString());
            iws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            iws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            iws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            iws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            iws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            // This uses the Get request format and makes no addParameter calls, so the request
            // carries no parameters.
            iws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            iws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultsResponse.class, context));
            return iws;
        }

        /**
         * Creates a request for the test results list of a patient
         *
         * @param context             The PatientContext
         * @param nextLabs            The next lab maps to request
         * @param showExternal        Whether the fetched labs contain external results or not
         * @param loadCachedH2GResult Whether to load cached H2G results or not
         * @return IWebService
         */
        @Override
        public IWebService<TestResultsResponse> createPatientTestResultsListService(PatientContext context, LabMapFilter[] nextLabs, boolean showExternal, boolean loadCachedH2GResult) {
            // This mirrors createEncounterTestResultsService without the encounter lookup and the
            // Now-encounter CSN and UCI parameters, and it targets the same "_2017"
            // TestResults/List path.
            IWebService<TestResultsResponse> iws = new WebService<>(false);

            // building the url
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlRequest;
            String tempPatientUrl = null;
            // The URL lookup tries the patient and then the user before falling back to the
            // default.
            if (context != null) {
                if (context.getPatient() != null) {
                    tempPatientUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(tempPatientUrl) && context.getUser() != null) {
                    tempPatientUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            urlRequest = StringUtils.isNullOrWhiteSpace(tempPatientUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : tempPatientUrl;
            urlRequest += "_2017";
            uriBuilder.encodedPath(urlRequest);
            String postRequestUrl = "{PatientIndex}/TestResults/List";
            if (context != null && (context.getPatient() instanceof IPEPatientIndex)) {
                postRequestUrl = postRequestUrl.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(postRequestUrl);
            iws.setUrl(uriBuilder.build().toString());
            iws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            iws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            iws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            iws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            iws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            iws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            iws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultsResponse.class, context));
            // These are the same three keys the encounter request sends to the same endpoint path,
            // so the two requests stay consistent.
            iws.addParameter("nextLabMaps", nextLabs);
            iws.addParameter("showExternal", showExternal);
            iws.addParameter("loadCachedH2GData", loadCachedH2GResult);
            return iws;
        }
    }

}
