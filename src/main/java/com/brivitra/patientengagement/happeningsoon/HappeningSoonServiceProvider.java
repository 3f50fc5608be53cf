/*
 * Builds the requests for the happening-soon timeline: one for an encounter's schedule over a time
 * range, and one shared request for an event's details whose reply is parsed into a class the
 * caller chooses. Every request goes through one builder. It resolves the base URL, sets the user
 * agent, token and headers from the encounter context, and picks JSON processors. Nothing is sent
 * here; the caller attaches listeners and calls run().
 */
package com.brivitra.patientengagement.happeningsoon;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
import com.brivitra.patientengagement.happeningsoon.model.EventDetailsContainer;
import com.brivitra.patientengagement.happeningsoon.model.EventDetailsOptionsContainer;
import com.brivitra.patientengagement.happeningsoon.model.MedicationsContainer;
import com.brivitra.patientengagement.happeningsoon.model.ProvidersContainer;
import com.brivitra.patientengagement.happeningsoon.model.ScheduleContainer;

import java.util.Date;

/**
 * Serves the Happening Soon requests: the encounter's schedule and the details of one of its events.
 * Each call returns an unsent web service; the caller attaches its listeners and runs it.
 */
public class HappeningSoonServiceProvider {
    /**
     * Created on first use by getService and kept in a static field from then on; the provider
     * holds no per-request state.
     */
    private static HappeningSoonServiceProvider instance;

    public static HappeningSoonServiceProvider getService() {
        if (instance == null) {
            instance = new HappeningSoonServiceProvider();
        }
        return instance;
    }

    /** The events of the encounter from start up to end. */
    public IWebService<ScheduleContainer> getSchedule(EncounterContext context, String csn, String uci, Date start, Date end) {
        // Adds the time range on top of the encounter identifiers set by build. The Dates go in as
        // objects, so their wire form is whatever the JSON request processor produces.
        return build(context, csn, uci, "HappeningSoon/GetSchedule", ScheduleContainer.class)
                .addParameter("StartInstant", start).addParameter("EndInstant", end);
    }

    public IWebService<EventDetailsOptionsContainer> getTaskDetails(EncounterContext context, String csn, String uci, String eventId) {
        return details(context, csn, uci, eventId, EventDetailsOptionsContainer.class);
    }

    public IWebService<ProvidersContainer> getUserEventDetails(EncounterContext context, String csn, String uci, String eventId) {
        return details(context, csn, uci, eventId, ProvidersContainer.class);
    }

    public IWebService<EventDetailsContainer> getAppointmentDetails(EncounterContext context, String csn, String uci, String eventId) {
        return details(context, csn, uci, eventId, EventDetailsContainer.class);
    }

    public IWebService<MedicationsContainer> getMedicationDetails(EncounterContext context, String csn, String uci, String eventId) {
        return details(context, csn, uci, eventId, MedicationsContainer.class);
    }

    /** One request serves every event type; its details come back in the shape of the event's type. */
    private <T> IWebService<T> details(EncounterContext context, String csn, String uci, String eventId, Class<T> type) {
        // The four public detail methods differ only in the class passed here, and that class
        // alone decides how the reply is parsed.
        return build(context, csn, uci, "HappeningSoon/GetEventDetails", type).addParameter("EventID", eventId);
    }

    /**
     * Reads the user and the organization without null checks, so the context must carry both;
     * only the encounter and the patient may be missing.
     */
    private <T> IWebService<T> build(EncounterContext context, String csn, String uci, String path, Class<T> type) {
        // The base URL comes from the most specific context that has one: encounter, patient, user.
        String urlBase = context.getEncounter() != null ? context.getEncounter().getWebServiceUrl(UrlType.Interconnect) : null;
        // Each fallback runs only while no non-blank URL has been found, so a blank encounter URL
        // does not block the patient's.
        if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getPatient() != null) {
            urlBase = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(urlBase) && context.getUser() != null) {
            urlBase = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(urlBase)) {
            // Last resort: the app-wide URL of the same endpoint kind, used when none of
            // encounter, patient and user supplies one.
            urlBase = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // A patient that exposes an index puts its number into the path, e.g. index 3 gives
        // "3/HappeningSoon/GetSchedule". Any other patient, or none, leaves the literal text
        // {PatientIndex} in the path unchanged.
        String index = context.getPatient() instanceof IPEPatientIndex ? "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex() : "{PatientIndex}";
        // The suffix is glued straight onto the base, and the index and endpoint are appended as
        // already-encoded segments after a slash. For example, a base ending in "/api" yields
        // ".../api_2019/3/HappeningSoon/GetSchedule".
        Uri.Builder url = new Uri.Builder().encodedPath(urlBase + "_2019").appendEncodedPath(index + "/" + path);
        WebService<T> service = new WebService<>(false);
        service.setUrl(url.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // The authorization value is a fixed scheme word, a space and the user's token of the
        // matching type.
        service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        // The user's locale and device ID, and the organization's website name, go as headers on
        // every happening-soon request.
        service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
        service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
        service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The context-taking overload is used, so the reply is parsed into the caller's class and
        // tied to this user.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, type, context));
        // Both encounter identifiers travel on every request. The returned service still accepts
        // further parameters, which the public methods add.
        return service.addParameter("NowEncounterCSN", csn).addParameter("NowEncounterUCI", uci);
    }
}
