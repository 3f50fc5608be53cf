/*
 * Keeps audit log items in the order they are added and turns them into one XML request; clear is
 * the only way items leave.
 */
package epic.mychart.android.library.general;

import java.util.ArrayList;
import java.util.List;

/**
 * The audit log entries of the session not yet sent to the server.
 */
public class SessionAuditLog {
    private final List<AuditLogItem> items = new ArrayList<>();

    public void add(AuditLogItem item) {
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public String toXml() {
        // With no items the result is only the empty wrapper.
        StringBuilder xml = new StringBuilder("<SaveAuditLogRequest><Items>");
        for (AuditLogItem item : items) {
            xml.append(item.toXml());
        }
        return xml.append("</Items></SaveAuditLogRequest>").toString();
    }
}
