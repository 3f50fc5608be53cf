/*
 * Builds the web service request that fetches a provider's photo stored as a blob on the server.
 * getApi lazily creates one shared implementation. getProviderBlobPhoto resolves the base URL from
 * the patient, then the user, then the app-wide UrlProvider, and appends a path that includes the
 * patient index. It then sets authorization and headers from the user and organization, and adds
 * the provider parameters under a JSON request processor. The returned service is only configured
 * here; sending it is left to the caller.
 */
package com.brivitra.patientengagement.core.images;

import android.net.Uri;

import androidx.annotation.Nullable;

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
 */
public class GeneratedBlobImageWebServiceAPI {
    /**
     * Created on the first getApi call and reused after that.
     */
    private static IBlobImageWebServiceAPI _instance;

    private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {
        @Override
        public IWebService<ProviderBlobPhotoResponse> getProviderBlobPhoto(PatientContext patientContext, String providerID, @Nullable String organizationID, boolean isExternalValue, boolean isProviderIdEncrypted) {
            IWebService<ProviderBlobPhotoResponse> webService = new WebService<ProviderBlobPhotoResponse>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlString = null;
            // The base URL falls back in order: the patient's Interconnect URL, then the user's
            // when the patient has none or it is blank, then the app-wide default.
            if (patientContext.getPatient() != null) {
                urlString = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlString) && patientContext.getUser() != null) {
                urlString = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The "_2019" suffix is appended directly to the base path, before the path segments
            // added below.
            uriBuilder.encodedPath(urlString + "_2019");
            // Patients that don't implement IPEPatientIndex get -1. For example, index 2 gives the
            // segment "2/Provider/GetProviderPhoto", and a non-indexed patient gives
            // "-1/Provider/GetProviderPhoto".
            int patientIndex = patientContext.getPatient() instanceof IPEPatientIndex ? ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() : -1;
            uriBuilder.appendEncodedPath(patientIndex + "/Provider/GetProviderPhoto");

            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The token is read from the user, so patientContext must carry a user here even when
            // the URL came from the patient.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            // The locale and device ID headers come from the user, and the website name header
            // from patientContext's organization.
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Responses are parsed as JSON into ProviderBlobPhotoResponse, and the patient context
            // is passed to the processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class, patientContext));
            webService.addParameter("ProviderID", providerID);
            // organizationID may be null; it is added exactly as given.
            webService.addParameter("OrganizationID", organizationID);
            webService.addParameter("IsExternal", isExternalValue);
            webService.addParameter("IsProviderIdEncrypted", isProviderIdEncrypted);
            return webService;
        }
    }

    /**
     * Package-private, so only classes in the images package can get the shared instance.
     */
    static IBlobImageWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new BlobImageWebServiceAPIImpl();
        }
        return _instance;
    }
}
