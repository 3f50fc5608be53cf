/*
 * Pairs a list of parsed items with a string map of the list element's attributes. Callers fill
 * both through the live collections the getters return.
 */
package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list the server sent, with the attributes of the list element as metadata.
 */
public class ServerListResult<T> {
    private final ArrayList<T> items;
    private final HashMap<String, String> metadata = new HashMap<>();

    public ServerListResult(int capacity) {
        // capacity only sizes the backing array; the list starts empty.
        items = new ArrayList<>(capacity);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }
}
