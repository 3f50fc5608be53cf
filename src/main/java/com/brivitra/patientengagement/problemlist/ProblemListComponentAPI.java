/*
 * Gives the app three things for the problem list: access checks for the outpatient and bedside
 * cases, a fragment for an encounter, and the web service request that fetches an encounter's
 * problems. Both checks return NOT_AUTHENTICATED before looking at security. They differ in
 * direction: the outpatient list needs a granting point, while the bedside list is open unless a
 * denying point is set. ProblemListFragment builds and runs the request that getEncounterProblems
 * returns.
 */
package com.brivitra.patientengagement.problemlist;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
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
import com.brivitra.patientengagement.problemlist.models.EncounterProblemsResponse;

/**
 * Builds the problem list and decides whether the patient may see it.
 */
public class ProblemListComponentAPI implements IProblemListComponentAPI {
    public ProblemListComponentAPI() {
    }

    /**
     * The problem list outside a stay needs its security point.
     */
    @Override
    public ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext patientContext) {
        // Both organization and patient are needed before any security point can be read.
        if (patientContext.getOrganization() == null || patientContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getPatient().hasSecurityPoint("PROBLEMLIST")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * At the bedside the list is shown unless a deny security point is present.
     */
    @Override
    public ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext encounterContext) {
        // The same authentication test as the outpatient check.
        if (encounterContext.getOrganization() == null || encounterContext.getPatient() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Having this point blocks the list, the reverse of the outpatient check.
        if (encounterContext.getPatient().hasSecurityPoint("DENYBEDSIDEPROBLEMLIST")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getProblemListParentFragment(EncounterContext encounterContext, String title) {
        // Without an encounter there is no list to load.
        if (encounterContext.getEncounter() == null) {
            return null;
        }
        return ProblemListFragment.newInstance(encounterContext, title);
    }

    /**
     * The encounter's problems, from the patient's server, else the user's or the app-wide one.
     */
    static IWebService<EncounterProblemsResponse> getEncounterProblems(EncounterContext context) {
        // Built but not run here; the caller adds listeners and calls run.
        IWebService<EncounterProblemsResponse> webService = new WebService<>(false);
        // The base URL is tried in order: the patient's Interconnect URL, then the user's, then
        // the app-wide one. Each later choice is used only when the one before it is null or
        // blank.
        String baseUrl = context.getPatient() == null ? null : context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
            baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // A patient that does not implement IPEPatientIndex gives "-1" in the path.
        String patientIndex = context.getPatient() instanceof IPEPatientIndex ? String.valueOf(((IPEPatientIndex) context.getPatient()).getPatientIndex()) : "-1";
        Uri.Builder urlBuilder = new Uri.Builder();
        // The suffix is added to the base path as it stands, followed by the patient index and the
        // endpoint; for example base B and index 5 give B_2019/5/ProblemList/GetEncounterProblems.
        urlBuilder.encodedPath(baseUrl + "_2019");
        urlBuilder.appendEncodedPath(patientIndex + "/ProblemList/GetEncounterProblems");
        webService.setUrl(urlBuilder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // Unlike the URL lookup, these headers require a non-null user and organization.
        webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, EncounterProblemsResponse.class, context));
        // The encounter is sent both by its identifier and by its universal identifier, so the
        // context must have an encounter.
        webService.addParameter("NowEncounterCSN", context.getEncounter().getIdentifier());
        webService.addParameter("NowEncounterUCI", context.getEncounter().getUniversalIdentifier());
        return webService;
    }
}
