/*
 * Declares the two-factor authentication and restricted-access-token requests a caller can get,
 * each returned as an IWebService typed by its response model. Each is built from the caller's
 * UserContext plus request-specific values. AuthWebServices.getInstance supplies the
 * implementation in this document, which only builds each request and leaves sending it to the
 * caller.
 */
package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.authentication.models.DeviceInfo;
import com.brivitra.patientengagement.authentication.models.SendCodeResponse;
import com.brivitra.patientengagement.authentication.models.SuccessResponse;
import com.brivitra.patientengagement.authentication.models.TokenResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorErrorResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.TwoFactorOptInResponse;
import com.brivitra.patientengagement.authentication.models.ValidateCodeResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public interface AuthWebService {

    IWebService<TwoFactorOptInResponse> updateOptInStatus(UserContext userContext);

    IWebService<TokenResponse> getRestrictedAccessToken(UserContext userContext, String deviceName, int tokenType,
                                                        String appId);

    IWebService<TwoFactorErrorResponse> verifyContactInfo(UserContext userContext, String email, String phone, String password,
                                                          boolean isForEnrollment);

    /**
     * In the implementation, isResend goes out under the parameter name ResendCode, and the
     * request targets the newer of the two send-code endpoints.
     */
    IWebService<SendCodeResponse> sendCode(UserContext userContext, String destination, String appID, boolean isResend);

    /**
     * The URL's patient index comes from userContext, not from an argument, and tokenType is sent
     * as a plain int.
     */
    IWebService<SuccessResponse> removeRestrictedAccessTokens(UserContext userContext, String deviceId, List<String> tokens, int tokenType);

    /**
     * The implementation aims this overload at a different, older endpoint than the five-argument
     * one, and it sends no reauthentication flag.
     */
    IWebService<ValidateCodeResponse> validateCode(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo);

    IWebService<ValidateCodeResponse> validateCode(UserContext userContext, String code, boolean trustThisDevice, DeviceInfo deviceInfo,
                                                   boolean isForReauthentication);

    IWebService<TwoFactorInformation> getTwoFactorInfo(UserContext userContext, boolean reloadDuringWorkflow);

    /**
     * Unlike sendCode, the implementation targets an older endpoint and adds deviceID as a request
     * parameter, separate from the device-ID header taken from the user.
     */
    IWebService<SendCodeResponse> sendCodeWithDeviceId(UserContext userContext, String destination, String appID, String deviceID, boolean isResend);

}
