package com.brivitra.patientengagement.education;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.education.model.ChaptersResponse;
import com.brivitra.patientengagement.education.model.TitleStatus;
import com.brivitra.patientengagement.education.model.TitlesResponse;

import java.util.List;

/**
 * A class that facilitates the web service calls for education-related tasks.
 */

public interface EducationService {

    /**
     * Builds an unsent request for the education titles tied to an encounter. The two identifiers
     * are passed through as request parameters.
     */
    IWebService<TitlesResponse> getEducationTitlesForEncounter(EncounterContext context, String nowEncounterCsn, String nowEncounterUci);

    /**
     * Builds an unsent request for the chapters of the title named by titleId, within an
     * encounter.
     */
    IWebService<ChaptersResponse> getEducationDetailsForEncounter(String titleId, EncounterContext context, String nowEncounterCsn, String nowEncounterUci);

    /**
     * Same as the encounter variant, but scoped only to a patient.
     */
    IWebService<ChaptersResponse> getEducationDetailsForPatient(String titleId, PatientContext context);

    /**
     * Builds an unsent request that reports the given title statuses; its reply is read as any
     * JSON, and its arrival is what counts.
     */
    IWebService<Object> updateEducationStatus(List<TitleStatus> statuses, EncounterContext context, String nowEncounterCsn, String nowEncounterUci);

    /**
     * Builds an unsent titles request scoped to a patient, with titleId sent as a parameter.
     */
    IWebService<TitlesResponse> getEducationTitlesForPatient(String titleId, PatientContext context);

}
