/*
 * Binds one message into a recycled list row and passes taps to the listener, together with the
 * folder the row belongs to. The two public bind methods choose which recipient fills the person
 * column. Both then call the private bind, which sets the subject, the date and the click handler.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * A message's row in its folder: who it is from (inbox) or to (sent), its subject and date; an
 * unread message is in bold. Tapping the row opens the message.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final TextView personText;
    private final TextView subjectText;
    private final TextView dateText;
    private final MessageService.MessageClickListener listener;
    private final MessageService.MessageFolder folder;

    public MessageViewHolder(Context context, View itemView, MessageService.MessageClickListener listener, MessageService.MessageFolder folder) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        this.folder = folder;
        personText = itemView.findViewById(R.id.wp_msg_cell_person);
        subjectText = itemView.findViewById(R.id.wp_msg_cell_subject);
        dateText = itemView.findViewById(R.id.wp_msg_cell_date);
    }

    public void bindInboxMessage(Message message) {
        bind(message, message.getFromRecipient());
        // The typeface is set on every bind, both ways, because rows are recycled. Without this,
        // bold from an earlier unread message would stay on a read one.
        personText.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
    }

    public void bindSentMessage(Message message) {
        // A sent row shows the person it went to rather than the sender, and it has no read state.
        bind(message, message.getToRecipient());
    }

    private void bind(final Message message, MessageRecipient person) {
        // A missing recipient leaves the column blank instead of failing.
        personText.setText(person == null ? "" : person.getDisplayName());
        // A null or empty subject shows the localized no-subject string.
        subjectText.setText(message.getSubject() == null || message.getSubject().isEmpty() ? context.getString(R.string.wp_messages_no_subject) : message.getSubject());
        dateText.setText(message.getDate() == null ? "" : DateUtil.formatDate(context, message.getDate(), DateUtil.DateFormatType.DATE));
        // The lambda captures this message and this holder's folder. Because the listener is
        // replaced on each bind, a recycled row never opens the message it showed before.
        itemView.setOnClickListener(v -> listener.onMessageClicked(message, folder));
    }
}
