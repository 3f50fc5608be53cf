/*
 * Builds WebSession web-service requests for a login token or a MyChart URL from MyChartWebArgs.
 * Both public paths take the args' parameter list and append a view-version entry and a language
 * entry built from the user's locale. They read the website name of the user context's
 * organization, then call the patient variant of the generated API when a patient context exists
 * and the user or NPP variant otherwise. Each returns null when the user context has no user, so
 * callers must handle a null service.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.ArrayList;
import java.util.List;

public class WebSessionWebServiceAPIHelper {

    private static final String GENERIC_MO_VIEW_VERSION = "GenericMOViewVersion";
    private static final String LANG_KEY = "lang";
    private static final String LOGIN_TOKEN_ACCESS_TYPE_MOBILE = "2";
    private static final String LOGIN_TOKEN_ACCESS_TYPE_FULL_SITE = "4";
    private static final String LOGIN_TOKEN_ACCESS_TYPE_STANDARD = "7";

    /**
     * Requests a mobile login token without an organization, using the full implementation below.
     */
    public static IWebService<GetLoginTokenResponse> getLoginToken(MyChartWebArgs mychartWebArgs) {
        // The third argument lands in useFullSiteToken and the fourth in useStandardToken; both
        // are false, so the access type resolves to the mobile value "2" and no organization
        // fields are sent.
        PEOrganizationInfo organization = null;
        boolean useRobustLogin = false;
        return getLoginToken(mychartWebArgs, organization, useRobustLogin, false);
    }

    /**
     * @param mychartWebArgs Arguments that are used in all URL requests that we send to WebSession
     * @param organization Organization whose external flag and ID are sent with the request, if it exists.
     * @param useFullSiteToken Will ask for a full site token if set to true.
     * @param useStandardToken Will ask for a standard token if set to true and no full site token is requested. (If neither is set, a mobile token is requested)
     */
    static IWebService<GetLoginTokenResponse> getLoginToken(MyChartWebArgs mychartWebArgs, PEOrganizationInfo organization, boolean useFullSiteToken, boolean useStandardToken) {
        IWebSessionWebServiceAPI webService = GeneratedWebSessionWebServiceAPI.getApi();
        // Parameters are appended to the list the args return; a null list is replaced by a new
        // one so the additions below always have a target.
        List<Parameter> parameters = mychartWebArgs.getParameters();
        if(parameters == null) {
            parameters = new ArrayList<>();
        }
        // The literal is never blank, so the version parameter is always 9.8.3 and the "1" branch
        // is not reached.
        String version = StringUtils.isNullOrWhiteSpace("9.8.3") ? "1" : "9.8.3";
        parameters.add(new Parameter(GENERIC_MO_VIEW_VERSION, version));
        IPEUser user = mychartWebArgs.getUserContext().getUser();
        // With no user there is no locale to send, so no request is built and the caller receives
        // null.
        if (user == null) {
            return null;
        }

        String locale = user.getLocaleString();
        // Any locale whose lowercase form contains "mn" is swapped for a fixed locale code before
        // sending; for example "mn-MN" is replaced while "en-US" passes through unchanged.
        if (locale.toLowerCase().contains("mn")) {
            locale = "zz-Epic";
        }
        parameters.add(new Parameter(LANG_KEY, locale));

        String accessType;
        // Full site wins over standard: both flags true gives "4", only standard gives "7", and
        // neither gives "2".
        if (useFullSiteToken) {
            accessType = LOGIN_TOKEN_ACCESS_TYPE_FULL_SITE;
        } else if (useStandardToken) {
            accessType = LOGIN_TOKEN_ACCESS_TYPE_STANDARD;
        } else {
            accessType = LOGIN_TOKEN_ACCESS_TYPE_MOBILE;
        }

        IPEOrganization webServiceOrg = mychartWebArgs.getUserContext().getOrganization();
        String websiteName = "";
        // Without an organization on the user context, an empty website name is sent.
        if (webServiceOrg != null) {
            websiteName = webServiceOrg.getWebsiteName();
        }

        boolean isPrelogin = false;
        String externalOrgId = "";
        // Without an organization argument, the request is not marked prelogin and carries an
        // empty external organization ID.
        if (organization != null) {
            isPrelogin = organization.isExternal();
            externalOrgId = organization.getOrganizationID();
        }

        if(mychartWebArgs.getPatientContext() == null) {
            return webService.getLoginTokenForNPP(mychartWebArgs.getUserContext(), mychartWebArgs.getMode(), parameters, accessType, websiteName, isPrelogin, externalOrgId);
        } else {
            return webService.getLoginTokenForPatient(mychartWebArgs.getPatientContext(), mychartWebArgs.getMode(), parameters, accessType, websiteName, isPrelogin, externalOrgId);
        }
    }

    /**
     * Mirrors the parameter and locale handling of getLoginToken, but always uses the mobile
     * access type and sends no prelogin or external organization data; it also returns null when
     * the user context has no user.
     */
    public static IWebService<GetMyChartUrlResponse> requestMyChartUrl(MyChartWebArgs mychartWebArgs){
        IWebSessionWebServiceAPI webService = GeneratedWebSessionWebServiceAPI.getApi();
        IPEOrganization webServiceOrg = mychartWebArgs.getUserContext().getOrganization();
        String websiteName = "";
        if(webServiceOrg != null) {
            websiteName = webServiceOrg.getWebsiteName();
        }

        List<Parameter> parameters = mychartWebArgs.getParameters();
        if(parameters == null) {
            parameters = new ArrayList<>();
        }

        String version = StringUtils.isNullOrWhiteSpace("9.8.3") ? "1" : "9.8.3";
        parameters.add(new Parameter(GENERIC_MO_VIEW_VERSION, version));

        IPEUser user = mychartWebArgs.getUserContext().getUser();
        if(user == null) {
            return null;
        }

        String locale = user.getLocaleString();
        if (locale.toLowerCase().contains("mn")) {
            locale = "zz-Epic";
        }
        parameters.add(new Parameter(LANG_KEY, locale));

        if(mychartWebArgs.getPatientContext() == null) {
            return webService.requestMyChartUrlForUser(mychartWebArgs.getUserContext(), mychartWebArgs.getMode(), websiteName, LOGIN_TOKEN_ACCESS_TYPE_MOBILE, parameters);
        } else {
            return webService.requestMyChartUrlForPatient(mychartWebArgs.getPatientContext(), mychartWebArgs.getMode(), websiteName, LOGIN_TOKEN_ACCESS_TYPE_MOBILE, parameters);
        }
    }
}
