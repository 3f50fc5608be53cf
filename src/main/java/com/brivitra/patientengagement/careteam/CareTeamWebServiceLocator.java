/*
 * Supplies one lazily created implementation of the care team web service, which builds requests
 * but does not send them. Each method follows the same steps. It picks a base URL from the most
 * specific context object that has a non-blank one and falls back to the app-wide default. It then
 * appends a fixed suffix and an endpoint path that begins with the patient index. Finally it sets
 * the user agent, authorization, three context headers, JSON processors and the call's parameters,
 * then hands the configured IWebService back to the caller.
 */
package com.brivitra.patientengagement.careteam;

import android.net.Uri;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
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

public class CareTeamWebServiceLocator {

    /**
     * Holds the single implementation built here once it exists; every caller of getInstance
     * shares it.
     */
    private static CareTeamWebService instance;

    public static CareTeamWebService getInstance() {
        // Built on the first call; every later call returns the same object.
        if(instance == null) {
            instance = new CareTeamWebServiceImpl();
        }
        return instance;
    }

    /**
     * Keeps no fields, so each method builds a fresh WebService and the returned requests share no
     * state created here.
     */
    private static class CareTeamWebServiceImpl implements CareTeamWebService {
        @Override
        public IWebService<ProviderBioResponse> getEncounterProviderBio(EncounterContext context, String currentEncounterCsn, String
                currentEncounterCurrentTime, String providerId) {
            IWebService<ProviderBioResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // Null until one of the sources below yields a URL. Each later source is consulted
            // only while this is still null or whitespace.
            String strUrl = null;
            if (context != null) {
                // The lookup order is encounter, then patient, then user. Example: if the
                // encounter URL is blank and the patient URL is set, the patient URL is used and
                // the user is never asked.
                if (context.getEncounter() != null) {
                    strUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getPatient() != null) {
                    strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
                    strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Applies when there is no context or no source gave a non-blank URL; the default of
            // the same URL type from UrlProvider is used instead.
            if (StringUtils.isNullOrWhiteSpace(strUrl)) {
                strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // encodedPath treats the text as already encoded, so the base URL and its suffix go in
            // without percent-escaping. This method uses _2018, which is the only difference from
            // getEncounterProviderBioLatest.
            builder.encodedPath(strUrl + "_2018");
            // strUrl is reused for the relative endpoint. When the patient implements
            // IPEPatientIndex, its index is turned into text by concatenating it with an empty
            // string and replaces the placeholder. Example: index 4 gives
            // 4/ClinicalInfo/GetEncounterSpecificProviderBioDetails.
            strUrl = context != null && context.getPatient() instanceof IPEPatientIndex ?
                "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails"
                    .replace(
                    "{PatientIndex}",
                    ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") :
                "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            // Joins the endpoint onto the base path with a slash separator, again without
            // escaping.
            builder.appendEncodedPath(strUrl);
            // The builder holds only a path, and its string form becomes the full request URL.
            service.setUrl(builder.build().toString());

            // The user agent comes from the app-wide provider, not from the context.
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is a fixed scheme word followed by the user's token. This
            // line and the headers below read the context's user and organization directly, so
            // callers must pass a context with both set.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            // Both the request and the reply are handled as JSON. The reply is parsed into
            // ProviderBioResponse, and the context is handed to the response processor.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    ProviderBioResponse.class, context));

            // The parameter names are the server's field names. The encounter id, time and
            // provider id strings are forwarded exactly as given.
            service.addParameter("NowEncounterCSN", currentEncounterCsn);
            service.addParameter("NowEncounterUCI", currentEncounterCurrentTime);
            service.addParameter("ProviderID", providerId);
            return service;
        }

        @Override
        public IWebService<EncounterProvidersResponse> getEncounterProviders(EncounterContext context, String
                currentEncounterCsn,
                                                                             String currentEncounterCurrentTime,
                                                                             boolean getRtlsProviders) {
            IWebService<EncounterProvidersResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // Uses the same encounter-first base URL lookup as getEncounterProviderBio, including
            // the default fallback.
            String strUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    strUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getPatient() != null) {
                    strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
                    strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(strUrl)) {
                strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Uses the _2019 suffix. getEncounterProvidersLegacy calls the same endpoint with
            // _2018 and parses a different response type, so changes to one usually belong in
            // both.
            builder.encodedPath(strUrl + "_2019");
            // Example: patient index 2 gives 2/ClinicalInfo/GetEncounterSpecificProviders appended
            // after the suffixed base path.
            strUrl = context != null && context.getPatient() instanceof IPEPatientIndex ?
                "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders"
                        .replace(
                    "{PatientIndex}",
                    ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") :
                "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            builder.appendEncodedPath(strUrl);
            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into EncounterProvidersResponse, whose entries are CareTeamScheduledMember
            // objects.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    EncounterProvidersResponse.class, context));

            service.addParameter("NowEncounterCSN", currentEncounterCsn);
            service.addParameter("NowEncounterUCI", currentEncounterCurrentTime);
            // The boolean parameter is passed straight through under the server's
            // ShouldGetRTLSProviders name.
            service.addParameter("ShouldGetRTLSProviders", getRtlsProviders);
            return service;
        }

        @Override
        public IWebService<UpdateStatusResponse> updateProviderCareTeamStatus(PatientContext context, String providerId,
                                                                              ProviderCareTeamStatus status) {
            IWebService<UpdateStatusResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // A PatientContext has no encounter here, so the lookup starts at the patient and then
            // falls back to the user and the default.
            String strUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
                    strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(strUrl)) {
                strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Uses the _2020 suffix, and the endpoint is UpdateProviderCareTeamStatus.
            builder.encodedPath(strUrl + "_2020");
            strUrl = context != null && context.getPatient() instanceof IPEPatientIndex ?
                "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus"
                        .replace(
                    "{PatientIndex}",
                    ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") :
                "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus";
            builder.appendEncodedPath(strUrl);
            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // As in the other methods, this reads the user and organization from the context, so
            // both must be set.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into UpdateStatusResponse, which carries only the success flag.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    UpdateStatusResponse.class, context));

            service.addParameter("ProviderID", providerId);
            // The enum value itself is added, and the JSON request processor decides how it is
            // written.
            service.addParameter("ProviderCareTeamStatus", status);

            return service;
        }

        @Override
        public IWebService<ProvidersResponse> getProviders(PatientContext context, String[] sources, String[] actions,
                                                           boolean includeExternalProviders, boolean
                                                                   skipStandaloneProvidersCheck) {
            IWebService<ProvidersResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // Uses the same patient-then-user lookup as updateProviderCareTeamStatus, falling back
            // to the default.
            String strUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
                    strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(strUrl)) {
                strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Uses the _2016 suffix with the GetProviders endpoint.
            builder.encodedPath(strUrl + "_2016");
            strUrl = context != null && context.getPatient() instanceof IPEPatientIndex ?
                "{PatientIndex}/ClinicalInfo/GetProviders"
                        .replace(
                    "{PatientIndex}",
                    ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") :
                "{PatientIndex}/ClinicalInfo/GetProviders";
            builder.appendEncodedPath(strUrl);
            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into ProvidersResponse, whose entries are CareTeamProvider objects.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    ProvidersResponse.class, context));

            // Sources and Actions are sent as string arrays exactly as given.
            service.addParameter("Sources", sources);
            service.addParameter("Actions", actions);
            // The Java flag names differ from the wire names: includeExternalProviders is sent as
            // showExternal and skipStandaloneProvidersCheck as isPrimaryStandalone.
            service.addParameter("showExternal", includeExternalProviders);
            service.addParameter("isPrimaryStandalone", skipStandaloneProvidersCheck);
            return service;
        }

        @Override
        public IWebService<ProviderBioResponse> getEncounterProviderBioLatest(EncounterContext context, String
                currentEncounterCsn, String currentEncounterCurrentTime, String providerId) {
            // Identical to getEncounterProviderBio except for the suffix, so header, parameter or
            // lookup changes should be made in both.
            IWebService<ProviderBioResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            String strUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    strUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getPatient() != null) {
                    strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
                    strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(strUrl)) {
                strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Uses the _2019 suffix with the same bio endpoint that getEncounterProviderBio
            // reaches under _2018.
            builder.encodedPath(strUrl + "_2019");
            strUrl = context != null && context.getPatient() instanceof IPEPatientIndex ?
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails"
                            .replace(
                            "{PatientIndex}",
                            ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") :
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            builder.appendEncodedPath(strUrl);
            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    ProviderBioResponse.class, context));

            // Sends the same three parameters as getEncounterProviderBio.
            service.addParameter("NowEncounterCSN", currentEncounterCsn);
            service.addParameter("NowEncounterUCI", currentEncounterCurrentTime);
            service.addParameter("ProviderID", providerId);
            return service;
        }

        @Override
        public IWebService<LegacyEncounterProvidersResponse> getEncounterProvidersLegacy(EncounterContext context, String currentEncounterCsn, String currentEncounterCurrentTime, boolean getRtlsProviders) {
            // Mirrors getEncounterProviders, differing only in the _2018 suffix and in the
            // response type.
            IWebService<LegacyEncounterProvidersResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            String strUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    strUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getPatient() != null) {
                    strUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(strUrl) && context.getUser() != null) {
                    strUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(strUrl)) {
                strUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Uses the _2018 suffix; getEncounterProviders reaches the same endpoint under _2019.
            builder.encodedPath(strUrl + "_2018");
            strUrl = context != null && context.getPatient() instanceof IPEPatientIndex ?
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders"
                            .replace(
                                    "{PatientIndex}",
                                    ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") :
                    "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            builder.appendEncodedPath(strUrl);
            service.setUrl(builder.build().toString());

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed into the legacy response, whose entries are LegacyProvider objects rather
            // than scheduled members.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                    LegacyEncounterProvidersResponse.class, context));

            service.addParameter("NowEncounterCSN", currentEncounterCsn);
            service.addParameter("NowEncounterUCI", currentEncounterCurrentTime);
            // Sends the same three parameters as getEncounterProviders, so a server expecting
            // either shape receives identical inputs.
            service.addParameter("ShouldGetRTLSProviders", getRtlsProviders);
            return service;
        }
    }
}
