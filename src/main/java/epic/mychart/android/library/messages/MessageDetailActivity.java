/*
 * Hosts one message in a fragment container, choosing the fragment by which of the two makeIntent
 * forms started it. The ID form makes MessageFragment load the message itself; the message form
 * passes a message already at hand and picks the sent or inbox fragment by folder. Results of the
 * attachment save picker are routed back into the hosted fragment.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * The screen of one message: an inbox message by its ID (as a MessageDetails deep link names
 * it) or a message of the inbox or the sent folder at hand. An attachment saved from it comes
 * back here (request 733) and is written by the message's fragment.
 */
public class MessageDetailActivity extends TitledMyChartActivity implements MessageBodyFragment.MessageActionListener {
    /**
     * Extra keys, each prefixed with the class name so they can't clash with other extras in the
     * same Intent.
     */
    private static final String KEY_ID = "epic.mychart.android.library.messages.MessageDetailActivity#KEY_ID";
    private static final String KEY_ENCRYPTED = "epic.mychart.android.library.messages.MessageDetailActivity#KEY_ENCRYPTED";
    private static final String KEY_ORG = "epic.mychart.android.library.messages.MessageDetailActivity#KEY_ORG";
    private static final String KEY_MESSAGE = "epic.mychart.android.library.messages.MessageDetailActivity#KEY_MESSAGE";
    private static final String KEY_FOLDER = "epic.mychart.android.library.messages.MessageDetailActivity#KEY_FOLDER";

    /**
     * Used when only an ID is known; MessageFragment then fetches the message with the encryption
     * flag and organization given here.
     */
    public static Intent makeIntent(Context context, String messageId, boolean isMessageIdEncrypted, String organizationId) {
        return new Intent(context, MessageDetailActivity.class).putExtra(KEY_ID, messageId).putExtra(KEY_ENCRYPTED, isMessageIdEncrypted).putExtra(KEY_ORG, organizationId);
    }

    public static Intent makeIntent(Context context, Message message, MessageService.MessageFolder folder) {
        return new Intent(context, MessageDetailActivity.class).putExtra(KEY_MESSAGE, message).putExtra(KEY_FOLDER, folder);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void initializeViews() {
        setTitle(R.string.wp_message_title);
        findViewById(R.id.Loading_Container).setVisibility(View.GONE);
        // When the activity is recreated, the fragment manager has already restored the fragment,
        // so adding another would stack a second copy in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) != null) {
            return;
        }
        Intent intent = getIntent();
        Message message = intent.getParcelableExtra(KEY_MESSAGE);
        Fragment fragment;
        // No parcelled message means the ID form was used; a missing encryption flag defaults to
        // false.
        if (message == null) {
            fragment = MessageFragment.newInstanceById(intent.getStringExtra(KEY_ID), intent.getBooleanExtra(KEY_ENCRYPTED, false), intent.getStringExtra(KEY_ORG));
        } else if (intent.getSerializableExtra(KEY_FOLDER) == MessageService.MessageFolder.SENT) {
            fragment = SentMessageFragment.newInstance(message);
        } else {
            fragment = MessageFragment.newInstance(message);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
        // The saved location is handed over only when the request code matches, the result is
        // RESULT_OK, a result Intent came back and the container holds a MessageBodyFragment.
        if (requestCode == MessageViewerUtil.SAVE_ATTACHMENT_REQUEST_CODE && resultCode == RESULT_OK && data != null && fragment instanceof MessageBodyFragment) {
            ((MessageBodyFragment) fragment).saveAttachment(data.getData());
        }
    }

    /**
     * These MessageActionListener callbacks take no action in this activity.
     */
    @Override
    public void onMessageReady(Message message) {
    }

    @Override
    public void onMessageOpened(Message message, MessageService.MessageFolder folder) {
    }

    @Override
    public void onMessageRemoved(Message message) {
    }
}
