package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.res.Resources;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.AuthenticationTokenRequest;
import com.brivitra.patientengagement.authentication.login.models.LoginRequest;
import com.brivitra.patientengagement.authentication.login.models.PasswordRequest;
import com.brivitra.patientengagement.authentication.login.models.TokenRequest;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;

/**
 * A singleton responsible for generating the web service for authentications
 */

public class AuthenticationWebService {

    private static AuthenticationWebService instance;

    AuthenticationWebService() {}

    /**
     * @return An instance of this class.
     */
    public static AuthenticationWebService getInstance() {
        if (instance == null) {
            instance = new AuthenticationWebService();
        }
        return instance;
    }

    /**
     * constructs a web service to run an {@link AuthenticateResponse} post request
     *
     * @param postUrl the url to post to
     * @param request the object to post in JSON format
     * @param hostName the website name sent in the X-Epic-WebsiteName header
     * @param completeListener the listener on a complete
     * @param errorListener the listener on an error
     * @param followedRedirect true if we've already followed
     * @return the web service to execute
     */
    private WebService<AuthenticateResponse> createAuthenticateService(String postUrl, final LoginRequest request, final String hostName, final OnWebServiceCompleteListener<AuthenticateResponse> completeListener, final OnWebServiceErrorListener errorListener, final boolean followedRedirect){
        WebService<AuthenticateResponse> authenticateWebService = new WebService<>(true);
        authenticateWebService.setUrl(postUrl);
        // The login payload's parameters are copied into this service now, so the same request
        // object can seed the redirected service.
        request.addParameters(authenticateWebService);
        authenticateWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        authenticateWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        authenticateWebService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,AuthenticateResponse.class));
        authenticateWebService.addHeader("X-Epic-Locale",
                ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).getLanguageString());
        authenticateWebService.addHeader("X-Epic-WebsiteName", hostName);
        authenticateWebService.setCompleteListener(new OnWebServiceCompleteListener<AuthenticateResponse>() {
            @Override
            public void onWebServiceComplete(AuthenticateResponse data) {
                // A RedirectToHome reply is retried once at the returned home URL;
                // followedRedirect stops a second hop and hands that reply to the caller.
                if(data.getStatus() == AuthenticateResponse.LoginStatus.RedirectToHome && !followedRedirect){
                    // The redirected service reports to the caller's listeners.
                    createAuthenticateService(data.getHomeUrl(), request, hostName, completeListener, errorListener, true).run();
                } else {
                    completeListener.onWebServiceComplete(data);
                }
            }
        }).setErrorListener(errorListener);
        return authenticateWebService;
    }
    /**
     * post the credentials to the Authenticate endpoint matching the auth type
     * @param authenticationRequest current username, auth value, and phonebook entry
     * @param completeListener the listener on a complete
     * @param errorListener in case there is an error
     * @return the web service to execute
     */

    public WebService<AuthenticateResponse> authenticate(IAuthenticationComponentAPI.LoginRequest authenticationRequest, final OnWebServiceCompleteListener<AuthenticateResponse> completeListener, OnWebServiceErrorListener errorListener){

        String postUrl = null;

        String baseUrl = authenticationRequest.getPhonebookEntry().getUrl();

        LoginRequest request = null;

        String hostName = authenticationRequest.getPhonebookEntry().getWebsiteName();

        // The system resources report the full display size, not the size of any app window.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        IApplicationComponentAPI applicationApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        String appId = applicationApi.getApplicationId();
        String deviceId = applicationApi.getDeviceId();

        // Any other auth type leaves postUrl and request null, and createAuthenticateService then
        // throws on request.addParameters.
        switch (authenticationRequest.getAuthType()) {
            case PASSWORD:
                postUrl = baseUrl + "/authenticate";
                request = new PasswordRequest(authenticationRequest.getUsername(), authenticationRequest.getAuthValue(), deviceId, appId, hostName, screenWidth, screenHeight, authenticationRequest.isAuthValueEncrypted());
                break;
            case DEVICE_TOKEN:
                // No slash is added before the suffix, so baseUrl must end where the "_2015"
                // variant of the path attaches, e.g. ".../api" becomes
                // ".../api_2015/auth/device/authenticate".
                postUrl = baseUrl + "_2015/auth/device/authenticate";
                request = new AuthenticationTokenRequest(authenticationRequest.getUsername(), authenticationRequest.getAuthValue(), deviceId, appId, hostName, screenWidth, screenHeight, authenticationRequest.isAuthValueEncrypted());
                break;
            case TOKEN:
                postUrl = baseUrl + "_2016/token/authenticate";
                request = new TokenRequest(authenticationRequest.getUsername(), authenticationRequest.getAuthValue(), deviceId, appId, hostName, screenWidth, screenHeight, authenticationRequest.isAuthValueEncrypted());
                break;
        }
        return createAuthenticateService(postUrl, request, authenticationRequest.getPhonebookEntry().getWebsiteName(), completeListener, errorListener, false);
    }
}
