/*
 * Builds, without sending, configured web requests for patient education: fetching title lists and
 * chapter details for an encounter or a patient, and reporting title statuses. A lazily created
 * singleton hands out one nested implementation, and each of its methods follows the same steps.
 * It picks a base URL from the context, adds a fixed suffix and a path segment carrying the
 * patient index, then sets the user agent, authorization and extra headers, JSON request and
 * response processors, and the call's parameters. The returned request is left for the caller to
 * execute, and each call builds a new WebService.
 */
package com.brivitra.patientengagement.education;

import android.net.Uri;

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
import com.brivitra.patientengagement.education.model.ChaptersResponse;
import com.brivitra.patientengagement.education.model.TitleStatus;
import com.brivitra.patientengagement.education.model.TitlesResponse;

import java.util.List;

/**
 * A class that serves as a central and static place from which the implementation can serve EducationService instances.
 */

public class EducationServiceProvider {

    /**
     * Holds the one shared implementation; stays null until the first getInstance call creates it.
     */
    private static EducationService instance = null;

    /***
     * getInstance Accessor for the singleton instance of a EducationService
     * @return Singleton instance of EducationService
     */
    public static EducationService getInstance(){

        // Creates the implementation on the first call only; later calls return the same object,
        // which keeps no fields of its own, so sharing it carries no per-request data between
        // callers.
        if (instance == null) {
            instance = new DefaultEducationService();
        }
        return instance;
    }


    /**
     * Each method creates a fresh WebService, so requests built by separate calls share no
     * headers, URL or parameters.
     */
    private static class DefaultEducationService implements EducationService {

        /**
         * Builds the title-list request for an encounter; the caller's encounter CSN and UCI
         * values travel as parameters rather than in the URL.
         */
        @Override
        public IWebService<TitlesResponse> getEducationTitlesForEncounter(EncounterContext context, String nowEncounterCsn, String nowEncounterUci) {
            // The suffix is appended to whichever base URL wins below, including the fallback from
            // UrlProvider.
            final String suffix = "_2018";
            WebService<TitlesResponse> webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String urlBase = null;

            // The base URL lookup runs from the narrowest scope outward: encounter, then patient,
            // then user. Each later source is asked only while the value so far is null or
            // whitespace, so a blank encounter URL falls through to the patient's.
            if (context != null) {
                if (context.getEncounter() != null) {
                    urlBase = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getPatient() != null) {
                    urlBase = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
                    urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Last resort when the context is null or every context source came back null or
            // whitespace: the app-wide URL for the same URL type.
            if(StringUtils.isNullOrWhiteSpace(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // Plain string concatenation, not a new path segment: the suffix is joined directly to
            // the end of the base with no slash between them.
            urlBase += suffix;

            // The whole base string, scheme and host included, is set as an already-encoded path,
            // so Uri.Builder keeps it as written rather than escaping it.
            builder.encodedPath(urlBase);

            String pathParam;
            // Only a patient that implements IPEPatientIndex supplies the index; for index 7 the
            // segment becomes 7/Education/GetEducationTitles. The empty-string concatenation turns
            // the index into text whatever its type.
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                pathParam = "{PatientIndex}/Education/GetEducationTitles";
                pathParam = pathParam.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }else{
                pathParam="{PatientIndex}/Education/GetEducationTitles";
            }
            // appendEncodedPath puts a slash between the existing path and this segment, so the
            // final URL reads base, suffix, slash, then the segment.
            builder.appendEncodedPath(pathParam);


            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Precondition: context, its user and its organization must be non-null, because these
            // lines dereference them directly and a null throws NullPointerException here. The
            // authorization value is a fixed scheme word, one space, then the user's token of the
            // matching token type.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            // Both directions use JSON; the response processor is told to read the reply as
            // TitlesResponse and is also handed the context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TitlesResponse.class, context));

            // Values are handed to addParameter as received, so a null CSN or UCI is passed on
            // unchanged.
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);

            return webService;
        }

        /**
         * Same URL, header and processor steps as the encounter title request, but the reply is
         * read as ChaptersResponse and the chosen title's identifier is sent as TitleId ahead of
         * the two encounter identifiers.
         */
        @Override
        public IWebService<ChaptersResponse> getEducationDetailsForEncounter(String titleId, EncounterContext context, String nowEncounterCsn, String nowEncounterUci) {

            final String suffix = "_2018";
            WebService<ChaptersResponse> webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String urlBase = null;

            if (context != null) {
                if (context.getEncounter() != null) {
                    urlBase = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getPatient() != null) {
                    urlBase = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
                    urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlBase += suffix;

            builder.encodedPath(urlBase);

            String pathParam;
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                pathParam = "{PatientIndex}/Education/GetEducationTitles";
                pathParam = pathParam.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }else{
                pathParam="{PatientIndex}/Education/GetEducationTitles";
            }
            builder.appendEncodedPath(pathParam);


            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ChaptersResponse.class, context));

            webService.addParameter("TitleId", titleId);
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);

            return webService;
        }

        /**
         * Patient-level variant: the context has no encounter, so the base URL search starts at
         * the patient, and only TitleId is sent, with no encounter identifiers.
         */
        @Override
        public IWebService<ChaptersResponse> getEducationDetailsForPatient(String titleId, PatientContext context) {

            final String suffix = "_2018";
            WebService<ChaptersResponse> webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String urlBase = null;

            // Two-step lookup, patient then user, each asked only while the URL so far is null or
            // whitespace, before the UrlProvider fallback below.
            if (context != null) {
                if (context.getPatient() != null) {
                    urlBase = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
                    urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlBase += suffix;

            builder.encodedPath(urlBase);

            String pathParam;
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                pathParam = "{PatientIndex}/Education/GetEducationTitles";
                pathParam = pathParam.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }else{
                pathParam="{PatientIndex}/Education/GetEducationTitles";
            }
            builder.appendEncodedPath(pathParam);

            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ChaptersResponse.class, context));

            // The only parameter for this request; the reply is parsed as ChaptersResponse by the
            // processor set just above.
            webService.addParameter("TitleId", titleId);

            return webService;
        }

        /**
         * Uses the same three-level base URL lookup and headers as the other encounter calls, but
         * the path ends in the status-update operation and the request carries the statuses list
         * as a parameter.
         */
        @Override
        public IWebService<Object> updateEducationStatus(List<TitleStatus> statuses, EncounterContext context, String nowEncounterCsn, String nowEncounterUci) {

            final String suffix = "_2018";
            WebService<Object> webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String urlBase = null;

            if (context != null) {
                if (context.getEncounter() != null) {
                    urlBase = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getPatient() != null) {
                    urlBase = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
                    urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isNullOrWhiteSpace(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            urlBase += suffix;

            builder.encodedPath(urlBase);

            String pathParam;
            // Index substitution works as in the title requests; for index 7 the segment is
            // 7/Education/UpdateEducationStatus.
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                pathParam = "{PatientIndex}/Education/UpdateEducationStatus";
                pathParam = pathParam.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }else{
                pathParam = "{PatientIndex}/Education/UpdateEducationStatus";
            }
            builder.appendEncodedPath(pathParam);

            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply is read as any JSON: a parsed reply, whatever it holds, marks the statuses sent.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, Object.class, context));

            // The whole list goes under the single parameter name Statuses, next to the two
            // encounter identifiers, and is written out by the JSON request processor set above.
            webService.addParameter("Statuses", statuses);
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);

            return webService;
        }

        /**
         * Builds the title-list request for a patient without an encounter; unlike the encounter
         * version it takes a title identifier, sends it as TitleId, and sends no encounter
         * identifiers.
         */
        @Override
        public IWebService<TitlesResponse> getEducationTitlesForPatient(String titleId, PatientContext context) {

            final String suffix = "_2018";
            WebService<TitlesResponse> webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String urlBase = null;

            if (context != null) {
                if (context.getPatient() != null) {
                    urlBase = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
                    urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Reached when the context is null or both the patient and the user gave a null or
            // whitespace URL.
            if(StringUtils.isNullOrWhiteSpace(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            urlBase += suffix;
            builder.encodedPath(urlBase);

            String pathParam;
            if(context != null && context.getPatient() instanceof IPEPatientIndex){
                pathParam = "{PatientIndex}/Education/GetEducationTitles";
                pathParam = pathParam.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }else{
                pathParam="{PatientIndex}/Education/GetEducationTitles";
            }
            builder.appendEncodedPath(pathParam);


            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TitlesResponse.class, context));

            // The only parameter for this request; the reply is read as TitlesResponse, as in the
            // encounter title request.
            webService.addParameter("TitleId", titleId);

            return webService;
        }
    }
}
