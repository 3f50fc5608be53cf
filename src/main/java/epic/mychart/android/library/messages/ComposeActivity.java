package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;

/**
 * Writing the answer to a message: the recipient is picked from the message's people (the
 * sender first), the subject and the original are filled in. Sending closes the screen with
 * RESULT_OK; when the server refuses the answer it closes cancelled, telling MessageFragment to
 * stop offering replies.
 */
public class ComposeActivity extends TitledMyChartActivity {
    static final String EXTRA_SHOULD_DISABLE_REPLY = "epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply";
    private static final int MAX_BODY_LENGTH = 2000;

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
        setTitle(R.string.wp_compose_title);
        Intent intent = getIntent();
        TextView toLabel = findViewById(R.id.wp_compose_to);
        ProviderImageView image = findViewById(R.id.wp_compose_provider_image);
        ArrayList<MessageRecipient> recipients = new ArrayList<>();
        ArrayList<Provider> providers = (ArrayList<Provider>) intent.getSerializableExtra("extras_providers");
        if (providers != null) {
            for (Provider provider : providers) {
                if (provider instanceof MessageRecipient) {
                    ((MessageRecipient) provider).updateDisplayText(this);
                    recipients.add((MessageRecipient) provider);
                }
            }
        }
        recipientPicker = new RecipientPickerDialog(toLabel, R.string.wp_compose_to_title, image);
        recipientPicker.setItems(recipients);
        recipientPicker.selectItem(0);
        toLabel.setOnClickListener(v -> recipientPicker.showPicker(this, v));

        subjectText = findViewById(R.id.wp_compose_subject);
        String subject = intent.getStringExtra("extras_subject");
        subjectText.setText(getString(R.string.wp_compose_reply_subject, subject == null ? "" : subject));
        ((TextView) findViewById(R.id.wp_compose_original)).setText(getString(R.string.wp_compose_original_message,
                intent.getStringExtra("extras_datesent"), intent.getStringExtra("extras_to_name"), intent.getStringExtra("extras_body")));
        bodyText = findViewById(R.id.wp_compose_body);
        bodyText.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, MAX_BODY_LENGTH, getString(R.string.wp_compose_max_length, MAX_BODY_LENGTH))});
        findViewById(R.id.wp_compose_send).setOnClickListener(v -> send());
    }

    private void send() {
        String body = bodyText.getText().toString().trim();
        if (body.isEmpty()) {
            showAlert(R.string.wp_compose_body_required);
            return;
        }
        OrganizationInfo organization = getIntent().getParcelableExtra("extras_msgOrganization");
        MessageService.sendReply(getIntent().getStringExtra("extras_original"), recipientPicker.getSelectedItem(), subjectText.getText().toString(), body, organization,
                new MessageService.MessageSendCallback() {
                    @Override
                    public void onRequestFailed(LoadError error) {
                        handleLoadError(error, false);
                    }

                    @Override
                    public void onReplyRejected(String newMessageId) {
                        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_SHOULD_DISABLE_REPLY, true));
                        finish();
                    }

                    @Override
                    public void onComposeRequested(String newMessageId) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("extras_new_message_id", newMessageId));
                        finish();
                    }
                });
    }
}
