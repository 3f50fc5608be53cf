/*
 * Represents one encounter read by Gson from JSON, exposing identifiers, location, dates, reasons
 * and features to the rest of the app and travelling between Android components as a Parcelable.
 * Display text such as greetings, headers and date strings is delegated to the encounter's
 * NowContextType, with empty or null fallbacks when no context is set. The Features list is read
 * through a custom Gson adapter that drops features lacking an activity, so each feature in a list
 * read from JSON has a non-null activity. Parcel reads and writes must keep the same field order.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NowEncounter implements IPEEncounter, Parcelable {

    @SerializedName("UniqueContactIdentifier")
    private String uniqueContactIdentifier;

    @SerializedName("ContactSerialNumber")
    private String contactSerialNumber;

    @SerializedName("NowContextID")
    private NowContextType nowContext;

    @SerializedName("DepartmentName")
    private String departmentName;

    @SerializedName("LocationName")
    private String locationName;

    @SerializedName("StartInstant")
    private Date startInstant;

    @SerializedName("EndInstant")
    private Date endInstant;

    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> encounterReasons;

    /**
     * Routes this field through FeatureAdapterFactory instead of Gson's default collection
     * handling.
     */
    @JsonAdapter(FeatureAdapterFactory.class)
    @SerializedName("Features")
    private ArrayList<EncounterFeature> features;

    @SerializedName("EncounterURI")
    private String encounterUri;

    NowEncounter() {
    }

    @Override
    public String getUniversalIdentifier() {
        return uniqueContactIdentifier;
    }

    @Override
    public String getIdentifier() {
        return contactSerialNumber;
    }

    /**
     * Returns null with no context type, whereas getShortDescription returns an empty string in
     * the same case, so callers must handle both.
     */
    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        if (nowContext == null) {
            return null;
        }
        return nowContext.getWelcomeGreeting(context, patientContext, this);
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        if (nowContext == null) {
            return "";
        }
        return nowContext.getShortDescription(context, patientContext);
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        if (nowContext == null) {
            return null;
        }
        return nowContext.getWelcomeHeader(context, patientContext, this);
    }

    /**
     * Returns an empty string when the end date, the context type or the Android context is
     * missing; otherwise the context type formats the date.
     */
    public CharSequence getEndDateText(Context context) {
        if (endInstant == null) {
            return "";
        }
        if (nowContext == null || context == null) {
            return "";
        }
        return nowContext.getEndDateString(context, endInstant);
    }

    public CharSequence getStartDateText(Context context) {
        if (startInstant == null) {
            return "";
        }
        if (nowContext == null || context == null) {
            return "";
        }
        return nowContext.getStartDateString(context, startInstant);
    }

    /**
     * @return The icon of the Now context, or 0 if no context is set
     */
    public int getIcon() {
        if (nowContext == null) {
            return 0;
        }
        return nowContext.getIcon();
    }

    public ArrayList<EncounterReason> getEncounterReasons() {
        return encounterReasons;
    }

    public ArrayList<EncounterFeature> getFeatures() {
        return features;
    }

    public String getLocationName() {
        return locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read fields in the same order writeToParcel writes them, including
     * uniqueContactIdentifier last even though it is declared first; the context enum uses its
     * ordinal with -1 for null and dates use epoch milliseconds with Long.MIN_VALUE for null.
     */
    private NowEncounter(Parcel in) {
        int tmpNowContext = in.readInt();
        this.nowContext = tmpNowContext == -1 ? null : NowContextType.values()[tmpNowContext];
        this.contactSerialNumber = in.readString();
        this.departmentName = in.readString();
        this.locationName = in.readString();
        long tmpStartInstant = in.readLong();
        this.startInstant = tmpStartInstant == Long.MIN_VALUE ? null : new Date(tmpStartInstant);
        long tmpEndInstant = in.readLong();
        this.endInstant = tmpEndInstant == Long.MIN_VALUE ? null : new Date(tmpEndInstant);
        this.encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        this.features = in.createTypedArrayList(EncounterFeature.CREATOR);
        this.encounterUri = in.readString();
        this.uniqueContactIdentifier = in.readString();
    }

    public static final Parcelable.Creator<NowEncounter> CREATOR = new Parcelable.Creator<NowEncounter>() {
        @Override
        public NowEncounter createFromParcel(Parcel source) {
            return new NowEncounter(source);
        }

        @Override
        public NowEncounter[] newArray(int size) {
            return new NowEncounter[size];
        }
    };

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        return encounterUri;
    }

    public NowContextType getNowContextType() {
        return nowContext;
    }

    @Override
    public List<IPEEncounterAlert> getAlerts(IPEPatient patient) {
        List<? extends IPEAlert> alerts = patient.getAlerts();
        List<IPEEncounterAlert> encounterAlerts = new ArrayList<>();
        for (IPEAlert a : alerts) {
            if (a instanceof IPEEncounterAlert) {
                encounterAlerts.add((IPEEncounterAlert) a);
            }
        }
        return encounterAlerts;
    }

    @Override
    public String getNowContext() {
        // The conversion, including the case where nowContext is null, is left to
        // NowContextType.getStringFromValue.
        return NowContextType.getStringFromValue(nowContext);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nowContext == null ? -1 : this.nowContext.ordinal());
        dest.writeString(this.contactSerialNumber);
        dest.writeString(this.departmentName);
        dest.writeString(this.locationName);
        // Null dates become Long.MIN_VALUE so the reading constructor can restore them as null.
        dest.writeLong(this.startInstant == null ? Long.MIN_VALUE : this.startInstant.getTime());
        dest.writeLong(this.endInstant == null ? Long.MIN_VALUE : this.endInstant.getTime());
        // The reading side rebuilds these lists through each element type's CREATOR, so each
        // element's own writeToParcel defines its part of the parcel.
        dest.writeTypedList(this.encounterReasons);
        dest.writeTypedList(this.features);
        dest.writeString(this.encounterUri);
        dest.writeString(this.uniqueContactIdentifier);
    }

    class FeatureAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Type t = type.getType();
            if (!(type.getRawType() == ArrayList.class &&
                    t instanceof ParameterizedType)) {
                return null;
            }

            // The element type is compared by identity with the EncounterFeature class, so a
            // wildcard or any other element type is rejected.
            if (((ParameterizedType) t).getActualTypeArguments()[0] != TypeToken.get(EncounterFeature.class).getType()) {
                return null;
            }
            // Element reading is delegated to Gson's own EncounterFeature adapter, so the field
            // annotations on EncounterFeature still apply.
            return (TypeAdapter<T>) createFeatureListAdapter(gson.getAdapter(EncounterFeature.class));
        }

        private TypeAdapter<ArrayList<EncounterFeature>> createFeatureListAdapter(final TypeAdapter<EncounterFeature> featureAdapter) {
            return new TypeAdapter<ArrayList<EncounterFeature>>() {

                @Override
                public ArrayList<EncounterFeature> read(JsonReader in) throws IOException {
                    // A JSON null yields a null list rather than an empty one, so getFeatures can
                    // return null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }

                    ArrayList<EncounterFeature> retVal = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        EncounterFeature newFeature = featureAdapter.read(in);
                        // Drops entries that read as null or whose activity comes out null; for
                        // example an array of three entries where one is null and one has no
                        // Activity yields a list of one.
                        if (newFeature == null || newFeature.getActivity() == null) {
                            continue;
                        }
                        retVal.add(newFeature);
                    }
                    in.endArray();
                    return retVal;
                }

                @Override
                public void write(JsonWriter out, ArrayList<EncounterFeature> value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    out.beginArray();
                    // Writes every feature as is; no entries are filtered on the way out, so the
                    // filter applies only when reading.
                    for (EncounterFeature f : value) {
                        featureAdapter.write(out, f);
                    }
                    out.endArray();
                }
            };
        }
    }
}
