/*
 * Gson model of the problems response, with the hospital and other problem lists filled from their
 * JSON keys.
 */
package com.brivitra.patientengagement.problemlist.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Web service response with the problems treated in the encounter and the patient's other problems.
 */
public class EncounterProblemsResponse {
    @SerializedName("HospitalProblems")
    private List<EncounterProblem> hospitalProblems;

    @SerializedName("OtherProblems")
    private List<EncounterProblem> otherProblems;

    public List<EncounterProblem> getHospitalProblems() {
        // A missing list comes back as a new empty list, so callers never see null; anything added
        // to that list is not kept.
        return hospitalProblems == null ? new ArrayList<>() : hospitalProblems;
    }

    public List<EncounterProblem> getOtherProblems() {
        return otherProblems == null ? new ArrayList<>() : otherProblems;
    }
}
