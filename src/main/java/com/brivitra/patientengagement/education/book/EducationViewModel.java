/*
 * Loads one education payload into a LiveData and passes web service failures to an optional
 * callback. Each loadEducation overload creates the LiveData on its first call only and starts the
 * matching fetchEducation. It returns that same LiveData on every later call, so a second call
 * with another payload or context starts no new request. Both fetch paths build a service call
 * from EducationServiceProvider, post the response's list to the LiveData on success, and hand
 * failures to errorListener. The callback is read only when a failure arrives, so it must be set
 * before then for the failure to be reported.
 */
package com.brivitra.patientengagement.education.book;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.model.ChaptersResponse;
import com.brivitra.patientengagement.education.model.EducationChapter;

public class EducationViewModel extends ViewModel {
    /**
     * Created by the first loadEducation call and null until then; once it is non-null, later
     * loadEducation calls skip fetching.
     */
    private MutableLiveData<EducationChapter> resultLiveData;
    private ErrorCallback errorListener;

    /**
     * Listener interface for implementing error handling
     */
    interface ErrorCallback {
        void onFailure(WebServiceFailedException exception);
    }

    /**
     * Fetch the education details from the web service
     */
    private void fetchEducation(String payload, EncounterContext encounterContext) {
        // The request is keyed by both encounter identifiers. With no encounter it returns before
        // any request, so the LiveData from loadEducation never gets a value and no error is
        // reported.
        IPEEncounter encounter = encounterContext.getEncounter();
        if (encounter == null) {
            return;
        }
        IWebService<ChaptersResponse> ws = EducationServiceProvider.getInstance().getEducationDetailsForEncounter(payload, encounterContext,
                encounter.getIdentifier(), encounter.getUniversalIdentifier());
        ws.setCompleteListener(new OnWebServiceCompleteListener<ChaptersResponse>() {
            @Override
            public void onWebServiceComplete(@Nullable ChaptersResponse data) {
                // postValue hands the value to the main thread, so this works even when the
                // service completes on a background thread.
                resultLiveData.postValue(data.getPatientEducationList());
            }
        });
        ws.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                // A failure that arrives with no listener set is dropped.
                if (errorListener != null) {
                    errorListener.onFailure(error);
                }
            }
        });
        ws.run();
    }

    /**
     * Fetch the education details from the web service outside an encounter context
     */
    private void fetchEducation(String payload, PatientContext patientContext) {
        // Same flow as the encounter overload, but with no encounter check because the patient
        // request needs only the payload and context.
        IWebService<ChaptersResponse> ws = EducationServiceProvider.getInstance().getEducationDetailsForPatient(payload, patientContext);
        ws.setCompleteListener(new OnWebServiceCompleteListener<ChaptersResponse>() {
            @Override
            public void onWebServiceComplete(@Nullable ChaptersResponse data) {
                resultLiveData.postValue(data.getPatientEducationList());
            }
        });
        ws.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                if (errorListener != null) {
                    errorListener.onFailure(error);
                }
            }
        });
        ws.run();
    }

    /**
     * Initialize the LiveData payload inside an encounter.
     *
     * @return LiveData containing EducationChapter which observers can subscribe to for completion
     * events.
     */
    MutableLiveData<EducationChapter> loadEducation(String payload, EncounterContext context) {
        // The LiveData is assigned before fetchEducation runs so that the completion callback has
        // a target to post to.
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
            fetchEducation(payload, context);
        }
        return resultLiveData;
    }

    /**
     * Initialize the LiveData payload outside an encounter.
     *
     * @return LiveData containing EducationChapter which observers can subscribe to for completion
     * events.
     */
    MutableLiveData<EducationChapter> loadEducation(String payload, PatientContext patientContext) {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
            fetchEducation(payload, patientContext);
        }
        return resultLiveData;
    }

    /**
     * Sets the callback notified when a web service call fails
     */
    public void setErrorListener(ErrorCallback errorCallback) {
        // Replaces any earlier callback; setting null stops error delivery.
        this.errorListener = errorCallback;
    }

}
