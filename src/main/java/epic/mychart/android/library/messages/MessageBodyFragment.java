/*
 * Shows a single message. onCreate reads the message from the fragment arguments, and
 * onViewCreated fills the header from it before asking MessageService for a fresh copy. On
 * success, markRead stores the returned message in the shared `message` field, and displayBody
 * then renders the header, viewers, body, reply button and an attachments row from that field.
 * Attachments are fetched only when that row is tapped, and loadAttachments is guarded by
 * attachmentsLoading so taps during a request are ignored. The last tapped attachment is kept in
 * selectedAttachment so that saveAttachment can later write its bytes to a chosen Uri. Subclasses
 * supply deleteMessage, can set folder, fallbackId, fallbackName and forceRefresh before the view
 * is created, and can react through onBodyDisplayed.
 */
package epic.mychart.android.library.messages;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.ColorUtil3;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LayoutUtil;
import epic.mychart.android.library.utilities.NotificationHelper2;
import epic.mychart.android.library.utilities.SessionStore;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageBodyFragment extends BaseFragment {

    protected View rootView;
    protected View mLoadingView;
    protected Message message;
    /**
     * Decides whether the header shows the sender (INBOX) or the To recipient (any other value,
     * including null), and is passed to MessageService.getMessage; nothing in this class assigns
     * it.
     */
    protected MessageService.MessageFolder folder;
    protected NestedScrollView scrollView;
    private TextView subjectText;
    protected TextView senderText;
    private TextView dateText;
    protected ProviderImageView providerImage;
    protected BottomButton replyButton;

    /**
     * Message id that loadMessage uses when no message arrived in the arguments.
     */
    protected String fallbackId;
    /**
     * Used by loadMessage as the organization id, marking the request as external, when the
     * message has no organization info.
     */
    protected String fallbackName;
    /**
     * Passed unchanged to MessageService.getMessage on every load.
     */
    protected boolean forceRefresh = false;

    private ImageView externalDataIcon;
    private TextView externalDataText;

    private FrameLayout bodyContainer;

    /**
     * These three attachment views are looked up in displayBody, and only when the message has
     * attachments; loadAttachments relies on that having happened first.
     */
    private ProgressBar attachmentsProgressBar;
    private TextView attachmentsText;
    private ImageView attachmentsIcon;
    /**
     * True from the start of an attachment request; displayBody sets it back to false whenever the
     * body is shown.
     */
    private boolean attachmentsLoading;

    /**
     * Set when the user taps an attachment tile; saveAttachment writes this attachment's content.
     */
    private Attachment selectedAttachment;


    /**
     * Callbacks for actions performed on a message within the fragment
     */
    public interface MessageActionListener {
        void onMessageReady(Message message);
        void onMessageOpened(Message message, MessageService.MessageFolder folder);
        void onMessageRemoved(Message message);
    }



    public MessageBodyFragment() {
        attachmentsLoading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the delete item is created and its taps reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        if (args != null) {
            // If there are no arguments or the key is missing, message stays null: populateHeader
            // then does nothing and loadMessage falls back to fallbackId.
            message = args.getParcelable(".messages.MessageService#KEY_MESSAGE");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
        if (menu.findItem(R.id.MessageBodyMenu_Delete) == null) { // If the delete button does not currently exist, then inflate the menu itself
            inflater.inflate(R.menu.wp_message_body, menu);
        }

        IPETheme pageTheme = ContextProvider.getThemeForCurrentOrganization();
        // Tints the menu items with the theme of the current organization.
        UiUtil.applyThemeToMenuItems(getContext(), menu, pageTheme);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attachment views are not looked up here; displayBody finds them once it knows the
        // message has attachments.
        rootView = inflater.inflate(R.layout.wp_msg_body, container, false);

        mLoadingView = rootView.findViewById(R.id.wp_loading_dialog);
        scrollView = rootView.findViewById(R.id.MessageBody_MessageScroll);
        subjectText = rootView.findViewById(R.id.MessageBody_Subject);
        senderText = rootView.findViewById(R.id.MessageBody_Sender);
        dateText = rootView.findViewById(R.id.MessageBody_Date);
        providerImage = rootView.findViewById(R.id.wp_provider_image);

        externalDataIcon = rootView.findViewById(R.id.wp_external_data_icon);
        externalDataText = rootView.findViewById(R.id.wp_external_data_text);

        bodyContainer = rootView.findViewById(R.id.MessageBody_BodyContainer);

        // The loading overlay gets the general background colour so the content beneath it is
        // hidden until loading ends.
        mLoadingView.setBackgroundColor(ColorUtil2.getColor(getResources(), R.color.wp_general_background));

        // The reply button is bound only for patients with the INBOX code; otherwise replyButton
        // stays null, and every later use checks for null.
        if (SessionStore.currentPatientHasCode("INBOX")) {
            replyButton = rootView.findViewById(R.id.wp_message_reply);
            replyButton.setScrollView(scrollView);
        }


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete is handled only once a message exists; otherwise the item goes to the superclass.
        if (item.getItemId() == R.id.MessageBodyMenu_Delete) {
            if (message != null) {
                deleteMessage(message);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is filled at once from the argument message; displayBody fills it again after
        // loadMessage brings back the server copy.
        populateHeader();
        loadMessage();
    }


    /**
     * Populate the header view with data from the current message.
     */
    private void populateHeader() {
        // With no message the header keeps whatever the layout shows.
        if (message != null) {
            //region Sender
            if (folder == MessageService.MessageFolder.INBOX) {
                senderText.setText(message.getFromRecipient().buildDisplayText(getContext()));
            } else {
                senderText.setText(message.getToRecipient().buildDisplayText(getContext()));
            }
            //endregion

            //region Date
            if (message.getDate() != null) {
                // A missing date clears the field so text from an earlier message cannot remain.
                dateText.setText(DateUtil.formatDate(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
            } else {
                dateText.setText("");
            }
            //endregion

            //region Provider Image
            if (ProviderImageView.shouldShowImage(message)) {
                // The image is only ever made visible here, never hidden, so it keeps its layout
                // visibility when shouldShowImage is false.
                providerImage.setVisibility(View.VISIBLE);
                providerImage.loadProviderImage(message, "");
            }
            //endregion

            //region Subject
            if (message.getSubject() != null && message.getSubject().length() != 0) {
                // An empty subject gets the same no-subject placeholder as a null subject.
                subjectText.setText(message.getSubject());
            } else {
                subjectText.setText(R.string.wp_messages_no_subject);
            }
            //endregion

            //region External Data
            if (SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && message.getOrganizationInfo() != null && message.getOrganizationInfo().isExternal()) {
                // The organization row appears only when the H2G feature is enabled and the
                // message's organization is external; in every other case both views are hidden.
                CommunityUtil.loadOrganizationLogo(getContext(), message.getOrganizationInfo(), externalDataIcon);
                externalDataIcon.setVisibility(View.VISIBLE);
                externalDataText.setText(message.getOrganizationInfo().getOrganizationName());
                externalDataText.setVisibility(View.VISIBLE);
            } else {
                externalDataIcon.setVisibility(View.GONE);
                externalDataText.setVisibility(View.GONE);
            }
            //endregion
        }
    }

    /**
     * Requests the message's attachments from the server and shows them
     */
    private void loadAttachments() {
        //  don't do anything if the attachments are already loading
        if (attachmentsLoading) {
            return;
        }

        // Set before the request starts so repeated taps on the row return early above.
        attachmentsLoading = true;

        // set the view to loading
        attachmentsProgressBar.setVisibility(View.VISIBLE);
        attachmentsText.setText(R.string.wp_message_body_attachments_load);
        attachmentsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        // Announce the change to any assistive technology so that speech can be generated
        attachmentsText.announceForAccessibility(attachmentsText.getText());

        // Without organization info the request uses an empty organization id and is treated as
        // internal.
        String organizationId = "";
        boolean isH2G = false;
        if (message.getOrganizationInfo() != null) {
            organizationId = message.getOrganizationInfo().getOrganizationId();
            isH2G = message.getOrganizationInfo().isExternal();
        }
        // A final copy is needed so the anonymous callback can read it.
        final boolean isExternalOrganization = isH2G;
        // Reachable only from the row click set up in displayBody, so message has already been
        // loaded here.
        MessageService.getAttachments(message.getObjectId(), organizationId, isH2G, new MessageService.AttachmentsCallback() {
            @Override
            public void onAttachmentsLoaded(List<Attachment> attachments) {
                // On success the progress bar, paperclip icon and prompt text are all hidden and
                // replaced by the thumbnail strip.
                attachmentsProgressBar.setVisibility(View.GONE);
                attachmentsIcon.setVisibility(View.GONE);
                attachmentsText.setVisibility(View.GONE);
                attachmentsLoading = true;
                message.setAttachments(attachments);

                // Thumbnails are created for every attachment before the tiles are built;
                // getThumbnail below can still return null, and that case falls back to
                // placeholder icons.
                for (Attachment attachment : message.getAttachments()) {
                    attachment.createThumbnail(getContext());
                }

                HorizontalScrollView scroll = rootView.findViewById(R.id.wp_message_body_attachments_scrollview);
                LinearLayout layout = rootView.findViewById(R.id.wp_message_body_attachments_linearlayout);
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final float divider = getResources().getDimension(R.dimen.wp_message_view_attachment_width);
                // All tiles share one width, computed from the screen width, the attachment width
                // dimension and the number of attachments.
                int width = Math.round(ColorUtil3.getItemWidth(displayMetrics.widthPixels, divider, attachments.size(), false));

                for (final Attachment attachment : attachments) {
                    // The scroll view is passed only to get layout params; the tile is not
                    // attached here but added to the linear layout below.
                    LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item, scroll, false);
                    item.getLayoutParams().width = width;

                    TextView fileName = item.findViewById(R.id.wp_view_attachments_label);
                    fileName.setText(attachment.getFileName());

                    ImageView thumbnail = item.findViewById(R.id.wp_view_attachments_thumbnail);

                    // set thumbnail for attachment
                    switch (attachment.getType()) {
                        // Any attachment type without a case here keeps the thumbnail image from
                        // the tile layout.
                        case UNKNOWN:
                            thumbnail.setImageResource(R.drawable.wp_unsupported_attachment);
                            break;
                        case IMAGE:
                        case VIDEO:
                            Bitmap bitmap = attachment.getThumbnail(getContext());
                            if (bitmap != null) {
                                thumbnail.setImageBitmap(bitmap);
                            } else {
                                // With no bitmap, a generic video or image icon is chosen by type.
                                if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                                    thumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                                } else {
                                    thumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                                }
                            }

                            break;
                        case PDF:
                            thumbnail.setImageResource(R.drawable.wp_pdf_icon);
                            break;
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Remembered so that saveAttachment can write this attachment's
                            // content once a destination Uri is supplied.
                            selectedAttachment = attachment;

                            MessageViewerUtil.openAttachment(attachment, getActivity(), null);
                        }
                    });

                    layout.addView(item);
                }

                scroll.setVisibility(View.VISIBLE);

                // The strip fades in from fully transparent to opaque over 500 ms.
                AlphaAnimation interpolater = new AlphaAnimation(0.0f, 1.0f);
                interpolater.setDuration(500);
                layout.startAnimation(interpolater);
            }

            @Override
            public void onAttachmentsFailed(LoadError error) {
                String errorMessage;
                // The checks run in order: an external organization with a non-blank name always
                // gets the H2G text, even for an out-of-memory failure; otherwise an
                // OutOfMemoryError gets its own text, and anything else gets the generic text.
                if (isExternalOrganization && !StringUtils.isNullOrWhiteSpace(message.getOrganizationInfo().getOrganizationName())) {
                    errorMessage = getString(R.string.wp_message_body_attachments_failed_h2g, message.getOrganizationInfo().getOrganizationName());
                } else if (error.getThrowable() instanceof OutOfMemoryError) {
                    errorMessage = getString(R.string.wp_message_body_attachments_failed_out_of_memory, SessionStore.getBrandName());
                } else {
                    errorMessage = getString(R.string.wp_message_body_attachments_failed, SessionStore.getBrandName());
                }
                attachmentsText.setText(errorMessage);
                // INVISIBLE rather than GONE, so the row keeps its layout while the error text is
                // shown.
                attachmentsProgressBar.setVisibility(View.INVISIBLE);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    attachmentsText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                }
            }
        });
    }

    /**
     * Hides the viewers section when the feature is off or MessageViewerUtil returns no viewers;
     * otherwise it shows one line naming all of them.
     */
    private void showViewers(Message message) {
        LinearLayout viewersAttachmentsLayout = rootView.findViewById(R.id.wp_message_body_viewers);
        TextView viewerText = rootView.findViewById(R.id.wp_message_body_viewers_text);

        if (!SessionStore.hasFeatures2017(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS)) {
            viewersAttachmentsLayout.setVisibility(View.GONE);
            return;
        }

        ArrayList<MessageViewer> viewers = MessageViewerUtil.getViewers(getActivity(), message.getViewers(), message.getViewerSetting(), message.getUserWpr(), message.getPatientWpr());


        if (viewers.size() == 0) {
            viewersAttachmentsLayout.setVisibility(View.GONE);
            return;
        }

        viewersAttachmentsLayout.setVisibility(View.VISIBLE);

        String viewerName = ViewerNameFormatter.formatNames(getActivity(), viewers);

        String text = getString(R.string.wp_message_body_viewers_section, viewerName);
        viewerText.setText(text);
    }

    /**
     * Load fresh message information from the server
     */
    protected void loadMessage() {
        // The id comes from the current message when there is one, and from fallbackId otherwise.
        String messageId = message != null ? message.getObjectId() : fallbackId;
        OrganizationInfo localOrgInfo = null;
        String organizationId = "";
        boolean isH2G = false;
        if (message != null) {
            localOrgInfo = message.getOrganizationInfo();
        }
        // Organization is resolved in order: the message's own info; else a non-blank
        // fallbackName, treated as external (message null and fallbackName "X" gives id "X" with
        // isH2G true); else an empty id, treated as internal.
        if (localOrgInfo != null) {
            organizationId = localOrgInfo.getOrganizationId();
            isH2G = localOrgInfo.isExternal();
        } else if (!StringUtils.isNullOrWhiteSpace(fallbackName)) {
            organizationId = fallbackName;
            isH2G = true;
        }

        // The loading overlay stays up until one of the callbacks below hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        //Keep a local copy of the organization info to set on the message once we get it back from the server
        final OrganizationInfo capturedOrgInfo = localOrgInfo;
        MessageService.getMessage(messageId, organizationId, isH2G, forceRefresh,
                folder, new MessageService.MessageLoadCallback() {
                    @Override
                    public void onMessageLoaded(Message message) {
                        // The scroll view is shown before the body is rendered, so content appears
                        // under the overlay that displayBody removes.
                        scrollView.setVisibility(View.VISIBLE);

                        if (capturedOrgInfo != null) {
                            // The organization captured before the request is put back on the
                            // returned copy, so header and body checks still see it.
                            message.setOrganizationInfo(capturedOrgInfo);
                        }
                        // markRead must run before displayBody because it replaces the field that
                        // displayBody reads.
                        markRead(message);
                        displayBody();
                    }


                    @Override
                    public void onMessageFailed(LoadError error) {
                        // A network error when nothing came back, else the server's
                        if (getActivity() != null && !LayoutUtil.isActivityFinishing(getActivity())) {
                            // Error reporting is skipped when the activity is gone or finishing,
                            // but the views below are reset in either case.
                            onWebServiceTaskFailed(error, true);
                        }

                        // Even on failure the overlay is removed and the content and reply button
                        // are shown, so the header from the arguments stays visible.
                        mLoadingView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        if (replyButton != null) {
                            replyButton.setVisibility(View.VISIBLE);
                        }
                    }


                });
    }

    /**
     * Method to set loaded message
     *
     * @param message The message to use in place of the current
     */
    private void markRead(Message message) {
        // Marks the message read only on this copy; the copy then becomes the fragment's current
        // message.
        message.setRead(true);
        this.message = message;
    }

    /**
     * Method to display HTML or plain text body depending on message's content.
     */
    protected void displayBody() {

         // After markRead this is the server copy, so both the local and the field reads below
         // refer to the same object.
         Message message = this.message;

        // Filled again so the header reflects the server copy rather than the argument copy.
        populateHeader();

        //region Viewers
        showViewers(message);
        //endregion

        //region Body
        if (StringUtils.isNullOrWhiteSpace(message.getBody()) && StringUtils.isNullOrWhiteSpace(message.getHtmlBody())) {
            // When both bodies are blank, the container is emptied and made INVISIBLE, keeping its
            // space.
            bodyContainer.removeAllViews();
            bodyContainer.setVisibility(View.INVISIBLE);
        } else {
            // When both bodies are present, the HTML body is used and the plain body is ignored.
            if (!StringUtils.isNullOrWhiteSpace(message.getHtmlBody())) {
                InlineWebViewContainer webViewContainer;
                // For an external organization, its name is also passed to the web view container.
                if (this.message.getOrganizationInfo() != null && this.message.getOrganizationInfo().isExternal()) {
                    webViewContainer = new InlineWebViewContainer(getContext(), true, this.message.getOrganizationInfo().getOrganizationName());
                } else {
                    webViewContainer = new InlineWebViewContainer(getContext(), true);
                }
                bodyContainer.addView(webViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                webViewContainer.loadHtml(message.getHtmlBody());
            } else {
                // The plain body becomes a SpannableString with deep links; clicks open the link
                // only for non-external messages, while external ones show an alert naming the
                // brand and organization.
                SpannableString spannedMessage = MessageService.buildBodyText(
                        getContext(),
                        message.getBody(),
                        new MessageService.DeepLinkCallback() {
                            @Override
                            public void onDeepLinkClicked(String action) {
                                if (MessageBodyFragment.this.message.getOrganizationInfo() != null && MessageBodyFragment.this.message.getOrganizationInfo().isExternal()) {
                                    AlertDialogHelper.showAlert(getContext(), getString(R.string.wp_shared_h2g_deeplink_error_message, SessionStore.getBrandName(), MessageBodyFragment.this.message.getOrganizationInfo().getOrganizationName()));
                                }
                                else {
                                    DeepLinkManager.openDeepLink(getContext(), action);
                                }
                            }
                        });
                TextView textView = new TextView(getContext());
                textView.setTextAppearance(getContext(), R.style.WP_Text_Body);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                // Required for the link spans in the text to respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(spannedMessage);

                if (MessageService.containsLinks(message.getBody())) {
                    // When the body contains links, the content description starts with a notice
                    // about links, followed by the message text.
                    textView.setContentDescription(this.getString(R.string.wp_message_body_has_links_accessibility_text) + spannedMessage);
                }

                bodyContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            bodyContainer.setVisibility(View.VISIBLE);
        }
        //endregion

        //region Reply button
        if (replyButton != null) {
            replyButton.setVisibility(View.VISIBLE);
        }
        //endregion

        mLoadingView.setVisibility(View.GONE);

        // Subclass hook; it runs after the overlay is hidden and before the attachments row is set
        // up.
        onBodyDisplayed();

        // Reset so a tap on the newly set-up attachments row can start a request.
        attachmentsLoading = false;

        //region Attachments
        if (this.message.hasAttachments()) {
            LinearLayout layout = rootView.findViewById(R.id.wp_message_body_attachments);

            attachmentsIcon = rootView.findViewById(R.id.wp_message_body_attachments_imageview);
            attachmentsText = rootView.findViewById(R.id.wp_message_body_attachments_text);
            // A count of 0 gets a prompt without a number; a count of 3, for example, passes "3"
            // into the counted prompt.
            if (this.message.getAttachmentCount() == 0) {
                attachmentsText.setText(R.string.wp_message_body_load_attachments);
            } else {
                attachmentsText.setText(getString(R.string.wp_message_body_load_attachments_count, String.valueOf(this.message.getAttachmentCount())));
            }
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                attachmentsText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            attachmentsProgressBar = rootView.findViewById(R.id.wp_message_body_attachments_progress_bar);

            // The progress bar stays hidden until the row is tapped and loadAttachments shows it.
            attachmentsProgressBar.setVisibility(View.INVISIBLE);

            layout.setVisibility(View.VISIBLE);
            attachmentsIcon.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.colorifyDrawable(getContext(), attachmentsIcon.getDrawable());

            // Attachments are fetched only when the user taps this row.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAttachments();
                }
            });
        }
        //endregion

    }

    /**
     * Called after the body of the message is displayed
     */
    protected void onBodyDisplayed() {}

    /**
     * Delete the currently displayed message
     *
     * @param messageToDelete The Message to delete
     */
    protected abstract void deleteMessage(Message messageToDelete);

    /**
     * Saves the selected attachment to the given Uri
     * @param uri Destination Uri
     */
    public void saveAttachment(Uri uri) {
        // Returns silently when there is no Uri, the fragment is detached, no attachment was
        // tapped, or the attachment has no content.
        if (uri == null || getActivity() == null ||  selectedAttachment == null || selectedAttachment.getContent() == null) {
            return;
        }

        try {
            // The Uri is opened in write mode; if it cannot be opened, the FileNotFoundException
            // is handled below with an error toast instead of the success toast and notification.
            DeviceUtil.writeToFile(getActivity().getContentResolver().openFileDescriptor(uri, "w"), selectedAttachment.getContent());
            ToastUtil.makeText(getActivity(), R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();


            // Besides the toast, a notification is posted whose intent opens the system downloads
            // view.
            NotificationHelper2.showNotification(getActivity(), getString(R.string.app_name), getString(R.string.wp_file_download_success_message), 50001, new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (FileNotFoundException e) {
            ToastUtil.makeText(getActivity(), R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
