/*
 * Fills a single-choice list of message recipients, showing each one's display name and, when
 * provider images are enabled, their image.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.adapters.BaseListAdapter;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.ProviderImageSettings;

import java.util.List;

/**
 * Adapter for the single choice list of message recipients
 */

public class RecipientChoiceAdapter extends BaseListAdapter<MessageRecipient> {
    /**
     * Caches the image and checkable text views of a row so bindView can reach them.
     */
    private class RecipientViewTag {
        public ProviderImageView providerImage;
        public CheckedTextView checkedText;
    }

    public RecipientChoiceAdapter(Context context, List<MessageRecipient> items) {
        super(context, R.layout.wp_single_choice_list_provider_item, items);
    }

    @Override
    protected Object getViewHolder(View view) {
        // A view without a holder in its tag gets a new holder built from fresh view lookups.
        RecipientViewTag holder = (RecipientViewTag) view.getTag();
        if (holder == null) {
            holder = new RecipientViewTag();
            holder.providerImage = view.findViewById(R.id.wp_provider_image);
            holder.checkedText = view.findViewById(R.id.wp_checked_textview);
        }
        return holder;
    }

    @Override
    protected void bindView(int position, MessageRecipient value, Object viewHolder, Context context) {
        RecipientViewTag holder = (RecipientViewTag) viewHolder;

        holder.checkedText.setText(value.getDisplayName());
        // When images are disabled the view is set to GONE, so a reused row does not keep a
        // previous recipient's image or space.
        if (ProviderImageSettings.isEnabled()) {
            holder.providerImage.setVisibility(View.VISIBLE);
            holder.providerImage.loadRecipientImage(value, value.getDisplayName());
        } else {
            holder.providerImage.setVisibility(View.GONE);
        }
    }
}
