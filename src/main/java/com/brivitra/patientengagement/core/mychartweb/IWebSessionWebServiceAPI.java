/*
 * Package-private contract for building the token and redirect-URL calls, each taking a patient or
 * user context. GeneratedWebSessionWebServiceAPI supplies the implementation.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Interface for the web session APIs.
 */
interface IWebSessionWebServiceAPI {
    /**
     * The implementation sends the fifth argument as the WebsiteName parameter.
     */
    IWebService<GetLoginTokenResponse> getLoginTokenForPatient(final PatientContext context, final String mode, final List<Parameter> parameters, final String access, final String redirectToMyChart, final boolean isExternal, final String orgId);
    IWebService<GetLoginTokenResponse> getLoginTokenForNPP(final UserContext context, final String mode, final List<Parameter> parameters, final String access, final String redirectToMyChart, final boolean isExternal, final String orgId);
    /**
     * The implementation sends these arguments in order as Mode, WebsiteName, Access and
     * Parameters, so requestParam ends up as WebsiteName and service as Access.
     */
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(final PatientContext context, final String requestType, final String requestParam, final String service, final List<Parameter> params);
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(final UserContext context, final String requestType, final String requestParam, final String service, final List<Parameter> params);
}
