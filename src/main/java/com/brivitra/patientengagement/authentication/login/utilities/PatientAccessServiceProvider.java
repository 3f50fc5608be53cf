/*
 * Builds one shared factory on first use; its default implementation creates a GET web service
 * that fetches the patient access list. The base URL is the user's Interconnect URL when it is
 * non-blank, otherwise the UrlProvider default, and "patientAccesses" is added to it. The
 * authorization and headers come from the user and organization in the UserContext, and the JSON
 * reply is parsed into a PatientAccessList. The service is only built here, never run.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.PatientAccessList;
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

public class PatientAccessServiceProvider {

    private static PatientAccessServiceFactory instance;

    /**
     * Return the PatientAccessServiceFactory used by the library
     * @return The PatientAccessServiceFactory used by the library
     */
    public static PatientAccessServiceFactory getInstance() {
        // Creates the factory lazily on the first call and reuses it on later calls; nothing here
        // guards against two threads creating it at once.
        if (instance == null) {
            instance = new DefaultPatientAccessServiceFactory();
        }

        return instance;
    }

    private static class DefaultPatientAccessServiceFactory implements PatientAccessServiceFactory {
        @Override
        public IWebService<PatientAccessList> createPatientAccessService(UserContext userContext) {

            IWebService<PatientAccessList> impl = new WebService<>(false);

            Uri.Builder url = new Uri.Builder();

            String baseUrl = null;
            // Prefer the user's Interconnect URL, falling back to the default one
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // A null or blank base falls back to the provider's Interconnect URL, so a path is
            // always set before the segment is appended.
            baseUrl = (!StringUtils.isNullOrWhiteSpace(baseUrl)) ? baseUrl : UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            url.encodedPath(baseUrl + "");


            url.appendEncodedPath("patientAccesses");

            impl.setUrl(url.build().toString());
            impl.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The lines from here on dereference userContext, its user and its organization
            // without null checks, so all of them must be present.
            impl.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            impl.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            impl.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            impl.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            impl.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));

            impl.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PatientAccessList.class, userContext));

            return impl;
        }
    }
}
