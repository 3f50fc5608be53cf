/*
 * Every request goes through post, which builds a CustomAsyncTask with no loading dialog and a
 * fixed service namespace, runs it for the current user's index, and turns the answer's XML into a
 * typed response. An answer that cannot be parsed becomes a LoadError built from 200 and the raw
 * XML, so listeners see it as a failure. Requests name the visit by the appointment's id as CSN
 * and by its organization's id. The class also builds the streaming status body and the waiting
 * room link parameters, and opens external visits with an ACTION_VIEW intent.
 */
package epic.mychart.android.library.telemedicine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.springboard.ExtensibleLinkParameter;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A video visit's requests to the server (legacy XML services under Telemedicine/): whether the
 * provider is in, starting the visit (its key and video service), the patient's streaming
 * status, and cancelling; and handing a visit held on another video service to its app.
 */
public final class TelemedicineUtil {
    public interface ProviderStatusListener {
        void onSuccess(GetProviderStatusResponse response);

        void onFailure(LoadError error);
    }

    public interface InitVideoListener {
        void onSuccess(InitVideoResponse response);

        void onFailure(LoadError error);
    }

    public interface StreamingStatusListener {
        void onFailure(LoadError error);

        void onSuccess(String response);
    }

    public interface CancelVideoVisitListener {
        void onSuccess(OkResponse response);

        void onFailure(LoadError error);
    }

    /**
     * Internal callbacks that let post hand each public listener the typed response together with
     * the raw XML, or the error.
     */
    private interface Parsed<T> {
        void onParsed(T response, String xml);
    }

    private interface Failed {
        void onError(LoadError error);
    }

    private TelemedicineUtil() {
    }

    /**
     * Needs an appointment with an organization; gives the CSN element followed by OrganizationID,
     * which each request places inside its root element.
     */
    private static String visitElements(Appointment appointment) {
        return XmlParseUtil.element("CSN", appointment.getId()) + XmlParseUtil.element("OrganizationID", appointment.getOrganization().getOrganizationId());
    }

    /** Posts the request; the answer's root element is read into the type. */
    private static <T extends IParcelable> CustomAsyncTask<String> post(String path, String body, String root, Class<T> type, Parsed<T> parsed, Failed failed) {
        // The callback receives the raw XML, and post parses it here before any listener sees it.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                T response = XmlParseUtil.parse(xml, root, type);
                if (response == null) {
                    failed.onError(new LoadError(200, xml, null));
                } else {
                    parsed.onParsed(response, xml);
                }
            }

            @Override
            public void onError(LoadError error) {
                failed.onError(error);
            }
        });
        // No loading dialog is shown, so a calling screen has to show its own progress if it wants
        // any.
        task.setShowLoadingDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        // Every request runs for the current user's index, never for a chosen patient.
        task.executeLegacy(path, body, SessionStore.getCurrentUserIndex());
        return task;
    }

    public static CustomAsyncTask<String> getProviderStatus(Appointment appointment, final ProviderStatusListener listener) {
        // The raw XML is dropped, and the listener gets only the parsed status.
        return post("Telemedicine/GetProviderStatus", "<GetProviderStatusRequest>" + visitElements(appointment) + "</GetProviderStatusRequest>",
                "GetProviderStatusResponse", GetProviderStatusResponse.class, (response, xml) -> listener.onSuccess(response), listener::onFailure);
    }

    /** Starts the visit; only an answer it can be joined with counts as success. */
    public static CustomAsyncTask<String> initVideoVisit(Appointment appointment, final InitVideoListener listener) {
        return post("Telemedicine/InitVideoVisit", "<InitVideoVisitRequest>" + visitElements(appointment) + "</InitVideoVisitRequest>",
                "InitVideoResponse", InitVideoResponse.class, (response, xml) -> {
                    // A parsed answer that is not ready to join is reported as a failure built
                    // from 200 and the XML, the same form post uses for answers it cannot parse.
                    if (response.isReadyToJoin()) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFailure(new LoadError(200, xml, null));
                    }
                }, listener::onFailure);
    }

    /** Tells the server the patient waits in the waiting room of the started visit. */
    public static CustomAsyncTask<String> sendStreamingStatus(Appointment appointment, String videoVisitKey, final StreamingStatusListener listener) {
        // Always sends the Waiting status. The visit counts as external when the appointment's
        // external video visit id is not empty, so that id must not be null.
        String body = buildStreamingStatusRequest(appointment.getId(), videoVisitKey, Integer.toString(VideoStreamStatus.Waiting.getValue()),
                !appointment.getExternalVideoVisitId().isEmpty(), appointment.getOrganization().getOrganizationId());
        // The listener gets the raw XML string; the parsed StreamingStatusResponse only confirms
        // that the answer parsed.
        return post("Telemedicine/SetStreamingStatus", body, "StreamingStatusResponse", StreamingStatusResponse.class,
                (response, xml) -> listener.onSuccess(xml), listener::onFailure);
    }

    public static CustomAsyncTask<String> cancelVideoVisit(Appointment appointment, String videoVisitKey, final CancelVideoVisitListener listener) {
        String body = "<CancelVideoVisitRequest>" + visitElements(appointment) + XmlParseUtil.element("VideoVisitKey", videoVisitKey) + "</CancelVideoVisitRequest>";
        return post("Telemedicine/CancelVideoVisit", body, "OkResponse", OkResponse.class, (response, xml) -> {
            // Here the listener may be null, unlike in the other requests; with null, the request
            // still runs and its outcome is ignored.
            if (listener != null) {
                listener.onSuccess(response);
            }
        }, error -> {
            if (listener != null) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Builds the body from plain values. Example: visitKey 42, status 1 and external false give
     * the CSN, VideoVisitKey, Status, IsExternal and OrganizationID elements, in that order,
     * inside SetStreamingStatusRequest.
     */
    public static String buildStreamingStatusRequest(String visitKey, String videoVisitKey, String statusValue, boolean isExternal, String organizationId) {
        return "<SetStreamingStatusRequest>" + XmlParseUtil.element("CSN", visitKey) + XmlParseUtil.element("VideoVisitKey", videoVisitKey)
                + XmlParseUtil.element("Status", statusValue) + XmlParseUtil.element("IsExternal", isExternal)
                + XmlParseUtil.element("OrganizationID", organizationId) + "</SetStreamingStatusRequest>";
    }

    /** A visit on another video service opens in that service's app (or page). */
    public static void launchExternalVideoVisit(Appointment appointment, Activity activity) {
        try {
            // If no installed app can handle the address, the failure is only logged with the
            // visit's external id, and the user sees nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appointment.getExternalVideoVisitUrl())));
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("TelemedicineUtil", "No app for the video visit " + appointment.getExternalVideoVisitId());
        }
    }

    /** What the waiting room page is told of the visit. */
    public static List<ExtensibleLinkParameter> getExtensibleLinkParameters(Appointment appointment) {
        // CSN comes first, then ExternalVideoVisitID, both taken straight from the appointment, in
        // the list form that ExtensibleLinkLoader.getExtensibleLink accepts.
        List<ExtensibleLinkParameter> parameters = new ArrayList<>();
        parameters.add(new ExtensibleLinkParameter("CSN", appointment.getId()));
        parameters.add(new ExtensibleLinkParameter("ExternalVideoVisitID", appointment.getExternalVideoVisitId()));
        return parameters;
    }
}
