package com.brivitra.patientengagement.careteam.model;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.careteam.CareTeamWebServiceLocator;
import com.brivitra.patientengagement.careteam.CareTeamWebService.EncounterProvidersResponse;
import com.brivitra.patientengagement.careteam.CareTeamWebService.LegacyEncounterProvidersResponse;
import com.brivitra.patientengagement.careteam.CareTeamWebService.ProvidersResponse;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps care team lists in a ViewModel, with one LiveData per patient context and one per
 * encounter context, so each list is requested from the web service at most once. The public
 * getters add a LiveData entry first and then start the fetch. The completion listener turns the
 * response into a CareTeamList and sets it into that same entry, while a null response or a
 * service error goes to the optional FailureCallback instead. Encounter lists come from one of two
 * endpoints, depending on an organization feature, and patient fetches also record which
 * organizations failed.
 */
public class CareTeamViewModel extends ViewModel {
    /**
     * Callback used to return a webservice error.
     */
    public interface FailureCallback {
        /**
         * Called for service errors, for a null response or provider list, and for an encounter
         * context without an encounter.
         */
        void onFailure(WebServiceFailedException exception);
    }

    /**
     * Both maps are created lazily; keys match by the contexts' equals and hashCode, so an equal
     * context reuses the same entry.
     */
    private Map<PatientContext, MutableLiveData<CareTeamList>> patientResults;
    private Map<EncounterContext, MutableLiveData<CareTeamList>> encounterResults;
    /**
     * Set only when a patient fetch succeeds and shared by all patient contexts, so it holds the
     * result of the most recent successful one.
     */
    private List<PEOrganizationInfo> failedOrganizations;

    /**
     * Creates the map and entry if needed, then uses setValue, which LiveData requires on the main
     * thread; observers of the LiveData returned by getEncounterTeam receive the list.
     */
    private void postEncounterResult(EncounterContext encounterContext, CareTeamList result) {
        if (encounterResults == null) {
            encounterResults = new HashMap<>();
        }

        if (!encounterResults.containsKey(encounterContext)) {
            encounterResults.put(encounterContext, new MutableLiveData<>());
        }

        encounterResults.get(encounterContext).setValue(result);
    }

    /**
     * Same pattern as postEncounterResult, for the LiveData handed out by getPatientTeam.
     */
    private void postPatientResult(PatientContext patientContext, CareTeamList result) {
        if (patientResults == null) {
            patientResults = new HashMap<>();
        }

        if (!patientResults.containsKey(patientContext)) {
            patientResults.put(patientContext, new MutableLiveData<>());
        }

        patientResults.get(patientContext).setValue(result);
    }

    private void fetchEncounterTeam(final Context context, final EncounterContext encounterContext, final FailureCallback callback) {
        // No request is made without an encounter; the LiveData already added by getEncounterTeam
        // stays empty, and because its key is in the map, later calls do not retry.
        if (encounterContext.getEncounter() == null) {
            if (callback != null) {
                callback.onFailure(new WebServiceFailedException(WebServiceExceptionType.RequestParsingError, "IPEEncounter is required."));
            }
            return;
        }

        IWebService webService;
        // Organizations with TREATMENT_TEAM_2019 use getEncounterProviders, and any other
        // organization, including a null one, uses the legacy endpoint. Both pass the encounter's
        // identifier, its universal identifier and the same true flag.
        if (encounterContext.getOrganization() != null && encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM_2019)) {
            webService = CareTeamWebServiceLocator.getInstance()
                    .getEncounterProviders(encounterContext,
                            encounterContext.getEncounter().getIdentifier(),
                            encounterContext.getEncounter().getUniversalIdentifier(),
                            true)
                    .setCompleteListener(new OnWebServiceCompleteListener<EncounterProvidersResponse>() {
                        @Override
                        public void onWebServiceComplete(EncounterProvidersResponse response) {
                            // Only a null response or a null provider list counts as a failure; an
                            // empty provider list still posts an empty CareTeamList.
                            if (response != null && response.getProviders() != null) {
                                postEncounterResult(encounterContext, new CareTeamList(context, response.getProviders()));
                            } else if (callback != null) {
                                callback.onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
        } else {
            webService = CareTeamWebServiceLocator.getInstance()
                    .getEncounterProvidersLegacy(encounterContext,
                            encounterContext.getEncounter().getIdentifier(),
                            encounterContext.getEncounter().getUniversalIdentifier(),
                            true)
                    .setCompleteListener(new OnWebServiceCompleteListener<LegacyEncounterProvidersResponse>() {
                        @Override
                        public void onWebServiceComplete(LegacyEncounterProvidersResponse response) {
                            if (response != null && response.getProviders() != null) {
                                postEncounterResult(encounterContext, new CareTeamList(context, response.getProviders()));
                            } else if (callback != null) {
                                callback.onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
        }

        // The request starts only after both listeners are attached on whichever branch was taken.
        webService.run();
    }

    private void fetchPatientTeam(final Context context, final PatientContext patientContext, final FailureCallback callback) {
        // The cast to WebService lets the completion listener read getFailedOrganizations; the two
        // empty arrays and two true flags are passed as they stand.
        final WebService webService = (WebService) CareTeamWebServiceLocator.getInstance()
                .getProviders(patientContext, new String[0], new String[0],
                        true,
                        true);

        webService.setCompleteListener(new OnWebServiceCompleteListener<ProvidersResponse>() {
            @Override
            public void onWebServiceComplete(ProvidersResponse response) {
                if (response != null && response.getProviders() != null) {
                    // Stored before the list is posted, so observers reacting to the new list can
                    // already read the matching failed organizations.
                    failedOrganizations = webService.getFailedOrganizations();
                    postPatientResult(patientContext, new CareTeamList(context, response.getProviders()));
                } else if (callback != null) {
                    callback.onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }).run();
    }

    /**
     * Requests an encounter care team list. Will make a web service request only once for each encounterContext.
     * @param context used to build the care team list
     * @param encounterContext used for the web service request
     * @param callback Optional callback that is called with an exception in the event of a web service error. null is OK.
     * @return LiveData containing a CareTeamList when the web service request completes successfully.
     */
    public LiveData<CareTeamList> getEncounterTeam(Context context, EncounterContext encounterContext, FailureCallback callback) {
        if (encounterResults == null) {
            encounterResults = new HashMap<>();
        }

        // The entry is added before fetching, so repeat calls with an equal context return the
        // same LiveData without a second request, whether the first is still pending or has
        // failed.
        if (!encounterResults.containsKey(encounterContext)) {
            encounterResults.put(encounterContext, new MutableLiveData<>());
            fetchEncounterTeam(context, encounterContext, callback);
        }

        return encounterResults.get(encounterContext);
    }

    /**
     * Requests a patient care team list. Will make a web service request only once for each patientContext.
     * @param context used to build the care team list
     * @param patientContext used for the web service request
     * @param callback Optional callback that is called with an exception in the event of a web service error. null is OK.
     * @return LiveData containing a CareTeamList when the web service request completes successfully.
     */
    public LiveData<CareTeamList> getPatientTeam(Context context, PatientContext patientContext, FailureCallback callback) {
        if (patientResults == null) {
            patientResults = new HashMap<>();
        }

        // Same once-per-context rule as getEncounterTeam, keyed by patient context.
        if (!patientResults.containsKey(patientContext)) {
            patientResults.put(patientContext, new MutableLiveData<>());

            fetchPatientTeam(context, patientContext, callback);
        }

        return patientResults.get(patientContext);
    }

    /**
     * Null until a patient fetch completes with a non-null provider list.
     */
    public List<PEOrganizationInfo> getFailedOrganizations() {
        return failedOrganizations;
    }
}
