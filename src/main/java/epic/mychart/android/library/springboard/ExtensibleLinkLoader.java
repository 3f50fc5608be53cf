/*
 * Builds a GetExtensibleLinkRequest XML body from the feature, the optional organization and the
 * name/value parameters, then posts it on a background thread. It reports either the parsed
 * response or a LoadError to the listener on the main thread. The patient is turned into a session
 * index before the task starts, and the returned AsyncTask lets callers cancel or track the
 * request.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.AsyncTask;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import java.util.List;

/**
 * Asks the server for the address of an organization's feature page (its "extensible link") for
 * a patient, with the parameters the page needs.
 */
public final class ExtensibleLinkLoader {
    public interface OnExtensibleLinkListener {
        void onFailGetExtensibleLink(LoadError error);

        void onGetExtensibleLink(GetExtensibleLinkResponse response);
    }

    private ExtensibleLinkLoader() {
    }

    public static AsyncTask getExtensibleLink(Context context, PatientAccess patient, CustomFeature feature, List<ExtensibleLinkParameter> parameters,
                                              OnExtensibleLinkListener listener, OrganizationInfo organization) {
        // With no organization, an empty OrganizationID element is still sent rather than left
        // out.
        StringBuilder body = new StringBuilder("<GetExtensibleLinkRequest>")
                .append(XmlParseUtil.element("FeatureKey", feature.getKey()))
                .append(XmlParseUtil.element("IsApp", feature.isApp()))
                .append(XmlParseUtil.element("OrganizationID", organization == null ? "" : organization.getOrganizationId()))
                .append("<Parameters>");
        // A null parameter list still yields an empty Parameters element; otherwise each parameter
        // becomes a Parameter element with a Name and a Value child, in list order.
        if (parameters != null) {
            for (ExtensibleLinkParameter parameter : parameters) {
                body.append("<Parameter>").append(XmlParseUtil.element("Name", parameter.getName()))
                        .append(XmlParseUtil.element("Value", parameter.getValue())).append("</Parameter>");
            }
        }
        body.append("</Parameters></GetExtensibleLinkRequest>");
        // A null patient means the current user's index; otherwise the patient's index in the
        // session is looked up and passed along with the post.
        int patientIndex = patient == null ? SessionStore.getCurrentUserIndex() : SessionStore.indexOfPatient(patient);
        LinkTask task = new LinkTask(body.toString(), patientIndex, listener);
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private static final class LinkTask extends AsyncTask<Void, Void, Object> {
        private final String body;
        private final int patientIndex;
        private final OnExtensibleLinkListener listener;

        LinkTask(String body, int patientIndex, OnExtensibleLinkListener listener) {
            this.body = body;
            this.patientIndex = patientIndex;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                String xml = CustomAsyncTask.postLegacy("Springboard/GetExtensibleLink", body, patientIndex, CustomAsyncTask.Namespace.MyChart_2013_Service);
                GetExtensibleLinkResponse response = XmlParseUtil.parse(xml, "GetExtensibleLinkResponse", GetExtensibleLinkResponse.class);
                // An answer with no Url, or an empty one, is turned into an exception so it takes
                // the same failure path as a network or parse error.
                if (response == null || response.getUrl() == null || response.getUrl().isEmpty()) {
                    throw new IllegalStateException("No link for the feature");
                }
                return response;
            } catch (Exception e) {
                // Every failure, including the one thrown above, becomes a LoadError built from
                // -1, null and the exception; returning it instead of throwing lets onPostExecute
                // report it.
                return new LoadError(-1, null, e);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread. The result's type picks the callback, so doInBackground
            // must return only a response or a LoadError.
            if (result instanceof GetExtensibleLinkResponse) {
                listener.onGetExtensibleLink((GetExtensibleLinkResponse) result);
            } else {
                listener.onFailGetExtensibleLink((LoadError) result);
            }
        }
    }
}
