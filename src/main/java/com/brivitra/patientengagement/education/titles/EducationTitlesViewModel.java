/*
 * Caches education title lists as LiveData, one per patient context and one per encounter context,
 * and starts a web service load the first time a given context is requested. getPatientTitles and
 * getEncounterTitles create and store the LiveData before calling the private loader, so the
 * completion callback can find it in the matching map and post the response's list into it. Later
 * requests for an equal context return the same LiveData without reloading. Service failures, and
 * completions that find no LiveData for their context, go to the single ErrorListener if one is
 * set.
 */
package com.brivitra.patientengagement.education.titles;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.model.TitleList;
import com.brivitra.patientengagement.education.model.TitlesResponse;

import java.util.HashMap;
import java.util.Map;

public class EducationTitlesViewModel extends ViewModel {

    /**
     * Receives load failures. The exception is null when a load completed but its context had no
     * LiveData in the map.
     */
    public interface ErrorListener {
        void onError(WebServiceFailedException e);
    }

    /**
     * One LiveData per context. An entry exists from the first get call onward and is never
     * removed here, so each context loads at most once for the ViewModel's lifetime.
     */
    private Map<PatientContext, MutableLiveData<TitleList>> patientTitles;
    private Map<EncounterContext, MutableLiveData<TitleList>> encounterTitles;
    /**
     * Optional. Errors that arrive while it is unset are dropped, so set it before the first get
     * call to see failures from that load.
     */
    private ErrorListener errorListener;

    public EducationTitlesViewModel() {
        patientTitles = new HashMap<>();
        encounterTitles = new HashMap<>();
    }

    /**
     * Requests titles for the context's encounter, using both its identifier and its universal
     * identifier.
     */
    private void loadEncounterTitles(final EncounterContext context) {
        IPEEncounter encounter = context.getEncounter();
        // With no encounter nothing is requested, so the LiveData already stored for this context
        // never gets a value and no error is reported.
        if(encounter == null) {
            return;
        }
        EducationServiceProvider.getInstance().getEducationTitlesForEncounter(context, encounter.getIdentifier(), encounter.getUniversalIdentifier())
                .setCompleteListener(new OnWebServiceCompleteListener<TitlesResponse>() {
                    @Override
                    public void onWebServiceComplete(TitlesResponse titlesResponse) {
                        // Looks the LiveData up again instead of capturing it, which depends on
                        // getEncounterTitles having stored it before starting the load.
                        MutableLiveData<TitleList> data = encounterTitles.get(context);
                        if(data == null) {
                            if (errorListener != null) {
                                errorListener.onError(null);
                            }
                            return;
                        }
                        // postValue may be called from any thread and delivers the value to
                        // observers on the main thread.
                        data.postValue(titlesResponse.getPatientEducationList());
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        }).run();
    }

    /**
     * Same flow as loadEncounterTitles but keyed by patient context; it has no early return, so a
     * request always starts.
     */
    private void loadPatientTitles(final PatientContext context) {
        EducationServiceProvider.getInstance().getEducationTitlesForPatient("", context).setCompleteListener(new OnWebServiceCompleteListener<TitlesResponse>() {
            @Override
            public void onWebServiceComplete(TitlesResponse titlesResponse) {
                MutableLiveData<TitleList> data = patientTitles.get(context);
                if(data == null) {
                    if (errorListener != null) {
                        errorListener.onError(null);
                    }
                    return;
                }
                data.postValue(titlesResponse.getPatientEducationList());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        }).run();
    }

    @NonNull
    public LiveData<TitleList> getEncounterTitles(@NonNull EncounterContext context) {
        MutableLiveData<TitleList> data = encounterTitles.get(context);
        if(data == null) {
            data = new MutableLiveData<>();
            encounterTitles.put(context, data);
            // Only the first request for a context triggers a load, and the returned LiveData
            // stays empty until the response is posted.
            loadEncounterTitles(context);
        }
        return data;
    }

    @NonNull
    public LiveData<TitleList> getPatientTitles(@NonNull PatientContext context) {
        MutableLiveData<TitleList> data = patientTitles.get(context);
        if (data == null) {
            data = new MutableLiveData<>();
            patientTitles.put(context, data);
            // Same caching rule as getEncounterTitles.
            loadPatientTitles(context);
        }
        return data;
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setErrorListener(@NonNull ErrorListener listener) {
        this.errorListener = listener;
    }
}
