/*
 * Records one audit event together with the time it was made, and writes it out as a single flat
 * XML element.
 */
package epic.mychart.android.library.general;

import android.text.TextUtils;

import java.util.Date;

/**
 * One entry of the session's audit log.
 */
public class AuditLogItem {
    public enum LogType {
        ProxyExit, SwitchContext, ProxyEnter, DeclineTermsAndConditions
    }

    public enum CommandActionType {
        Get, Put
    }

    private final LogType logType;
    private final CommandActionType actionType;
    private final String description;
    private final boolean isSystemLevelEvent;
    /**
     * The moment of construction, not of sending; toXml writes it as epoch milliseconds.
     */
    private final Date date = new Date();

    public AuditLogItem(LogType logType, CommandActionType actionType, String description) {
        this(logType, actionType, description, false);
    }

    public AuditLogItem(LogType logType, CommandActionType actionType, String description, boolean isSystemLevelEvent) {
        this.logType = logType;
        this.actionType = actionType;
        this.description = description;
        this.isSystemLevelEvent = isSystemLevelEvent;
    }

    public String toXml() {
        // Only the description is HTML-encoded, because the enum names, the boolean and the number
        // hold no markup characters; a description of a<b is written as a&lt;b.
        return "<AuditLogItem><LogType>" + logType + "</LogType><CommandActionType>" + actionType + "</CommandActionType><Description>"
                + TextUtils.htmlEncode(description) + "</Description><IsSystemLevelEvent>" + isSystemLevelEvent + "</IsSystemLevelEvent><Date>"
                + date.getTime() + "</Date></AuditLogItem>";
    }
}
