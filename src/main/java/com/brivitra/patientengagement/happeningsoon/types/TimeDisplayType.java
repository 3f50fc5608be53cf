package com.brivitra.patientengagement.happeningsoon.types;

import com.google.gson.annotations.SerializedName;

/**
 * Represents how to display the time of a Happening Soon item
 * High resolution types support disambiguating items that look like they will be at the same time
 * whereas lower resolutions will give a more general sense of time.
 */
public enum TimeDisplayType
{
    /**
     * The serialized names are the wire values "1" to "4" used by Gson. Renaming a constant is
     * harmless, but changing a name or reordering the annotations changes what is read.
     */
    @SerializedName("1") EXACT,         // Exact event times, ie: 9:30 AM
    @SerializedName("2") NEARBY,        // Nearby times rounded to the nearest hour, ie: 9AM
    @SerializedName("3") TIME_OF_DAY,   // A time of day, ie: morning
    @SerializedName("4") DAY_ONLY       // Date only
}
