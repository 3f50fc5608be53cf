/*
 * Loads and caches a patient's Now context and serves it to other components. The onboarding URL
 * comes from the cached result, while feature titles and badges come from the encounter's feature
 * list. The cache is a static field, so every instance sees the same result; loadNowContext fills
 * it on success and onPatientContextChanged empties it. All requests come from buildRequest, which
 * picks the base URL, fills in the patient index and adds the session's headers.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeature;
import com.brivitra.patientengagement.mychartnow.models.NowBadge;
import com.brivitra.patientengagement.mychartnow.models.NowContextResult;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;

import java.util.Collections;

/**
 * MyChart Now for the other components: the patient's Now context as last loaded, and its features'
 * titles and badges.
 */
public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {
    /**
     * Null before any successful load and after a patient change. It is static, so it is shared
     * across instances and changed only by those two paths.
     */
    private static NowContextResult sNowContextResult;

    public MyChartNowComponentAPI() {
    }

    /**
     * Loads the patient's Now context; its encounter joins the session's encounters of the patient.
     */
    public static void loadNowContext(final PatientContext patientContext, final OnWebServiceCompleteListener<NowContextResult> listener,
                                      OnWebServiceErrorListener errorListener) {
        // Needs a non-null patient, since its Now context id is read while the request is built.
        // Errors go straight to the caller's error listener and leave the previous cache in place.
        buildRequest(patientContext, "mychartnow/{PatientIndex}/GetNowContext", NowContextResult.class)
                .addParameter("NowContextID", patientContext.getPatient().getNowContextId())
                .setCompleteListener(result -> {
                    // Cached before the encounter update and before the listener runs, so the
                    // listener already sees the new onboarding URL.
                    sNowContextResult = result;
                    if (result.getNowContext() != null) {
                        // The single Now encounter goes to ContextProvider as a one-element list;
                        // a result without one leaves the session's encounters as they were.
                        ContextProvider.get().updateEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(),
                                Collections.singletonList(result.getNowContext()));
                    }
                    listener.onWebServiceComplete(result);
                })
                .setErrorListener(errorListener)
                .run();
    }

    @Override
    public String getMyChartNowOnboardingURL() {
        // Null until a load has succeeded, and null again after onPatientContextChanged.
        return sNowContextResult == null ? null : sNowContextResult.getOnboardingVideoUrl();
    }

    /**
     * Tells the server the feature was seen, and shows the badge count it answers.
     */
    @Override
    public void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String featureId) {
        final EncounterFeature feature = findFeature(encounterContext, featureId);
        // With no matching feature, no request is sent and nothing happens.
        if (feature != null) {
            // Sends the encounter identifier as NowEncounterCSN. The answered count is written
            // onto the same EncounterFeature object held in the encounter's list, so later readers
            // see it. No error listener is set, so a failed request leaves the old count.
            buildRequest(encounterContext, "mychartnow/{PatientIndex}/ClearFeatureBadge", NowBadge.class)
                    .addParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                    .addParameter("FeatureID", featureId)
                    .setCompleteListener(badge -> feature.setBadgeCount(badge.getBadgeCount()))
                    .run();
        }
    }

    /**
     * The feature's name in the encounter, else the activity's default name.
     */
    @Override
    public void getTitleForMyChartNowActivity(Context context, EncounterContext encounterContext, String featureId, OnWebServiceCompleteListener<String> listener) {
        EncounterFeature feature = findFeature(encounterContext, featureId);
        MyChartNowFeature activity = MyChartNowFeature.enumFromActivity(featureId);
        // Answers at once on the calling thread, with no request. The result is the encounter's
        // feature name, else the activity's default name, else null when featureId maps to no
        // activity.
        listener.onWebServiceComplete(feature != null ? feature.getDisplayName(context, encounterContext)
                : activity == null ? null : activity.getDefaultName(context, encounterContext));
    }

    @Override
    public void onPatientContextChanged() {
        // Clearing the cache makes getMyChartNowOnboardingURL return null until the next load.
        sNowContextResult = null;
    }

    private static EncounterFeature findFeature(EncounterContext encounterContext, String featureId) {
        // Features are matched by their activity enum, not by the id string, and the first match
        // wins.
        MyChartNowFeature activity = MyChartNowFeature.enumFromActivity(featureId);
        IPEEncounter encounter = encounterContext == null ? null : encounterContext.getEncounter();
        // Only a NowEncounter carries features; any other encounter, a null context or a null
        // feature list gives null.
        if (activity != null && encounter instanceof NowEncounter && ((NowEncounter) encounter).getFeatures() != null) {
            for (EncounterFeature feature : ((NowEncounter) encounter).getFeatures()) {
                if (feature.getActivity() == activity) {
                    return feature;
                }
            }
        }
        return null;
    }

    /**
     * A JSON request with the session's headers to the encounter's server, else the patient's, the
     * user's or the app-wide one, with "_2019" appended; "{PatientIndex}" becomes the patient's index.
     */
    private static <T> IWebService<T> buildRequest(PatientContext context, String endpoint, Class<T> responseType) {
        IWebService<T> webService = new WebService<T>(true);
        // The encounter's URL is tried only when the context is an EncounterContext; a plain
        // PatientContext starts with the patient's URL.
        IPEEncounter encounter = context instanceof EncounterContext ? ((EncounterContext) context).getEncounter() : null;
        String baseUrl = encounter == null ? null : encounter.getWebServiceUrl(UrlType.Interconnect);
        if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
            baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
            baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // A patient that is not an IPEPatientIndex gets "-1" in the path.
        String patientIndex = context.getPatient() instanceof IPEPatientIndex ? String.valueOf(((IPEPatientIndex) context.getPatient()).getPatientIndex()) : "-1";
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.encodedPath(baseUrl + "_2019");
        // For a base B and index 2, "mychartnow/{PatientIndex}/GetNowContext" yields
        // B_2019/mychartnow/2/GetNowContext; the encoded path passes B through unchanged.
        urlBuilder.appendEncodedPath(endpoint.replace("{PatientIndex}", patientIndex));

        webService.setUrl(urlBuilder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // The user and organization are read without null checks, so the context must carry both.
        webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // Parses the JSON answer into the class the caller names, which gives each endpoint its
        // own result type.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseType, context));
        return webService;
    }
}
