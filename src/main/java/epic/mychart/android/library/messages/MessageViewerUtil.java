/*
 * Supports a message's detail screen: it filters the list of viewers down to those to display and
 * hands an attachment to another app. openAttachment first tries to open the attachment in a
 * viewer through a FileProvider content URI. When that cannot happen, it starts the system
 * create-document picker so the user can save the file. The callback tells the caller which route
 * was taken, so the caller knows whether to wait for a result.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Who of a message's viewers is shown, and opening an attachment: in a viewer app when the
 * device has one for it, else by saving it where the user chooses (request 733).
 */
public final class MessageViewerUtil {
    /**
     * The host activity's onActivityResult must match this code to receive the location the user
     * picked for saving.
     */
    public static final int SAVE_ATTACHMENT_REQUEST_CODE = 733;

    public interface AttachmentOpenCallback {
        /** True when the attachment goes to be saved, whose result comes under request 733. */
        void onAttachmentOpenResult(boolean downloaded);
    }

    private MessageViewerUtil() {
    }

    /** The viewers shown, when the organization shows them: all but the user and the patient. */
    public static ArrayList<MessageViewer> getViewers(Context context, List<MessageViewer> viewers, GetMessageViewersResponse.MessageViewerSetting setting, String userWpr, String patientWpr) {
        // A new list is returned in every case. It is empty when the setting is anything other
        // than SHOW, so callers never get null.
        ArrayList<MessageViewer> shown = new ArrayList<>();
        if (setting != GetMessageViewersResponse.MessageViewerSetting.SHOW) {
            return shown;
        }
        for (MessageViewer viewer : viewers) {
            // A viewer is kept unless its WPR equals the user's or the patient's. For example,
            // with userWpr "A" and patientWpr "B", viewers with WPR "A", "B" and "C" leave only
            // "C".
            if (!viewer.getWpr().equals(userWpr) && !viewer.getWpr().equals(patientWpr)) {
                shown.add(viewer);
            }
        }
        return shown;
    }

    public static void openAttachment(Attachment attachment, Context context, AttachmentOpenCallback callback) {
        // An attachment without a file gets the application context, which outlives the context
        // passed in here.
        if (attachment.getFile() == null) {
            attachment.setContext(context.getApplicationContext());
        }
        // The extension is lowercased before the MimeTypeMap lookup, so "PDF" maps the same as
        // "pdf". An unknown extension gives null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachment.getExtension().toLowerCase());
        boolean downloaded = false;
        // An UNKNOWN type skips viewing entirely. For any other type, view runs, and only a false
        // result from it leads to saving.
        if (attachment.getType() == Attachment.AttachmentType.UNKNOWN || !view(attachment, context, mimeType)) {
            // Saving needs startActivityForResult. With a context that is not an activity, nothing
            // is started and downloaded stays false.
            if (context instanceof Activity) {
                Intent save = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType(mimeType == null ? "*/*" : mimeType).putExtra(Intent.EXTRA_TITLE, attachment.getFileName());
                ((Activity) context).startActivityForResult(save, SAVE_ATTACHMENT_REQUEST_CODE);
                downloaded = true;
            }
        }
        // The callback is optional. It receives false both when a viewer opened the file and when
        // nothing could be started.
        if (callback != null) {
            callback.onAttachmentOpenResult(downloaded);
        }
    }

    private static boolean view(Attachment attachment, Context context, String mimeType) {
        if (attachment.getFile() == null) {
            return false;
        }
        // The authority is the package name plus a fixed suffix. getUriForFile fails if no
        // FileProvider is registered under that exact authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".epic.mychart.android.library.fileprovider", attachment.getFile());
        // The read grant lets the receiving app open the content URI it is given.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking resolveActivity avoids starting an intent that no app handles. The catch covers
        // the case where that check and the start still disagree.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
