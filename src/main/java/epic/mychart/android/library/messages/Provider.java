/*
 * Lets recipients and viewers be listed by ID and name and carried in a Parcel.
 */
package epic.mychart.android.library.messages;

import android.os.Parcelable;

/**
 * A person a message goes to or is seen by: a recipient, or a viewer of the patient's messages.
 */
public interface Provider extends Parcelable {
    String getId();

    String getName();
}
