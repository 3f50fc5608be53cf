/*
 * Builds, without sending, configured IWebService objects for the four explore-more audit calls:
 * an action or a view audit, addressed from a patient context or a user context. Every method
 * follows the same order: resolve a base URL, append a _2019 suffix and an endpoint with the
 * patient index filled in, then set the user agent, token authorization, locale, device and
 * website headers, and the JSON request and response processors. Each method finally adds the
 * request body under the parameter name Request, and getInstance lazily creates one shared
 * implementation.
 */
package com.brivitra.patientengagement.homepage.itemfeed.dto.exploremore;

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
import com.brivitra.patientengagement.homepage.itemfeed.dto.ActionAuditRequest;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EmptyModelOne;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EmptyModelTwo;
import com.brivitra.patientengagement.homepage.itemfeed.dto.EncryptedCctIdsRequest;

public class ExploreMoreWebServiceProvider {

    /**
     * Holds no state, so one instance can serve every caller; the patient and user variants differ
     * only in where the base URL and patient index come from.
     */
    private static class DefaultExploreMoreWebServices implements ExploreMoreWebServices {
        /**
         * The base URL falls back from the patient's web service URL to the user's, then to the
         * app-wide UrlProvider, taking the first one that is not null or whitespace.
         */
        @Override
        public IWebService<EmptyModelOne> auditActionForPatient(PatientContext patientContext, ActionAuditRequest request) {
            IWebService<EmptyModelOne> webService = new WebService<EmptyModelOne>(true);
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl;
            // A null context or null patient leaves baseUrl null here, which the later checks
            // treat the same as a blank URL.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                } else {
                    baseUrl = null;
                }

                // The user's URL is consulted only when the patient supplied none.
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            } else {
                baseUrl = null;
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is joined to the base path itself, so base B becomes B_2019, and
            // appendEncodedPath then adds the endpoint as a further segment.
            urlBuilder.encodedPath(baseUrl + "_2019");
            String endpoint;
            // Only patients implementing IPEPatientIndex supply an index; for index 7 the endpoint
            // becomes homepage/7/AuditExploreMoreAction.
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                endpoint = "homepage/{PatientIndex}/AuditExploreMoreAction".replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            } else {
                // Without an index, the literal {PatientIndex} placeholder stays in the path,
                // whereas the user variants substitute -1.
                endpoint = "homepage/{PatientIndex}/AuditExploreMoreAction";
            }
            urlBuilder.appendEncodedPath(endpoint);

            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // These header calls read the user and organization straight from the context, so they
            // need a non-null context with a user and an organization.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            // Both processors use JSON, and the response processor is given EmptyModelOne as its
            // target type along with the context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    EmptyModelOne.class, patientContext));
            // The audit payload travels as the single parameter named Request.
            webService.addParameter("Request", request);
            return webService;
        }

        /**
         * Mirrors auditActionForPatient with the same URL fallback and headers, but it targets
         * AuditExploreMoreView, expects EmptyModelTwo and sends the encrypted ID request.
         */
        @Override
        public IWebService<EmptyModelTwo> auditViewForPatient(PatientContext patientContext, EncryptedCctIdsRequest encryptedLppIds) {
            IWebService<EmptyModelTwo> webService = new WebService<EmptyModelTwo>(true);
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                } else {
                    baseUrl = null;
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            } else {
                baseUrl = null;
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlBuilder.encodedPath(baseUrl + "_2019");
            String endpoint;
            // Index 7 gives homepage/7/AuditExploreMoreView; without an index the placeholder
            // stays in the path.
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                endpoint = "homepage/{PatientIndex}/AuditExploreMoreView".replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            } else {
                endpoint = "homepage/{PatientIndex}/AuditExploreMoreView";
            }
            urlBuilder.appendEncodedPath(endpoint);

            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    EmptyModelTwo.class, patientContext));
            webService.addParameter("Request", encryptedLppIds);
            return webService;
        }

        /**
         * User variant that ignores any patient URL, so the base comes from the user's URL or else
         * the app-wide UrlProvider.
         */
        @Override
        public IWebService<EmptyModelOne> auditActionForUser(UserContext userContext, ActionAuditRequest request){
            IWebService<EmptyModelOne> webService = new WebService<EmptyModelOne>(true);
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            // Because baseUrl has just been set to null, the outcome depends only on the context
            // and its user being non-null.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(baseUrl) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlBuilder.encodedPath(baseUrl + "_2019");
            String endpoint = "homepage/{PatientIndex}/AuditExploreMoreAction";
            // A UserContext that is actually a PatientContext whose patient implements
            // IPEPatientIndex gets its real index, so 7 gives homepage/7/AuditExploreMoreAction.
            if(userContext != null && userContext instanceof PatientContext && ((PatientContext) userContext).getPatient() instanceof IPEPatientIndex) {
                endpoint = endpoint.replace("{PatientIndex}", ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex() + "");
            }
            // Any placeholder still present falls back to -1, so a plain user context yields
            // homepage/-1/AuditExploreMoreAction; an endpoint that was already substituted is
            // unchanged.
            urlBuilder.appendEncodedPath(endpoint.replace("{PatientIndex}", "-1"));

            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Needs a non-null context, user and organization, because the header calls
            // dereference them.
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the user context in place of a patient context.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    EmptyModelOne.class, userContext));
            webService.addParameter("Request", request);
            return webService;
        }

        /**
         * Same as auditActionForUser, but for the view endpoint, EmptyModelTwo responses and the
         * encrypted ID request.
         */
        @Override
        public IWebService<EmptyModelTwo> auditViewForUser(UserContext userContext, EncryptedCctIdsRequest encryptedLppIds) {
            IWebService<EmptyModelTwo> webService = new WebService<EmptyModelTwo>(true);
            Uri.Builder urlBuilder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(baseUrl) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlBuilder.encodedPath(baseUrl + "_2019");
            String endpoint = "homepage/{PatientIndex}/AuditExploreMoreView";
            if(userContext != null && userContext instanceof PatientContext && ((PatientContext) userContext).getPatient() instanceof IPEPatientIndex) {
                endpoint = endpoint.replace("{PatientIndex}", ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex() + "");
            }
            // A user context without a patient index yields homepage/-1/AuditExploreMoreView.
            urlBuilder.appendEncodedPath(endpoint.replace("{PatientIndex}", "-1"));

            webService.setUrl(urlBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    EmptyModelTwo.class, userContext));
            webService.addParameter("Request", encryptedLppIds);
            return webService;
        }
    }

    // Singleton implementation
    private static ExploreMoreWebServices instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static ExploreMoreWebServices getInstance() {
        if (instance == null) {
            instance = new DefaultExploreMoreWebServices();
        }
        return instance;
    }
}
