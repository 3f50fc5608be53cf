/*
 * Receives the answer to the can-reply check started by ReplyClickListener and acts on the
 * fragment and message that listener holds. Each outcome hides the loading view and releases
 * replyInProgress so a later tap can check again. It then does nothing more on failure, disables
 * replying with an explanation on rejection, or opens the composer.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customobjects.LoadError;

class ReplyCallback implements MessageService.MessageSendCallback {
    final ReplyClickListener clickListener;

    ReplyCallback(ReplyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onRequestFailed(LoadError error) {
        // Release the reply lock.
        clickListener.fragment.mLoadingView.setVisibility(View.GONE);
        clickListener.fragment.replyInProgress.set(false);
    }

    @Override
    public void onReplyRejected(String newMessageId) {
        // Mark the message as unable to reply and explain why.
        clickListener.message.setCanBeReplied(false);
        clickListener.fragment.mLoadingView.setVisibility(View.GONE);
        clickListener.fragment.replyInProgress.set(false);
        // This hides the button and, when a reply button exists, schedules the indefinite Snackbar
        // after 500 ms. The long Snackbar below appears right away with the same reason, even when
        // there is no reply button.
        clickListener.fragment.showCannotReplyNotice(clickListener.message);
        final View view = clickListener.fragment.getView();
        if (view != null) {
            Snackbar.make(view, clickListener.fragment.getNoReplyReason(clickListener.message), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComposeRequested(String newMessageId) {
        // The message can be replied to, so open the reply composer.
        clickListener.fragment.mLoadingView.setVisibility(View.GONE);
        clickListener.fragment.replyInProgress.set(false);
        // The lock is released before the composer starts, so returning from it allows another
        // reply.
        clickListener.fragment.startComposeReply(clickListener.message);
    }
}
