package epic.mychart.android.library.messages;

import android.view.View;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionStore;

class ReplyClickListener implements View.OnClickListener {
    final MessageFragment fragment;
    final Message message;

    ReplyClickListener(MessageFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Without the reply-check feature the composer opens at once and no lock is taken.
        if (SessionStore.hasFeatures2015(AuthenticateResponse.Available2015Features.CheckMessageReply)) {
            // Whether the message can be replied directly is not known yet.
            // Lock reply actions until this can be determined.
            if (fragment.replyInProgress.getAndSet(true)) {
                return;
            }
            fragment.mLoadingView.setVisibility(View.VISIBLE);

            // Send out a query that will respond with whether the message can be replied directly or not.
            MessageService.checkCanReply(message.getObjectId(), message.getOrganizationInfo(), new ReplyCallback(this));
        } else {
            fragment.startComposeReply(message);
        }
    }
}
