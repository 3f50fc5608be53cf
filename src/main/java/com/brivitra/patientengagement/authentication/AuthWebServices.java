/*
 * Builds one configured request object for each two-factor authentication and
 * restricted-access-token call declared in AuthWebService. Every method follows the same order:
 * choose a URL prefix from the user or the app-wide UrlProvider, then append a fixed suffix and
 * endpoint path. It then sets the user agent, authorization and three identity headers from the
 * UserContext, attaches the JSON request and response processors, and adds named parameters last.
 * Nothing is sent here; each call creates a fresh WebService for the caller to run. The only state
 * this class holds is the lazily created implementation returned by getInstance.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.models.DeviceInfo;
import com.brivitra.patientengagement.authentication.models.SendCodeResponse;
import com.brivitra.patientengagement.authentication.models.SuccessResponse;
import com.brivitra.patientengagement.authentication.models.TokenResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorErrorResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.TwoFactorOptInResponse;
import com.brivitra.patientengagement.authentication.models.ValidateCodeResponse;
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
 * Callers reach the implementation only through getInstance, because the implementing class is
 * private.
 */
public class AuthWebServices {
    /**
     * Null until the first getInstance call and assigned nowhere else in this class, so once set
     * it always holds a DefaultAuthWebServices.
     */
    private static AuthWebService instance;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call.
     */
    public static AuthWebService getInstance() {
        if (instance == null) {
            instance = new DefaultAuthWebServices();
        }
        return instance;
    }


    /**
     * Holds no fields, so each method builds its request only from its arguments and shared
     * providers, and calls do not affect one another.
     */
    private static class DefaultAuthWebServices implements AuthWebService {

        @Override
        public IWebService<TwoFactorOptInResponse> updateOptInStatus(UserContext userContext) {
            // Each call makes a new request object, and every method here passes the same false to
            // the constructor.
            WebService<TwoFactorOptInResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            // The per-user URL is read only when both the context and its user are non-null.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // Falls back to the app-wide URL when there is no context or user, or when the user's
            // URL is null or only whitespace.
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is joined to the prefix with no separator, while appendEncodedPath
            // inserts a slash because the path does not end in one. For example, prefix P yields
            // P_2019/TwoFactorAuthentication/UpdateOptInStatus. encodedPath takes the text as
            // already encoded, so the prefix is used without escaping.
            uriBuilder.encodedPath(urlPrefix + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/UpdateOptInStatus");
            // The builder has no scheme or authority set, so the resulting string is just the
            // assembled path and the whole address comes from the prefix.
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // These header steps dereference userContext, its user and its organization without
            // checks, so callers must supply all three even though the URL step tolerates a null
            // context. The authorization value is the user's token for the TokenType constant,
            // placed after a fixed scheme word and a space.
            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            // Adds three identity headers: the user's locale string, the user's device ID and the
            // organization's website name. Every method in this class sends the same three.
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as JSON into the given model class, and the context is passed
            // along to the response processor.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorOptInResponse.class, userContext));

            return webService;
        }

        @Override
        public IWebService<TokenResponse> getRestrictedAccessToken(UserContext userContext, String deviceName, int tokenType, String appId) {
            WebService<TokenResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2020");
            uriBuilder.appendEncodedPath("auth/getRestrictedAccessToken");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TokenResponse.class, userContext));

            // Parameters are added after the processors, under names that differ from the Java
            // names only in capitalization.
            webService.addParameter("DeviceName", deviceName);
            webService.addParameter("TokenType", tokenType);
            webService.addParameter("AppId", appId);

            return webService;
        }

        @Override
        public IWebService<TwoFactorErrorResponse> verifyContactInfo(UserContext userContext, String email, String phone, String password, boolean isForEnrollment) {
            WebService<TwoFactorErrorResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/VerifyContactInfo");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorErrorResponse.class, userContext));

            // None of the four values is checked, trimmed or dropped when null before being added,
            // so whatever the caller passes is handed to the request processor as-is.
            webService.addParameter("Email", email);
            webService.addParameter("Phone", phone);
            webService.addParameter("Password", password);
            webService.addParameter("IsForEnrollment", isForEnrollment);

            return webService;
        }

        @Override
        public IWebService<SendCodeResponse> sendCode(UserContext userContext, String destination, String appID, boolean isResend) {
            WebService<SendCodeResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/SendCode");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SendCodeResponse.class, userContext));

            webService.addParameter("Destination", destination);
            webService.addParameter("AppID", appID);
            // The Java name isResend is sent under the different name ResendCode.
            webService.addParameter("ResendCode", isResend);

            return webService;
        }

        @Override
        public IWebService<SuccessResponse> removeRestrictedAccessTokens(UserContext userContext, String deviceId, List<String> tokens, int tokenType) {
            WebService<SuccessResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2020");
            // {PatientIndex} is a literal placeholder in this template and is filled in by one of
            // the two replacements that follow.
            String endpoint = "{PatientIndex}/auth/removeRestrictedAccessTokens";
            // A real index is used only when the context is a PatientContext whose patient
            // implements IPEPatientIndex. For example, index 3 gives the path
            // P_2020/3/auth/removeRestrictedAccessTokens. Once this replacement runs, the later -1
            // replacement finds no placeholder and changes nothing.
            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    // Concatenating with an empty string turns the index into its decimal text
                    // before it goes into the path.
                    endpoint = endpoint.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
                }
            }
            // Without a patient index the placeholder becomes -1
            uriBuilder.appendEncodedPath(endpoint.replace("{PatientIndex}", "-1"));
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SuccessResponse.class, userContext));

            webService.addParameter("DeviceId", deviceId);
            // The whole token list is added as a single parameter, not one parameter per token.
            webService.addParameter("Tokens", tokens);
            webService.addParameter("TokenType", tokenType);

            return webService;
        }

        @Override
        public IWebService<ValidateCodeResponse> validateCode(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo) {
            WebService<ValidateCodeResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2015");
            uriBuilder.appendEncodedPath("auth/twofactor/validatecode");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ValidateCodeResponse.class, userContext));

            webService.addParameter("Code", code);
            webService.addParameter("TrustThisDevice", trustThisDevice);
            // The DeviceInfo object is added whole under the name Device, so turning it into JSON
            // is left to the request processor.
            webService.addParameter("Device", deviceInfo);

            return webService;
        }

        @Override
        public IWebService<ValidateCodeResponse> validateCode(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo, boolean isForReauthentication) {
            WebService<ValidateCodeResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/ValidateCode");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ValidateCodeResponse.class, userContext));

            webService.addParameter("Code", code);
            webService.addParameter("TrustThisDevice", trustThisDevice);
            webService.addParameter("Device", deviceInfo);
            webService.addParameter("IsForReauthentication", isForReauthentication);

            return webService;
        }

        @Override
        public IWebService<TwoFactorInformation> getTwoFactorInfo(UserContext userContext, boolean reloadDuringWorkflow) {
            WebService<TwoFactorInformation> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2019");
            uriBuilder.appendEncodedPath("TwoFactorAuthentication/GetInfo");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorInformation.class, userContext));

            webService.addParameter("ReloadDuringWorkflow", reloadDuringWorkflow);

            return webService;
        }

        @Override
        public IWebService<SendCodeResponse> sendCodeWithDeviceId(UserContext userContext, String destination, String appID, String deviceID, boolean isResend) {
            WebService<SendCodeResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String urlPrefix = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(urlPrefix) && userContext.getUser() != null) {
                urlPrefix = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isNullOrWhiteSpace(urlPrefix)) {
                urlPrefix = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(urlPrefix + "_2015");
            uriBuilder.appendEncodedPath("auth/twofactor/sendcode");
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SendCodeResponse.class, userContext));

            webService.addParameter("Destination", destination);
            webService.addParameter("AppID", appID);
            // This DeviceID comes from the argument and can differ from the device-ID header,
            // which always comes from the context's user.
            webService.addParameter("DeviceID", deviceID);
            webService.addParameter("ResendCode", isResend);

            return webService;
        }
    }
}
