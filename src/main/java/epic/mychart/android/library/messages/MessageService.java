/*
 * Every call builds an XML request with request, posts it through post on a CustomAsyncTask under
 * the current user, and turns the XML answer into a callback call. Message and attachment answers
 * are parsed into objects; delete, reply checks and sending read only NewMessageID and a flag with
 * value. No method returns a result directly. The LINK pattern is shared by containsLinks and
 * buildBodyText, so both agree on what counts as a link.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The patient's messages on the server (legacy XML services under Messages/): a message, its
 * attachments, moving it to the trash, whether it can be answered, and sending the answer. The
 * body's links become tappable: the app's own ("epichttp://...") and web addresses.
 */
public final class MessageService {
    public enum MessageFolder {
        INBOX, SENT
    }

    public interface MessageClickListener {
        void onMessageClicked(Message message, MessageFolder folder);
    }

    public interface MessageLoadCallback {
        void onMessageLoaded(Message message);

        void onMessageFailed(LoadError error);
    }

    public interface AttachmentsCallback {
        void onAttachmentsLoaded(List<Attachment> attachments);

        void onAttachmentsFailed(LoadError error);
    }

    public interface MessageMoveCallback {
        void onMessageMoved(String newMessageId);

        void onMoveFailed(LoadError error);
    }

    public interface MessageSendCallback {
        void onRequestFailed(LoadError error);

        void onReplyRejected(String newMessageId);

        void onComposeRequested(String newMessageId);
    }

    public interface DeepLinkCallback {
        void onDeepLinkClicked(String action);
    }

    /**
     * Matches the scheme epichttp, http or https in any case, followed by characters up to
     * whitespace, a double quote or an angle bracket.
     */
    private static final Pattern LINK = Pattern.compile("(epichttp|https?)://[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);

    private MessageService() {
    }

    /**
     * The three shared elements are always present, in the order ObjectID, OrganizationID,
     * IsExternal, followed by the service's extra text inside the same root tag.
     */
    private static String request(String root, String messageId, String organizationId, boolean isExternal, String extra) {
        return "<" + root + ">" + XmlParseUtil.element("ObjectID", messageId) + XmlParseUtil.element("OrganizationID", organizationId)
                + XmlParseUtil.element("IsExternal", isExternal) + extra + "</" + root + ">";
    }

    private static void post(String path, String body, AsyncCallback<String> callback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        // The user index is read when the request is posted, so it goes out under whichever user
        // is current at that moment.
        task.executeLegacy(path, body, SessionStore.getCurrentUserIndex());
    }

    /** The text of the first element of the name in the answer, or null. */
    private static String value(String xml, String element) {
        // The group matches only text without a '<', so an element that has child elements or is
        // absent gives null; for "<Status>1</Status>" and "Status" the result is "1".
        Matcher matcher = Pattern.compile("<" + element + ">([^<]*)</" + element + ">", Pattern.CASE_INSENSITIVE).matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Loads the message from the folder; forceRefresh asks the server to read it again. */
    public static void getMessage(String messageId, String organizationId, boolean isH2G, boolean forceRefresh, final MessageFolder folder, final MessageLoadCallback callback) {
        // isH2G is sent as the IsExternal element; the folder and the refresh flag follow as extra
        // elements.
        String body = request("GetMessageRequest", messageId, organizationId, isH2G,
                XmlParseUtil.element("Folder", folder) + XmlParseUtil.element("ForceRefresh", forceRefresh));
        post("Messages/GetMessage", body, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                Message message = XmlParseUtil.parse(xml, "Message", Message.class);
                // A successful answer without a parsable Message is still reported as a failure,
                // built from 200 and the raw XML.
                if (message == null) {
                    callback.onMessageFailed(new LoadError(200, xml, null));
                    return;
                }
                // The folder comes from the request, not from the answer.
                message.setFolder(folder);
                callback.onMessageLoaded(message);
            }

            @Override
            public void onError(LoadError error) {
                callback.onMessageFailed(error);
            }
        });
    }

    public static void getAttachments(String messageId, String organizationId, boolean isH2G, final AttachmentsCallback callback) {
        post("Messages/GetAttachments", request("GetAttachmentsRequest", messageId, organizationId, isH2G, ""), new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                try {
                    XmlPullParser parser = android.util.Xml.newPullParser();
                    parser.setInput(new java.io.StringReader(xml));
                    // Moves to the root element so that its name can be passed to parseList as the
                    // element whose end stops the list.
                    parser.nextTag();
                    callback.onAttachmentsLoaded(XmlParseUtil.parseList(parser, "Attachment", parser.getName(), Attachment.class).getItems());
                } catch (Exception | OutOfMemoryError e) {
                    callback.onAttachmentsFailed(new LoadError(200, xml, e));
                }
            }

            @Override
            public void onError(LoadError error) {
                callback.onAttachmentsFailed(error);
            }
        });
    }

    /** Moves the message to the trash; the server answers with its ID there. */
    public static void deleteMessage(Context context, Message message, MessageFolder folder, final MessageMoveCallback callback) {
        OrganizationInfo organization = message.getOrganizationInfo();
        // A message without organization info is sent with an empty organization ID and IsExternal
        // false.
        String body = request("DeleteMessageRequest", message.getObjectId(), organization == null ? "" : organization.getOrganizationId(),
                organization != null && organization.isExternal(), XmlParseUtil.element("Folder", folder));
        post("Messages/DeleteMessage", body, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                String newId = value(xml, "NewMessageID");
                // An answer without NewMessageID counts as a failed move even though the request
                // itself succeeded.
                if (newId == null) {
                    callback.onMoveFailed(new LoadError(200, xml, null));
                } else {
                    callback.onMessageMoved(newId);
                }
            }

            @Override
            public void onError(LoadError error) {
                callback.onMoveFailed(error);
            }
        });
    }

    /** Asks the server whether the message can be answered now. */
    public static void checkCanReply(String messageId, OrganizationInfo organization, final MessageSendCallback callback) {
        String body = request("CheckCanReplyRequest", messageId, organization == null ? "" : organization.getOrganizationId(),
                organization != null && organization.isExternal(), "");
        post("Messages/CheckCanReply", body, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                String newId = value(xml, "NewMessageID");
                // A missing CanReply gives null, which parseBoolean treats as false, so the reply
                // is rejected; the new ID, possibly null, goes to either callback.
                if (Boolean.parseBoolean(value(xml, "CanReply"))) {
                    callback.onComposeRequested(newId);
                } else {
                    callback.onReplyRejected(newId);
                }
            }

            @Override
            public void onError(LoadError error) {
                callback.onRequestFailed(error);
            }
        });
    }

    /**
     * Sends the answer to a message, or with no original a new message, to the recipient; the
     * server refuses an answer when the message can't be answered.
     */
    public static void sendReply(String originalId, MessageRecipient recipient, String subject, String text, OrganizationInfo organization, final MessageSendCallback callback) {
        // Picks the service by whether there is an original: a null originalId sends SendMessage
        // with an empty ObjectID, otherwise SendReply.
        String service = originalId == null ? "SendMessage" : "SendReply";
        // A null recipient is sent as an empty RecipientID.
        String body = request(service + "Request", originalId == null ? "" : originalId, organization == null ? "" : organization.getOrganizationId(),
                organization != null && organization.isExternal(),
                XmlParseUtil.element("RecipientID", recipient == null ? "" : recipient.getId()) + XmlParseUtil.element("Subject", subject) + XmlParseUtil.element("Body", text));
        post("Messages/" + service, body, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String xml) {
                String newId = value(xml, "NewMessageID");
                // Only a Status of exactly "1" counts as sent; any other value or a missing Status
                // goes to onReplyRejected.
                if ("1".equals(value(xml, "Status"))) {
                    callback.onComposeRequested(newId);
                } else {
                    callback.onReplyRejected(newId);
                }
            }

            @Override
            public void onError(LoadError error) {
                callback.onRequestFailed(error);
            }
        });
    }

    public static boolean containsLinks(String text) {
        // Null text has no links; otherwise true as soon as one match is found anywhere.
        return text != null && LINK.matcher(text).find();
    }

    /** The body with its app links tappable (handed to the callback) and its web addresses opening the browser. */
    public static SpannableString buildBodyText(Context context, String text, final DeepLinkCallback callback) {
        // Null text yields an empty SpannableString rather than failing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher matcher = LINK.matcher(spannable);
        while (matcher.find()) {
            final String link = matcher.group();
            Object span = link.toLowerCase().startsWith("epichttp") ? new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    callback.onDeepLinkClicked(link);
                }
            } : new URLSpan(link);
            // Each span covers exactly its match and doesn't grow when text is inserted at its
            // edges.
            spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
