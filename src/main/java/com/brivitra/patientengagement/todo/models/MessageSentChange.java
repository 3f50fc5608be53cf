/*
 * A ChangeAction recording a sent message: whether it had a single recipient and which provider
 * was contacted. ChangeActionData creates it from JSON, and ChangeRecord parcels it inside a typed
 * list.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageSentChange extends ChangeAction implements Parcelable {

    private boolean singleRecipient;
    Provider providerContacted;

    public MessageSentChange() {}

    public MessageSentChange(ChangeType changeType, boolean singleRecipient,
                             Provider providerContacted) {
        super(changeType);
        this.singleRecipient = singleRecipient;
        this.providerContacted = providerContacted;
    }

    /**
     * Reads the type code, then the flag as a one-element array, then the provider, in the order
     * writeToParcel uses; an unknown code becomes Unknown.
     */
    public MessageSentChange(Parcel in) {
        changeType = ChangeType.fromInt(in.readInt());
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        singleRecipient = boolArray[0];
        providerContacted = in.readParcelable(Provider.class.getClassLoader());
    }

    public Provider getProviderContacted() {
        return providerContacted;
    }

    public boolean isSingleRecipient() {
        return singleRecipient;
    }

    public static final Parcelable.Creator<MessageSentChange> CREATOR =
            new Parcelable.Creator<MessageSentChange>() {
        @Override
        public MessageSentChange createFromParcel(Parcel source) {
            return new MessageSentChange(source);
        }

        @Override
        public MessageSentChange[] newArray(int size) {
            return new MessageSentChange[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * changeType must be set because its value is written first, and the no-argument constructor
     * leaves it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(changeType.getValue());
        dest.writeBooleanArray(new boolean[] { singleRecipient });
        dest.writeParcelable(providerContacted, flags);
    }
}
