/*
 * Gson-mapped list of time-zone names, exposed to callers as TimeZoneChoice objects.
 */
package com.brivitra.patientengagement.todo.models.responses;

import com.brivitra.patientengagement.todo.models.TimeZoneChoice;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimeZonesResponse {
    @SerializedName("TimeZones")
    private ArrayList<String> timeZones = new ArrayList<>();

    /**
     * Wraps each stored name, in order, into a new list built on every call, so editing the result
     * leaves the stored names untouched.
     */
    public ArrayList<TimeZoneChoice> getTimeZones(){
        ArrayList<TimeZoneChoice> choices = new ArrayList<>();
        for(String IANA : timeZones){
            choices.add(new TimeZoneChoice(IANA));
        }
        return choices;
    }
}
