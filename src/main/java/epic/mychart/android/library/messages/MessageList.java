/*
 * Holds one folder's listed messages plus a loading flag; getMessages returns the list itself, so
 * callers add, remove and append the trailing null entry in place.
 */
package epic.mychart.android.library.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder's messages as listed: a null entry at the end stands for the next page, loading or
 * to be loaded again.
 */
public class MessageList {
    private final List<Message> messages = new ArrayList<>();
    private boolean loading;

    public List<Message> getMessages() {
        return messages;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
