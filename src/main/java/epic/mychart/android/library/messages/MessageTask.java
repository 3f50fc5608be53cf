/*
 * Holds one task attached to a message: it is read from the server's XML and passed between
 * screens as a Parcelable. parseXml fills the fields from the child elements of the task element.
 * writeToParcel and CREATOR copy the same five fields in the same fixed order, so a change to one
 * must be made in the other.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Something a message asks the patient to do: schedule a visit (type 1) or answer a general (2)
 * or history (3) questionnaire; -1 is a task the app has no action for.
 */
public class MessageTask implements IParcelable {
    /**
     * Stays -1 when no TaskType element arrives or when its text is not an integer, so callers can
     * treat -1 as a task with no action.
     */
    private int taskType = -1;
    private boolean complete;
    private String name = "";
    /**
     * Unlike the other strings this one starts as null, and it stays null unless a Ticket element
     * appears.
     */
    private String ticket;
    private String taskId = "";

    public MessageTask() {
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Reads events until the helper reports the end of elementName. Only start tags are
        // matched, without regard to case, so text and unknown tags are skipped.
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlParseUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("TaskType")) {
                try {
                    // Trimming lets padded text such as " 2 " parse as 2. Text such as "x" throws,
                    // and the catch sets the type back to -1.
                    taskType = Integer.parseInt(parser.nextText().trim());
                } catch (NumberFormatException e) {
                    taskType = -1;
                }
            } else if (tag.equalsIgnoreCase("IsComplete")) {
                // Boolean.parseBoolean returns true only for "true" in any case, so "1", "yes" or
                // empty text all give false.
                complete = Boolean.parseBoolean(parser.nextText());
            } else if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (tag.equalsIgnoreCase("Ticket")) {
                ticket = parser.nextText();
            } else if (tag.equalsIgnoreCase("TaskID")) {
                taskId = parser.nextText();
            }
        }
    }

    public int getTaskType() {
        return taskType;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getName() {
        return name;
    }

    /** The scheduling ticket, or null when the task has none. */
    public String getTicket() {
        return ticket;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskType);
        // The boolean is written as the int 1 or 0 and is read back as true for any nonzero value.
        dest.writeInt(complete ? 1 : 0);
        dest.writeString(name);
        dest.writeString(ticket);
        dest.writeString(taskId);
    }

    public static final Parcelable.Creator<MessageTask> CREATOR = new Parcelable.Creator<MessageTask>() {
        @Override
        public MessageTask createFromParcel(Parcel in) {
            MessageTask task = new MessageTask();
            // Reads must follow the write order exactly: int, int, name, ticket, taskId. A null
            // ticket that writeString stored reads back as null.
            task.taskType = in.readInt();
            task.complete = in.readInt() != 0;
            task.name = in.readString();
            task.ticket = in.readString();
            task.taskId = in.readString();
            return task;
        }

        @Override
        public MessageTask[] newArray(int size) {
            return new MessageTask[size];
        }
    };
}
