/*
 * Feeds a MessageList to a RecyclerView. Non-null entries become message rows, bound as inbox or
 * sent items according to the folder. Null entries are placeholders: they render as a loading row
 * while the list reports loading and as a refresh row otherwise.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.utilities.ColorUtil3;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used both to inflate every row and to build message holders.
     */
    private Context context;
    private final MessageList messageList;
    private MessageService.MessageClickListener listener;
    /**
     * Picks between inbox and sent binding and is also passed to each MessageViewHolder.
     */
    private MessageService.MessageFolder folder;

    MessageListAdapter(Context context, MessageList messageList, MessageService.MessageFolder folder, MessageService.MessageClickListener listener)
    {
        super();
        this.context = context;
        this.messageList = messageList;
        this.listener = listener;
        this.folder = folder;
    }

    @Override
    public int getItemCount()
    {
        // The count includes null placeholder entries, not only real messages.
        return messageList.getMessages().size();
    }

    // View types: 0 = message, 1 = loading row, 2 = refresh row
    @Override
    public int getItemViewType(int position)
    {
        Message message = messageList.getMessages().get(position);

        // A null entry is a placeholder, and its row type depends on whether the list is loading
        // when this is called.
        if (message == null)
        {
            if (messageList.isLoading())
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof MessageViewHolder)
        {
            // With a folder other than INBOX or SENT, a message holder is left unbound.
            if (this.folder == MessageService.MessageFolder.INBOX)
            {
                ((MessageViewHolder) holder).bindInboxMessage(messageList.getMessages().get(position));
            }
            else if (this.folder == MessageService.MessageFolder.SENT)
            {
                ((MessageViewHolder) holder).bindSentMessage(messageList.getMessages().get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;

        switch (viewType)
        {
            case 0:
            {
                v = inflater.inflate(R.layout.wp_msg_cell, parent, false);
                return new MessageViewHolder(context, v, listener, folder);
            }
            case 1:
            {
                v = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                // The loading row shows the spinner from the shared dummy layout.
                v.findViewById(R.id.wp_ProgressBar).setVisibility(View.VISIBLE);
                return new GrowableRecyclerView.LoadingViewHolder(v);
            }
            case 2:
            // Any unrecognised view type also produces the refresh row.
            default:
            {
                v = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                // Gives the refresh row at least the default row height, even though its spinner
                // is hidden.
                v.setMinimumHeight(ColorUtil3.getDefaultRowHeight(context));
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null)
                {
                    // With no theme, the layout's background is kept.
                    v.setBackgroundColor(theme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                }
                v.findViewById(R.id.wp_ProgressBar).setVisibility(View.GONE);
                return new GrowableRecyclerView.RefreshViewHolder(v);
            }
        }
    }
}
