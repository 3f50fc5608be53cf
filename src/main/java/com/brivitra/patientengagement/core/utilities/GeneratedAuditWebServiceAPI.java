/*
 * Builds the web service request that uploads a batch of audit log entries. getApi lazily creates
 * one shared implementation. logE1MAudits takes the interconnect base URL from the signed-in user,
 * falling back to UrlProvider, and adds a fixed suffix and the logSecureAudit path. It then sets
 * the user agent, token authorization, locale, device and website headers, JSON request and
 * response processors, and the Logs parameter.
 */
package com.brivitra.patientengagement.core.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

public class GeneratedAuditWebServiceAPI {
    public static IAuditWebServiceAPI getApi() {
        // Created on the first call and returned for every call after that.
        if (_instance == null) {
            _instance = new AuditWebServiceAPIImpl();
        }
        return _instance;
    }

    private static IAuditWebServiceAPI _instance;

    private static class AuditWebServiceAPIImpl implements IAuditWebServiceAPI {

        @Override
        public IWebService<IAuditWebServiceAPI.E1MLogServiceResponse> logE1MAudits(UserContext userContext, List<AuditUtil.E1MAuditLogEntry> logs){
            IWebService<IAuditWebServiceAPI.E1MLogServiceResponse> service = new WebService<IAuditWebServiceAPI.E1MLogServiceResponse>(true);

            Uri.Builder url = new Uri.Builder();

            // Starts null so the user's own URL is tried before the app-wide one.
            String microServiceBaseUrl = null;

            if (userContext != null) {
                if (StringUtils.isNullOrWhiteSpace(microServiceBaseUrl) && userContext.getUser() != null) {
                    microServiceBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(microServiceBaseUrl)) {
                // Used when there is no user context, no user, or the user has no interconnect
                // URL.
                microServiceBaseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is glued onto the last path segment, and appendEncodedPath adds the
            // slash. Example: a base path "/api" becomes "/api_2019/Utility/logSecureAudit".
            url.encodedPath(microServiceBaseUrl+"_2019");

            url.appendEncodedPath("Utility/logSecureAudit");

            service.setUrl(url.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // From here on, userContext, its user and its organization are dereferenced without
            // checks, so callers must pass a context with both set. The header value is a fixed
            // scheme word, a space and the user's token.
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));


            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());


            // The request body is JSON, with the list of entries sent under the "Logs" key.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            // The response is parsed as JSON into E1MLogServiceResponse, and the user context is
            // given to the response processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, IAuditWebServiceAPI.E1MLogServiceResponse.class, userContext));
            service.addParameter("Logs", logs);
            return service;
        }
    }
}
