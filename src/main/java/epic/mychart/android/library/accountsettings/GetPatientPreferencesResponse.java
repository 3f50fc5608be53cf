/*
 * Collects the patient's Preference elements into a map from name to text, and carries that map
 * through a Parcel. Each parseXml call adds to the same map, and CREATOR fills the map of a new
 * instance, so the map is the only state.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParseUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The patient's notification preferences, by name.
 */
public class GetPatientPreferencesResponse implements IParcelable {
    /**
     * getPreferences returns this map itself, not a copy, so a caller's changes show up here.
     */
    private final HashMap<String, String> preferences = new HashMap<>();

    public Map<String, String> getPreferences() {
        return preferences;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        while (XmlParseUtil.shouldContinueParsing(parser, parser.next(), elementName)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && XmlParseUtil.getElementName(parser).equalsIgnoreCase("Preference")) {
                // The key is the Name attribute, null when that attribute is absent, and the value
                // is the element's text; a repeated name keeps the last text read.
                preferences.put(parser.getAttributeValue(null, "Name"), parser.nextText());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR's readMap must read exactly what writeMap writes here.
        dest.writeMap(preferences);
    }

    public static final Parcelable.Creator<GetPatientPreferencesResponse> CREATOR = new Parcelable.Creator<GetPatientPreferencesResponse>() {
        @SuppressWarnings("unchecked")
        public GetPatientPreferencesResponse createFromParcel(Parcel in) {
            GetPatientPreferencesResponse response = new GetPatientPreferencesResponse();
            // Fills the final field of the new response directly, since the field cannot be
            // reassigned.
            in.readMap(response.preferences, String.class.getClassLoader());
            return response;
        }

        public GetPatientPreferencesResponse[] newArray(int size) {
            return new GetPatientPreferencesResponse[size];
        }
    };
}
