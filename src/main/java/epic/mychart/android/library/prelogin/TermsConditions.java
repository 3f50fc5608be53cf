/*
 * Holds one terms-and-conditions string, read from an XML element or restored from a Parcel.
 * parseXml() fills it from the element's text content, and writeToParcel() with the Parcel
 * constructor carries it between components.
 */
package epic.mychart.android.library.prelogin;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtils2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An {@link IParcelable} holding the terms and conditions text.
 */
public class TermsConditions implements IParcelable {
    private String text;

    public String getText() {

        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        // Skip over the terms conditions start tag
        parser.next();

        // The parser stays on the text event, not on the end tag. This assumes the text comes
        // right after the start tag.
        setText(StringUtils2.removeCarriageReturns(parser.getText()));
    }

    @Override
    public String toString() {
        return getText();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only one string is written, so the Parcel constructor must read exactly one string back
        // in the same order.
        dest.writeString(text);
    }

    public TermsConditions(){}

    public TermsConditions(Parcel in){
        this.text = in.readString();
    }

    /**
     * Parcelable lookup uses this CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<TermsConditions> CREATOR = new Parcelable.Creator<TermsConditions>() {
        public TermsConditions createFromParcel(Parcel source) {
            return new TermsConditions(source);
        }

        public TermsConditions[] newArray(int size) {
            return new TermsConditions[size];
        }
    };
}
