/*
 * Shows a message from the SENT folder on top of MessageBodyFragment, with replying always hidden.
 * The host activity must implement MessageActionListener, which is notified after a successful
 * delete before the fragment is popped from the back stack.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import epic.mychart.android.library.customobjects.LoadError;

public class SentMessageFragment extends MessageBodyFragment {
    private MessageActionListener listener;

    public static SentMessageFragment newInstance(Message sentMessage) {
        SentMessageFragment fragment = new SentMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", sentMessage);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // As in the inbox fragment, a host that does not implement the listener fails here at
        // attach time.
        if (context instanceof MessageActionListener) {
            listener = (MessageActionListener) context;
        }
        else {
            throw new IllegalArgumentException(context.toString() + " must implement " + MessageActionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the folder to SENT. Unlike MessageFragment, this fragment reads no id-based
        // arguments.
        folder = MessageService.MessageFolder.SENT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    protected void displayBody() {
        super.displayBody();

        // Sent messages never offer a reply, so the button is hidden after every body display.
        replyButton.setVisibility(View.GONE);
    }

    @Override
    protected void deleteMessage(Message msg) {
        // Unlike the inbox version, this always pops the back stack and never finishes the
        // activity. A failed move changes nothing.
        MessageService.deleteMessage(getContext(), msg, MessageService.MessageFolder.SENT, new MessageService.MessageMoveCallback() {
            @Override
            public void onMessageMoved(String newMessageId) {
                listener.onMessageRemoved(message);
                getFragmentManager().popBackStack();
            }

            @Override
            public void onMoveFailed(LoadError error) {
            }
        });
    }
}
