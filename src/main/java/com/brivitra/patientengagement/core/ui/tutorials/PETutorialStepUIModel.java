/*
 * Describes one tutorial step, read by Gson from the serialized names below, and turns its
 * resource names into Android resource ids and display text at runtime. getTutorialText chooses
 * the normal or proxy string, fills in the patient nickname, and then applies the instance
 * replacement map followed by the global one. Replacements keep spans because each insertion goes
 * through a SpannableStringBuilder. The Parcelable form carries only the four name strings.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PETutorialStepUIModel implements Parcelable {
    @SerializedName("viewId") private String _viewIdName;
    @SerializedName("icon") private String _iconName;
    @SerializedName("descriptionString") private String _resourceIDString;
    @SerializedName("descriptionStringProxy") private String _resourceIDStringProxy;

    /**
     * Set through setReplacementMap and not written to the parcel, so an instance recreated from a
     * parcel has no per-step replacements.
     */
    private HashMap<String, CharSequence> _replacementMap;

    /**
     * The read order must match writeToParcel: icon, view id, description, then proxy description.
     */
    private PETutorialStepUIModel(Parcel in){
        _iconName = in.readString();
        _viewIdName = in.readString();
        _resourceIDString = in.readString();
        _resourceIDStringProxy = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(_iconName);
        dest.writeString(_viewIdName);
        dest.writeString(_resourceIDString);
        dest.writeString(_resourceIDStringProxy);
    }

    /**
     * Returns 0 when there is no context, when the name is blank, or when getIdentifier finds no
     * drawable with that name.
     */
    int getDisplayIcon(Context context){
        if(context == null || StringUtils.isNullOrWhiteSpace(_iconName)) {
            return 0;
        }
        return context.getResources().getIdentifier(_iconName, "drawable", context.getPackageName());
    }

    CharSequence getTutorialText(Context context, PatientContext patientContext){
        if(context == null){
            return "";
        }
        String resourceString = this._resourceIDString;
        // The proxy text is used only when the patient context reports a proxy and a proxy name is
        // present. Otherwise the normal description is used.
        if(patientContext != null && patientContext.isPatientProxy() && _resourceIDStringProxy != null){
            resourceString = _resourceIDStringProxy;
        }
        String rawString;
        try {
            // An unknown name makes getIdentifier return 0. getString(0) then throws
            // NotFoundException, which leads to the empty result below.
            int identifier = context.getResources().getIdentifier(resourceString, "string", context.getPackageName());
            rawString = context.getResources().getString(identifier);
        } catch (Resources.NotFoundException e) {
            return "";
        }
        // %%PATNAME is replaced before the maps are applied, so a map value can never be undone by
        // it.
        return handleReplacement(patientContext != null && patientContext.getPatient() != null
                ? rawString.replace("%%PATNAME", patientContext.getPatient().getNickname()) : rawString);
    }

    /**
     * The instance map runs first. A key present in both maps therefore takes the instance value,
     * because that key no longer occurs when the global map is applied.
     */
    private CharSequence handleReplacement(CharSequence charSequence){
        charSequence = handleReplacement(charSequence, _replacementMap);
        charSequence = handleReplacement(charSequence, PETutorialController.getGlobalReplacementMap());
        return charSequence;
    }

    // Replaces keys with their mapped values.
    private static CharSequence handleReplacement(CharSequence charSequence, HashMap<String, CharSequence> replacementMap){
        // Nothing is done for a null or empty map or for null or whitespace-only text. Entries
        // with a null key or value are skipped. Entries run in HashMap order, which is
        // unspecified.
        if(replacementMap != null && replacementMap.size() > 0 && !StringUtils.isNullOrWhiteSpace(charSequence)){
            for(Map.Entry<String, CharSequence> replacementEntry : replacementMap.entrySet()) {
                String key = replacementEntry.getKey();
                CharSequence value = replacementEntry.getValue();
                if (key != null && value != null) {
                    charSequence = spannableReplace(charSequence, key, value);
                }
            }
        }
        return charSequence;
    }

    /**
     * Replace the string {@code target} in {@code currentText} with {@code replacement}.
     * @param currentText Current text. This may be a Spannable.
     * @param target Target text to remove.
     * @param replacement Replacement text to insert at index of removed text. This may be a Spannable.
     * @return New text with target replaced with replacement. A Spannable if {@code currentText} is a Spannable.
     */
    private static CharSequence spannableReplace(CharSequence currentText, String target, CharSequence replacement){
        String currentString = currentText.toString();
        SpannableStringBuilder result = new SpannableStringBuilder(currentText);

        // After each replacement the search restarts from the start of the result. "Hi NAME, NAME"
        // with NAME→"Ann" becomes "Hi Ann, NAME" and then "Hi Ann, Ann".
        for (int index = currentString.indexOf(target); index > -1; index = result.toString().indexOf(target)) {
            // Each occurrence gets a fresh copy, so every inserted piece carries its own span
            // objects and does not share them with other insertions.
            replacement = copyCharSequence(replacement);
            result.replace(index, index + target.length(), replacement);
        }

        return result;
    }

    /**
     * Copy the {@code charSequence} by marshalling. This may return a Spannable if {@code charSequence}
     * is a Spannable, otherwise it will return a CharSequence, most likely a
     * {@link android.text.SpannedString}.
     * @param charSequence
     * @return A copy of {@code charSequence}.
     */
    private static CharSequence copyCharSequence(CharSequence charSequence){
        Parcel parcel = Parcel.obtain();
        Parcel outParcel = Parcel.obtain();
        // The text is written to one parcel and its bytes are loaded into a second one. That
        // parcel is rewound to position 0 so CHAR_SEQUENCE_CREATOR reads from the start.
        TextUtils.writeToParcel(charSequence, parcel, 0);
        byte[] bytes = parcel.marshall();
        outParcel.unmarshall(bytes, 0, bytes.length);
        outParcel.setDataPosition(0);
        charSequence = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(outParcel);
        return charSequence;
    }

    int getViewId(Context context){
        if(context == null || StringUtils.isNullOrWhiteSpace(_viewIdName)) {
            return 0;
        }
        // Returns 0 when the context is missing, the name is blank, or no id resource has that
        // name.
        return context.getResources().getIdentifier(_viewIdName, "id", context.getPackageName());
    }

    boolean shouldHighlightView(Context context){
        // True only for a non-empty name that resolves to a nonzero id. Unlike getViewId, a
        // whitespace-only name still goes through getIdentifier.
        return (_viewIdName == null || _viewIdName.isEmpty() ? 0 : context.getResources().getIdentifier(_viewIdName, "id", context.getPackageName())) != 0;
    }

    void setReplacementMap(HashMap<String, CharSequence> replacementMap){
        this._replacementMap = replacementMap;
    }

    public static final Creator<PETutorialStepUIModel> CREATOR = new Creator<PETutorialStepUIModel>() {
        @Override
        public PETutorialStepUIModel createFromParcel(Parcel in) {
            return new PETutorialStepUIModel(in);
        }

        @Override
        public PETutorialStepUIModel[] newArray(int size) {
            return new PETutorialStepUIModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
