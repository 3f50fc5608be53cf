/*
 * Lets the user choose between previewing and downloading a document-center file named by the
 * dcsId and org query parameters. onCreate swaps in the loading layout, parses the parameters and
 * shows a choice dialog. Download runs downloadDocument, which fetches the attachment through
 * AttachmentFetcher and hands its file to DeviceUtil.downloadFile. Preview runs previewDocument,
 * which builds a "previewtiff" deep link and starts another activity carrying it. The loading
 * container's visibility is the shared state: the callbacks check it before acting and finish()
 * hides it, while handleActivityResult copies the fetched attachment to a location the user picked
 * and closes the activity only after downloadFile has reported success.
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

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.documentcenter.AttachmentFetcher;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.messages.MessageViewerUtil;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.NotificationHelper2;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An activity which allow the user to either preview or download tiff files
 *
 */
public class TiffLauncherActivity extends TitledMyChartActivity {

    /**
     * Set from dcsId; when it is empty or blank, the activity finishes before any dialog appears.
     */
    private String documentId = "";
    private String extension = "";
    /**
     * Optional; previewDocument adds it to the deep link only when it is not blank, and the fetch
     * receives it as it is.
     */
    private String organization = "";
    private View loadingContainer;
    private Context context;
    /**
     * Set by the download callback's onSuccess; after a save, handleActivityResult closes the
     * activity only when this is true.
     */
    private boolean downloadComplete;
    /**
     * Stored by the fetch callback so handleActivityResult has a file to copy.
     */
    private Attachment attachment;


    /**
     * Runs after the user picks Download. The fetch is asynchronous: onLoaded hides the spinner
     * and passes the attachment's name, extension and file to DeviceUtil.downloadFile, whose
     * callbacks decide whether the activity closes.
     */
    private void downloadDocument() {
        loadingContainer.setVisibility(View.VISIBLE);
        AttachmentFetcher attachmentFetcher = new AttachmentFetcher();
        attachmentFetcher.fetch(documentId, organization, new AttachmentFetcher.Callback() {
            @Override
            public void onLoaded(Attachment att) {
                attachment = att;

                if (StringUtils2.isEmpty(att.getExtension()) && !StringUtils2.isEmpty(extension)) {
                    att.setExtension(extension);
                }
                att.setContext(getApplicationContext());
                // The spinner is hidden before the download starts, which also makes any later
                // onError do nothing.
                if (loadingContainer.getVisibility() == View.VISIBLE) {
                    loadingContainer.setVisibility(View.GONE);
                }
                // context is this activity, set in onCreate before the dialog can trigger this
                // method.
                DeviceUtil.downloadFile((MyChartActivity) context, att.getName(), att.getExtension(), att.getFile(), new DeviceUtil.DownloadCallback() {
                    @Override
                    public void onComplete() {
                        // Whenever onComplete is reported, the activity finishes, whichever of the
                        // other callbacks ran.
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        // On success the downloads view opens at the attachment's location and the
                        // flag that handleActivityResult reads is set.
                        ActivityLauncher.launchDownloadView(att.getLocation());
                        downloadComplete = true;
                    }

                    @Override
                    public void onFailure() {
                        // A failure only shows a toast; the activity stays open unless onComplete
                        // is also reported.
                        ToastUtil.makeText(context, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(WebServiceFailedException ex) {
                // Acts only while the spinner is showing; both OK and dismissal finish the
                // activity, returning the user to the previous screen.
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

    /**
     * Runs after the user picks Preview and fetches nothing itself. For documentId "a+b" and a
     * blank org, the link is built from {dcsId=a+b}; with org "X" it also carries org=X. The link
     * is stored under KEY_GENERIC_LINK on the intent for the GENERIC_MO_JUMP feature, that
     * activity is started, and this one finishes.
     */
    private void previewDocument() {
        PatientContext patientContext = SessionStore.getPatientContext();
        HashMap<String, String> params = new HashMap<>();
        params.put("dcsId", documentId);
        if (!StringUtils.isNullOrWhiteSpace(organization)) {
            params.put("org", organization);
        }
        Intent intent = BaseFeatureType.GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
        ComponentActivity.putGenericLink(intent, "KEY_GENERIC_LINK", DeepLinkManager.buildUri("previewtiff", params));
        if (loadingContainer.getVisibility() == View.VISIBLE){
            loadingContainer.setVisibility(View.GONE);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The base class's data hooks are left empty or report no data, because all work starts from
     * the choice dialog in onCreate.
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

        // The fetch callbacks check this visibility, so results that arrive after closing are
        // ignored; onCreate sets loadingContainer before any path that calls finish.
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the background layout (loading_dialog) and get the loading container view.
        setContentView(R.layout.wp_loading_dialog);
        // The container is looked up in the loading layout set just above, which replaces the one
        // named by getLayoutResId.
        loadingContainer = findViewById(R.id.Loading_Container);
        // Set the loading message
        final TextView loadingMessageText = (TextView) findViewById(R.id.wp_loading_message);
        loadingMessageText.setText(R.string.wp_document_loading_title);

        // With no intent, the loading screen stays and no dialog is shown.
        if (getIntent() == null) {
            return;
        }

        context = this;

        ArrayList<Parameter> queryparameters = getIntent().getParcelableArrayListExtra("queryparameters");
        if (queryparameters == null) {
            finish();
        } else {
            // Only dcsId and org are read, compared without regard to case; a repeated name keeps
            // its last value.
            for (Parameter parameter : queryparameters) {
                if ("dcsId".equalsIgnoreCase(parameter.getName())) {
                    documentId = parameter.getValue();
                    // Spaces become plus signs, e.g. "ab cd" becomes "ab+cd", before the id is
                    // used for the fetch or the preview link.
                    documentId = documentId.replaceAll(" ", "+");
                } else if ("org".equalsIgnoreCase(parameter.getName())) {
                    organization = parameter.getValue();
                }
            }
            // if DCSID is empty not much we can do
            if (StringUtils.isNullOrWhiteSpace(documentId)) {
                finish();
                return;
            }

            // Shown behind the dialog; the fetch callbacks check it before acting.
            loadingContainer.setVisibility(View.VISIBLE);

            // The message is formatted with the lower-cased Download label. Download is the
            // positive button and Preview the negative one, and the empty onDismiss means closing
            // the dialog without a choice starts neither path.
            AlertDialogHelper.showChoiceDialog(this, "",
                    getString(R.string.wp_generic_preview_or_download_document, getString(R.string.wp_generic_download).toLowerCase()),
                    getString(R.string.wp_generic_download), getString(R.string.wp_generic_preview), false, new AlertDialogHelper.DialogButtonListener() {
                        /**
                         * Called when the positive result button is chosen.
                         */
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            downloadDocument();
                        }

                        /**
                         * Called when the negative result button is chosen.
                         */
                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            previewDocument();
                        }

                        /**
                         * Called when the dialog is dismissed.
                         */
                        @Override
                        public void onDismiss(DialogInterface dialog) {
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

            // Copying also needs a fetched attachment with a file; the Uri is opened for writing
            // and the attachment's file is copied into it.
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

                    // Closes only if downloadFile already reported success; otherwise the activity
                    // stays.
                    if (downloadComplete) {
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    // If the destination cannot be opened, an error toast is shown and the
                    // activity stays open.
                    ToastUtil.makeText(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
