/*
 * Builds the compose screen entirely from Intent extras: makeIntent supplies only providers and a
 * subject, while a reply's caller also adds the original message's ID, date, addressee and body.
 * initializeViews turns the providers into the recipient picker and fills the subject and the
 * quoted original; send checks the body and hands everything to MessageService.sendReply, whose
 * callback decides how the activity finishes.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * Writing the answer to a message: the recipient is picked from the message's people (the
 * sender first), the subject and the original are filled in. Without an original, a new message
 * (a medical advice request) to the provider it is addressed to. Sending closes the screen with
 * RESULT_OK; when the server refuses the answer it closes cancelled, telling MessageFragment to
 * stop offering replies.
 */
public class ComposeActivity extends TitledMyChartActivity {
    /**
     * Result extra read by the caller; it is set, to true, only when the server rejects the
     * message.
     */
    static final String EXTRA_SHOULD_DISABLE_REPLY = "epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply";
    /**
     * Characters allowed in the body; passed both to the body's filter and into the limit message
     * it is given.
     */
    private static final int MAX_BODY_LENGTH = 2000;

    /** A provider as a medical advice link carries it: the JSON of a care team or To Do provider. */
    private static final class LinkProvider implements IMessagingComponentAPI.IMessageProvider {
        /**
         * Gson fills these fields by the JSON keys named in SerializedName; keys missing from the
         * JSON leave null, or false for IsPCP.
         */
        @SerializedName("ObjectID")
        private String id;
        @SerializedName("Name")
        private String name;
        @SerializedName("PhotoURL")
        private String photoUrl;
        @SerializedName("IsPCP")
        private boolean pcp;
        @SerializedName("PcpType")
        private String pcpType;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isIdEncrypted() {
            return false;
        }

        @Override
        public String getPhotoUrl() {
            return photoUrl;
        }

        @Override
        public boolean isPcp() {
            return pcp;
        }

        @Override
        public String getPcpType() {
            return pcpType;
        }

        /** The link names no organization to send through, nor a date the provider is away until. */
        @Override
        public PEOrganizationInfo getPEOrganizationForMessage() {
            return null;
        }

        @Override
        public Date getOutOfContactEndDate() {
            return null;
        }
    }

    /** A new message to the provider of the JSON (null: no one yet), with the subject given. */
    public static Intent makeIntent(Context context, String providerJson, String subject) {
        // An empty list, not null, is stored when there is no JSON, so initializeViews still finds
        // the extra and the picker starts with no one.
        ArrayList<Provider> providers = new ArrayList<>();
        if (providerJson != null) {
            // Gson parses the JSON into LinkProvider, which MessageRecipient wraps; JSON that
            // doesn't parse throws JsonSyntaxException here.
            providers.add(new MessageRecipient(new Gson().fromJson(providerJson, LinkProvider.class)));
        }
        return new Intent(context, ComposeActivity.class).putExtra("extras_providers", providers).putExtra("extras_subject", subject);
    }

    private RecipientPickerDialog recipientPicker;
    private EditText subjectText;
    private EditText bodyText;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_msg_compose;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initializeViews() {
        Intent intent = getIntent();
        // A reply is recognised only by the presence of the original message's ID, which picks the
        // title, the subject format and whether the original shows.
        boolean reply = intent.getStringExtra("extras_original") != null;
        setTitle(reply ? R.string.wp_compose_title : R.string.wp_compose_new_title);
        TextView toLabel = findViewById(R.id.wp_compose_to);
        ProviderImageView image = findViewById(R.id.wp_compose_provider_image);
        ArrayList<MessageRecipient> recipients = new ArrayList<>();
        // Read back as the ArrayList stored by makeIntent or by a reply's caller; entries that
        // aren't MessageRecipient are skipped.
        ArrayList<Provider> providers = (ArrayList<Provider>) intent.getSerializableExtra("extras_providers");
        if (providers != null) {
            // Each kept recipient updates its display text with this activity as context, then
            // joins the picker's list in the given order.
            for (Provider provider : providers) {
                if (provider instanceof MessageRecipient) {
                    ((MessageRecipient) provider).updateDisplayText(this);
                    recipients.add((MessageRecipient) provider);
                }
            }
        }
        recipientPicker = new RecipientPickerDialog(toLabel, R.string.wp_compose_to_title, image);
        recipientPicker.setItems(recipients);
        // The first recipient is selected by default; tapping the To label opens the picker over
        // the current choice.
        recipientPicker.selectItem(0);
        toLabel.setOnClickListener(v -> recipientPicker.showPicker(this, v));

        subjectText = findViewById(R.id.wp_compose_subject);
        String subject = intent.getStringExtra("extras_subject");
        // A reply's subject is formatted into the reply string, with a missing subject as an empty
        // string; a new message uses the subject exactly as given.
        subjectText.setText(!reply ? subject : getString(R.string.wp_compose_reply_subject, subject == null ? "" : subject));
        TextView original = findViewById(R.id.wp_compose_original);
        original.setText(getString(R.string.wp_compose_original_message,
                intent.getStringExtra("extras_datesent"), intent.getStringExtra("extras_to_name"), intent.getStringExtra("extras_body")));
        original.setVisibility(reply ? View.VISIBLE : View.GONE);
        bodyText = findViewById(R.id.wp_compose_body);
        bodyText.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, MAX_BODY_LENGTH, getString(R.string.wp_compose_max_length, MAX_BODY_LENGTH))});
        findViewById(R.id.wp_compose_send).setOnClickListener(v -> send());
    }

    private void send() {
        // The body is trimmed before the check, so a body of only spaces counts as empty and shows
        // the required-body alert.
        String body = bodyText.getText().toString().trim();
        if (body.isEmpty()) {
            showAlert(R.string.wp_compose_body_required);
            return;
        }
        OrganizationInfo organization = getIntent().getParcelableExtra("extras_msgOrganization");
        // A null extras_original makes sendReply send a new message; when the organization extra
        // is absent, an empty organization ID and a non-external request go out.
        MessageService.sendReply(getIntent().getStringExtra("extras_original"), recipientPicker.getSelectedItem(), subjectText.getText().toString(), body, organization,
                new MessageService.MessageSendCallback() {
                    @Override
                    public void onRequestFailed(LoadError error) {
                        // On a failed request the activity doesn't finish, so the typed text stays
                        // on screen after the error is handled.
                        handleLoadError(error, false);
                    }

                    @Override
                    public void onReplyRejected(String newMessageId) {
                        // The ID the server returned is not passed on here; only the flag that
                        // tells the caller to stop offering replies.
                        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_SHOULD_DISABLE_REPLY, true));
                        finish();
                    }

                    @Override
                    public void onComposeRequested(String newMessageId) {
                        // The new message's ID, null if the answer had none, goes back under
                        // extras_new_message_id.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("extras_new_message_id", newMessageId));
                        finish();
                    }
                });
    }
}
