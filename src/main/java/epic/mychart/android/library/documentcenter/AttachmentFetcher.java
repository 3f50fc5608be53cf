/*
 * fetch builds one JSON web-service call against the signed-in user's server, addressed by the
 * current user index, and reports back through Callback. The JSON answer is mapped to
 * DocumentResponse. If it has content, that content is decoded from Base64 into an Attachment; a
 * missing response or missing content becomes a parsing error. Network and server failures reach
 * onError through the error listener.
 */
package epic.mychart.android.library.documentcenter;

import android.util.Base64;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Loads a document of the patient's document center by its ID (and the organization that has
 * it) from the server's document service.
 */
public class AttachmentFetcher {
    public interface Callback {
        void onLoaded(Attachment attachment);

        void onError(WebServiceFailedException exception);
    }

    /** The service's answer: the document's name, extension and content (Base64). */
    static class DocumentResponse {
        /**
         * The JSON keys are capitalised as the service sends them, and Gson maps them by these
         * names.
         */
        @SerializedName("Name")
        String name;
        @SerializedName("Extension")
        String extension;
        @SerializedName("Content")
        String content;
    }

    public void fetch(String documentId, String organizationId, final Callback callback) {
        // Needs a signed-in session, because both the URL and the token come from its user.
        UserContext context = SessionStore.getUserContext();
        WebService<DocumentResponse> service = new WebService<>(false);
        // The path is the Interconnect base, then "_2019/", the user index and the service name;
        // for user index 0 that is base + "_2019/0/Document/getDocument".
        service.setUrl(context.getUser().getWebServiceUrl(UrlType.Interconnect) + "_2019/" + SessionStore.getCurrentUserIndex() + "/Document/getDocument");
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // The token goes into the Authorization header after a scheme word.
        service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, context));
        service.addParameter("DcsID", documentId);
        // Both IDs travel as request parameters, and the organization ID says which organization
        // holds the document.
        service.addParameter("OrganizationID", organizationId);
        service.setCompleteListener(response -> {
            // A null content is treated the same as a failed parse.
            if (response == null || response.content == null) {
                callback.onError(new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError));
            } else {
                // DEFAULT decoding accepts padding and line breaks, and the decoded bytes become
                // the attachment's data.
                callback.onLoaded(new Attachment(response.name, response.extension, Base64.decode(response.content, Base64.DEFAULT)));
            }
        });
        service.setErrorListener(callback::onError);
        // Starts the request. The result arrives through the listeners above, not as the return of
        // this method.
        service.run();
    }
}
