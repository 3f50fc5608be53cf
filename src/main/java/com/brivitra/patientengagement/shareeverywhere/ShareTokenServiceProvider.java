/*
 * Supplies the ShareTokenService for the share screen, creating the default implementation on the
 * first call and returning the same instance afterwards. The default builds a JSON web service for
 * the share-token resource but does not run it. It takes the base URL from the patient, then the
 * user, then the app-wide UrlProvider, and appends a suffix and the resource path with the patient
 * index filled in. It then sets the user agent, authorization, headers and the AccessorName
 * parameter from the context.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.net.Uri;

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

public class ShareTokenServiceProvider {
    /**
     * A cached instance shared by all callers; null until the first getService call.
     */
    private static ShareTokenService service;
    public static ShareTokenService getService() {
        if (service == null) {
            service = new ShareTokenServiceProvider.DefaultShareTokenService();
        }

        return service;
    }

    private static class DefaultShareTokenService implements ShareTokenService {
        @Override
        public IWebService<ShareTokenResponse> createShareTokenService(PatientContext patientContext, String accessorName) {
            // The {PatientIndex} placeholder is replaced below only when the patient is an
            // IPEPatientIndex; otherwise the placeholder stays in the path literally.
            String resource = "{PatientIndex}/ShareEverywhere/GetShareToken";

            IWebService<ShareTokenResponse> shareTokenResposneServiceForPatientIndex;
            shareTokenResposneServiceForPatientIndex = new WebService<>(false);
            Uri.Builder urlBuilder = new Uri.Builder();

            String webServiceUrl = null;
            // The base URL falls back in order: the patient's Interconnect URL, then the user's
            // when the first is blank, then the app-wide one.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    webServiceUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(webServiceUrl)) {
                    if (patientContext.getUser() != null) {
                        webServiceUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(webServiceUrl)) {
                webServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // the service version suffix is always appended to the base URL
            urlBuilder.encodedPath(webServiceUrl + "_2017");

            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                // For example, a patient index of 42 turns the resource into
                // 42/ShareEverywhere/GetShareToken, appended after the suffixed base path.
                String constructedPath = resource.replace(
                        "{PatientIndex}",
                        ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
                urlBuilder.appendEncodedPath(constructedPath);
            } else {
                urlBuilder.appendEncodedPath(resource);
            }
            shareTokenResposneServiceForPatientIndex.setUrl(urlBuilder.build().toString());
            shareTokenResposneServiceForPatientIndex.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is the user's token, preceded by a fixed scheme word.
            shareTokenResposneServiceForPatientIndex.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));

            // setup headers
            shareTokenResposneServiceForPatientIndex.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            shareTokenResposneServiceForPatientIndex.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            shareTokenResposneServiceForPatientIndex.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());

            // setup http request
            shareTokenResposneServiceForPatientIndex.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // JSON responses are parsed into ShareTokenResponse, from which the share screen reads
            // the token and expiration.
            shareTokenResposneServiceForPatientIndex.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ShareTokenResponse.class, patientContext));
            // The accessor name is sent as a request parameter exactly as it was typed in the
            // alert.
            shareTokenResposneServiceForPatientIndex.addParameter("AccessorName", accessorName);
            // Returned without being started; the caller attaches the complete and error listeners
            // and then calls run.
            return shareTokenResposneServiceForPatientIndex;
        }
    }
}
