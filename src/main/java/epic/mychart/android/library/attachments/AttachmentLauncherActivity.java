/*
 * Opens a document-center attachment named by query parameters in the launching intent. onCreate
 * reads dcsId, dcsExt and org from the "queryparameters" extra, shows the loading container and
 * asks AttachmentFetcher for the attachment. The fetch callback either hands the attachment to
 * MessageViewerUtil.openAttachment or shows an error dialog that closes the screen. The loading
 * container's visibility is the shared state: the callbacks act only while it is VISIBLE, and
 * finish() hides it, so results that arrive after the screen closed are dropped. When the
 * attachment is saved instead of viewed, handleActivityResult copies the fetched file into the
 * location the user picked, using the attachment and finishAfterDownload stored by the callback.
 */
package epic.mychart.android.library.attachments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.documentcenter.AttachmentFetcher;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.MessageViewerUtil;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NotificationHelper2;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * An Activity to launch an attachment that is identified by a document center id.
 */
public class AttachmentLauncherActivity extends TitledMyChartActivity {

    /**
     * Set from dcsId; if it stays empty or blank, onCreate finishes without fetching anything.
     */
    private String documentId = "";
    private String extension = "";
    private String organization = "";
    private View loadingContainer;
    /**
     * Set when openAttachment reports a download, so the activity waits for the save result in
     * handleActivityResult instead of closing right away.
     */
    private boolean finishAfterDownload;
    private Context context;
    /**
     * Kept from the fetch callback so handleActivityResult has a source file to copy; null until a
     * fetch succeeds.
     */
    private Attachment attachment;

    /**
     * The base class's data hooks are left empty or report no data, because all work starts in
     * onCreate and the fetch callback.
     */
    @Override
    protected void loadData() {
    }

    @Override
    protected void initializeViews() {
    }

    @Override
    protected void saveData(Bundle b) {
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
    }

    @Override
    protected boolean restoreRetainedData(Object object) {
        return false;
    }

    @Override
    protected Object getRetainedData() {
        return null;
    }

    @Override
    protected void refreshData() {
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean shouldRefreshData() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public void finish() {
        super.finish();

        // Hiding the container is also the signal the fetch callbacks check, so a late onLoaded or
        // onError does nothing once the activity is closing.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingContainer = findViewById(R.id.Loading_Container);
        // Set the loading message
        TextView loadingMessageText = (TextView) findViewById(R.id.wp_loading_message);
        loadingMessageText.setText(R.string.wp_document_loading_title);

        // With no intent, the loading view stays as set up and nothing is fetched.
        if (getIntent() == null) {
            return;
        }
        // Kept for the anonymous callbacks, which need this activity rather than the callback
        // object as their Context.
        context = this;

        ArrayList<Parameter> queryparameters = getIntent().getParcelableArrayListExtra("queryparameters");
        if (queryparameters == null) {
            finish();
        }
        else {
            // Names match without regard to case, a repeated name keeps its last value, and
            // unknown names are ignored.
            for (Parameter parameter : queryparameters) {
                if ("dcsId".equalsIgnoreCase(parameter.getName())) {
                    documentId = parameter.getValue();
                    // Every space becomes a plus sign, e.g. "ab cd 1" becomes "ab+cd+1"; the
                    // single-space pattern passed to replaceAll matches literally.
                    documentId = documentId.replaceAll(" ", "+");
                }
                else if ("dcsExt".equalsIgnoreCase(parameter.getName())) {
                    extension = parameter.getValue();
                }
                else if ("org".equalsIgnoreCase(parameter.getName())) {
                    organization = parameter.getValue();
                }
            }
            // if DCSID is empty not much we can do
            if (StringUtils.isNullOrWhiteSpace(documentId)) {
                finish();
                return;
            }

            // Making the container visible arms the callbacks, which check for VISIBLE before
            // acting.
            loadingContainer.setVisibility(View.VISIBLE);
            new AttachmentFetcher().fetch(documentId, organization, new AttachmentFetcher.Callback() {
                @Override
                public void onLoaded(Attachment att) {
                    // handle file download callback
                    attachment = att;
                    // The query's dcsExt is only a fallback: with a fetched extension of "" and
                    // dcsExt "pdf", the attachment gets "pdf", while a non-empty fetched extension
                    // is kept.
                    if (StringUtils2.isEmpty(att.getExtension()) && !StringUtils2.isEmpty(extension)) {
                        att.setExtension(extension);
                    }
                    att.setContext(getApplicationContext());
                    if (loadingContainer.getVisibility() == View.VISIBLE) {
                        // The viewer is launched with the attachment's location before
                        // openAttachment runs, and openAttachment's callback reports whether the
                        // file was downloaded instead of shown.
                        ActivityLauncher.launchViewer(att.getLocation());
                        MessageViewerUtil.openAttachment(att, context, new MessageViewerUtil.AttachmentOpenCallback() {
                            @Override
                            public void onAttachmentOpenResult(boolean downloaded) {
                                handleOpenResult(downloaded);
                            }
                        });
                        // Hidden after use, so any later callback on this screen is ignored.
                        loadingContainer.setVisibility(View.GONE);
                    }
                }

                // A download keeps the activity open until the save picker returns; any other
                // outcome closes it now.
                private void handleOpenResult(boolean downloaded) {
                    if (downloaded) {
                        finishAfterDownload = true;
                    } else {
                        finish();
                    }
                }

                @Override
                public void onError(WebServiceFailedException ex) {
                    // Both the OK button and any other dismissal finish the activity, so the user
                    // goes back to the previous screen either way.
                    if (loadingContainer.getVisibility() == View.VISIBLE) {
                        // display an alert to user and return to previous screen
                        AlertDialogHelper.showDialog(context,
                                null,
                                getString(R.string.wp_document_center_load_Failed, SessionStore.getBrandName()),
                                getString(R.string.wp_generic_ok), new AlertDialogHelper.DialogActionListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                }
                        );
                        loadingContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // 733: result of the picker choosing where to save the file
        if (requestCode == MessageViewerUtil.SAVE_ATTACHMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK answer to the save request gets here; a null intent or a missing
            // Uri leaves newFile null and nothing is copied.
            Uri newFile = null;
            if (data != null) {
                newFile = data.getData();
            }

            // Copying also needs a fetched attachment with a file; the chosen Uri is opened for
            // writing and the attachment's file is copied into it.
            if (newFile != null && attachment != null && attachment.getFile() != null) {
                //We have a file destination and source, let's copy!
                try {
                    DeviceUtil.copyToFile(getContentResolver().openFileDescriptor(newFile, "w"), attachment.getFile());
                    //Something happened, let's show the user and close
                    ToastUtil.makeText(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    String title = getString(R.string.app_name);
                    // The notification's intent opens the system downloads view; the same fixed id
                    // is passed on every save.
                    NotificationHelper2.showNotification(this, title,
                            getString(R.string.wp_file_download_success_message),
                            50001,
                            new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS),
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Closes only when handleOpenResult recorded a download.
                    if (finishAfterDownload) {
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    // If the destination cannot be opened, an error toast is shown and the
                    // activity stays open.
                    ToastUtil.makeErrorText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
