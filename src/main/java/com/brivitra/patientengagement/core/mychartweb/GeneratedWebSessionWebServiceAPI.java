/*
 * Builds, without sending, the web service calls that fetch a login token or a redirect URL, for
 * either a patient context or a user context. Each of the four methods resolves a base URL,
 * appends a version suffix and an endpoint path, then sets the user agent, a token-based
 * Authorization header, locale, device and website-name headers, JSON request and response
 * processors, and the named parameters. The methods share no state; they only configure and return
 * the IWebService. getApi hands out one lazily created implementation.
 */
package com.brivitra.patientengagement.core.mychartweb;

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

import java.util.List;

/**
 * Class for routing to properly versioned MyChart web services.
 */
public class GeneratedWebSessionWebServiceAPI {
    /**
     * Stateless implementation behind getApi. The patient and user methods differ in where the
     * base URL comes from, which context supplies headers and parsing, and the endpoint path.
     */
    private static class WebSessionWebServiceAPIImpl implements IWebSessionWebServiceAPI {
        /**
         * Patient variant of the login-token call. The websiteName argument is sent as the
         * WebsiteName parameter, separate from the website-name header taken from the
         * organization.
         */
        public IWebService<GetLoginTokenResponse> getLoginTokenForPatient(PatientContext patientContext,final String mode,final List<Parameter> parameters,final String access,final String websiteName,final boolean isExternal,final String orgId){
                    IWebService<GetLoginTokenResponse> tempCall = new WebService<GetLoginTokenResponse>(false);
                    Uri.Builder uriBuilder = new Uri.Builder();
                    //Handle base url
                    String baseUrl = null;
                    // Base URL precedence is the patient's Interconnect URL, then the user's, then
                    // the app-wide one. A null or whitespace value at each step falls through to
                    // the next.
                    if(patientContext != null){
                        if(patientContext.getPatient()!= null) {
                            baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                        }
                        if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                            if(patientContext.getUser()!= null){
                                baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                            }
                        }
                    }
                    // If the context is null or all its URLs are blank, the app-wide Interconnect
                    // URL from UrlProvider is used.
                    if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                        baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
                    }
                    // The version suffix is joined to the base string with no separator, so a base
                    // of base/api becomes base/api_2015. appendEncodedPath then adds the endpoint
                    // after a slash.
                    uriBuilder.encodedPath(baseUrl + "_2015");
                    // When the patient implements IPEPatientIndex, its index replaces the
                    // {PatientIndex} segment, so index 3 yields
                    // base/api_2015/3/GetMyChartLoginToken.
                    uriBuilder.appendEncodedPath((patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex)?"{PatientIndex}/GetMyChartLoginToken".replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + ""):"{PatientIndex}/GetMyChartLoginToken");
                    //End building url
                    tempCall.setUrl(uriBuilder.build().toString());
                    // The user agent comes from the shared UserAgentProvider, not from the
                    // context.
                    tempCall.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
                    // Callers must pass a context whose user and organization are set, because
                    // these lines read them without checks, unlike the URL lookup above.
                    tempCall.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
                    tempCall.addHeader("X-Epic-Locale",patientContext.getUser().getLocaleString());
                    tempCall.addHeader("X-Epic-DeviceID",patientContext.getUser().getDeviceID());
                    tempCall.addHeader("X-Epic-WebsiteName",patientContext.getOrganization().getWebsiteName());
                    // The response processor is given the context and parses into
                    // GetLoginTokenResponse.
                    tempCall.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
                    tempCall.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, patientContext));
                    // Each argument is added under its own parameter name; isExternal goes in as a
                    // boolean.
                    tempCall.addParameter("Mode",mode);
                    tempCall.addParameter("Parameters",parameters);
                    tempCall.addParameter("Access",access);
                    tempCall.addParameter("WebsiteName",websiteName);
                    tempCall.addParameter("IsExternal",isExternal);
                    tempCall.addParameter("OrgID",orgId);
                    return tempCall;
                }
        /**
         * User-context variant of the token call. It targets the _2018 GetMyChartLoginTokenForNpp
         * endpoint, with no patient index in the path.
         */
        public IWebService<GetLoginTokenResponse> getLoginTokenForNPP(UserContext userContext,final String mode,final List<Parameter> parameters,final String access,final String websiteName,final boolean isExternal,final String orgId){
                    IWebService<GetLoginTokenResponse> tempCall = new WebService<GetLoginTokenResponse>(false);
                    Uri.Builder uriBuilder = new Uri.Builder();
                    //Handle base url
                    String baseUrl = null;
                    // Only the user's Interconnect URL is tried before falling back to
                    // UrlProvider.
                    if(userContext != null){
                        if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                            if(userContext.getUser()!= null){
                                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                            }
                        }
                    }
                    if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                        baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
                    }
                    // For example, base/api becomes base/api_2018/GetMyChartLoginTokenForNpp.
                    uriBuilder.encodedPath(baseUrl + "_2018");
                    uriBuilder.appendEncodedPath("GetMyChartLoginTokenForNpp");
                    //End building url
                    tempCall.setUrl(uriBuilder.build().toString());
                    tempCall.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
                    tempCall.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
                    tempCall.addHeader("X-Epic-Locale",userContext.getUser().getLocaleString());
                    tempCall.addHeader("X-Epic-DeviceID",userContext.getUser().getDeviceID());
                    tempCall.addHeader("X-Epic-WebsiteName",userContext.getOrganization().getWebsiteName());
                    tempCall.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
                    // This parses into the same GetLoginTokenResponse type as the patient call,
                    // but with the UserContext.
                    tempCall.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, userContext));
                    tempCall.addParameter("Mode",mode);
                    tempCall.addParameter("Parameters",parameters);
                    tempCall.addParameter("Access",access);
                    tempCall.addParameter("WebsiteName",websiteName);
                    tempCall.addParameter("IsExternal",isExternal);
                    tempCall.addParameter("OrgID",orgId);
                    return tempCall;
                }
        /**
         * Patient variant of the redirect-URL request. It uses the same base URL precedence as the
         * token call but the _2018 GetMyChartUrl endpoint. It sends Mode, WebsiteName, Access and
         * Parameters, with no IsExternal or OrgID.
         */
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(PatientContext patientContext,final String mode,final String websiteName,final String access,final List<Parameter> parameters){
                    IWebService<GetMyChartUrlResponse> tempCall = new WebService<GetMyChartUrlResponse>(false);
                    Uri.Builder uriBuilder = new Uri.Builder();
                    //Handle base url
                    String baseUrl = null;
                    if(patientContext != null){
                        if(patientContext.getPatient()!= null) {
                            baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                        }
                        if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                            if(patientContext.getUser()!= null){
                                baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                            }
                        }
                    }
                    if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                        baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
                    }
                    uriBuilder.encodedPath(baseUrl + "_2018");
                    uriBuilder.appendEncodedPath("GetMyChartUrl");
                    //End building url
                    tempCall.setUrl(uriBuilder.build().toString());
                    tempCall.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
                    tempCall.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
                    tempCall.addHeader("X-Epic-Locale",patientContext.getUser().getLocaleString());
                    tempCall.addHeader("X-Epic-DeviceID",patientContext.getUser().getDeviceID());
                    tempCall.addHeader("X-Epic-WebsiteName",patientContext.getOrganization().getWebsiteName());
                    tempCall.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
                    tempCall.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, patientContext));
                    tempCall.addParameter("Mode",mode);
                    tempCall.addParameter("WebsiteName",websiteName);
                    tempCall.addParameter("Access",access);
                    tempCall.addParameter("Parameters",parameters);
                    return tempCall;
                }
        /**
         * User-context variant of GetMyChartUrl. It takes the base URL only from the user and
         * passes the UserContext to the response processor.
         */
        public IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(UserContext userContext,final String mode,final String websiteName,final String access,final List<Parameter> parameters){
                    IWebService<GetMyChartUrlResponse> tempCall = new WebService<GetMyChartUrlResponse>(false);
                    Uri.Builder uriBuilder = new Uri.Builder();
                    //Handle base url
                    String baseUrl = null;
                    if(userContext != null){
                        if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                            if(userContext.getUser()!= null){
                                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                            }
                        }
                    }
                    if(StringUtils.isNullOrWhiteSpace(baseUrl)){
                        baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
                    }
                    uriBuilder.encodedPath(baseUrl + "_2018");
                    uriBuilder.appendEncodedPath("GetMyChartUrl");
                    //End building url
                    tempCall.setUrl(uriBuilder.build().toString());
                    tempCall.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
                    tempCall.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
                    tempCall.addHeader("X-Epic-Locale",userContext.getUser().getLocaleString());
                    tempCall.addHeader("X-Epic-DeviceID",userContext.getUser().getDeviceID());
                    tempCall.addHeader("X-Epic-WebsiteName",userContext.getOrganization().getWebsiteName());
                    tempCall.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
                    tempCall.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, userContext));
                    tempCall.addParameter("Mode",mode);
                    tempCall.addParameter("WebsiteName",websiteName);
                    tempCall.addParameter("Access",access);
                    tempCall.addParameter("Parameters",parameters);
                    return tempCall;
                }
    }

    /**
     * Shared implementation, created on the first getApi call and reused afterwards.
     */
    private static IWebSessionWebServiceAPI _instance;

    /**
     * Gets the instance of the API.
     * @return an IWebSessionWebServiceAPI instance that can be used to perform API calls.
     */
    public static IWebSessionWebServiceAPI getApi(){
        if (_instance == null) {
            _instance = new WebSessionWebServiceAPIImpl();
        }
        return _instance;
    }}
