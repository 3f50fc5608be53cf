/*
 * Gives screens one view of the signed-in user. The instance getters delegate to EpicService and
 * ConfigurationInfo, while static fields hold session values that reset() clears at once. The
 * static person setters update EpicService first and then the person LiveData of the
 * activity-scoped instance, which ViewModelProviders looks up. getEpicToken turns the integration
 * link's URL into its "launch" token through a callback.
 */
package com.zennorel.mobile.viewModels;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.zennorel.mobile.activities.MainActivity;
import com.zennorel.mobile.helpers.ConfigurationInfo;
import com.zennorel.mobile.models.ActionWithParams;
import com.zennorel.mobile.models.Constants;
import com.zennorel.mobile.models.PatientDemographics;
import com.zennorel.mobile.services.EpicSecurityService;
import com.zennorel.mobile.services.EpicService;
import com.zennorel.mobile.services.PatientDemographicsService;

import java.util.List;

import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The signed-in user as the screens see it. What the SDK knows (login, people, current patient) is
 * read from EpicService on each call; what the app keeps for the session (credentials just used,
 * popups shown, a stored link action, demographics) is held in static fields, so every instance
 * sees the same. Each activity's instance carries the current person as LiveData.
 */
public class UserViewModel extends ViewModel {
    /**
     * reset() sets this back to "", but sets the password back to null.
     */
    public static String username = "";
    public static String password;
    public static int numLoginPopups;
    /** Passcode or biometric login is on for this device; read again by reset(). */
    public static boolean alternativeLoginEnabled;
    public static ActionWithParams storedAction;
    public static PatientDemographics patientDemographics;
    /**
     * Boxed: it stays null until setNewInstall runs, so isNewInstall can return null.
     */
    private static Boolean newInstall;

    /**
     * Written only through the static setters below. setValue requires the main thread.
     */
    private final MutableLiveData<IWPPerson> person = new MutableLiveData<>();

    /**
     * These read EpicService on every call and cache nothing, so two calls can return different
     * answers.
     */
    public boolean isLoggedIn() {
        return EpicService.INSTANCE.isLoggedIn();
    }

    public boolean isPrimary() {
        return EpicService.INSTANCE.isCurrentPatientPrimary();
    }

    public boolean getHasProxies() {
        return EpicService.INSTANCE.getUserHasProxies();
    }

    public List<IWPPatient> getPatientList() {
        return EpicService.INSTANCE.getEpicPatientList();
    }

    public List<IWPPerson> getPersonList() {
        return EpicService.INSTANCE.getEpicPersonList();
    }

    public MutableLiveData<IWPPerson> getPerson() {
        return person;
    }

    public IWPPerson getCurrentEpicPerson() {
        return EpicService.INSTANCE.getEpicPerson();
    }

    public IWPPatient getCurrentEpicPatient() {
        return EpicService.INSTANCE.getEpicPatient();
    }

    public String getSliverUrlAuthenticated() {
        return ConfigurationInfo.INSTANCE.homePageSliverUrl();
    }

    /** The guest sees the same sliver page, loaded without the user's token. */
    public void getSliverUrlGuest(Function1<String, Unit> callback) {
        // The callback runs at once, on the caller's thread, before this method returns.
        callback.invoke(ConfigurationInfo.INSTANCE.homePageSliverUrl());
    }

    /** A guest may see the sliver; a signed-in patient once their security features are loaded. */
    public boolean checkSliverSecurity() {
        IWPPatient patient = getCurrentEpicPatient();
        if (!isLoggedIn()) {
            return true;
        }
        // The value is null until the security list has loaded, so a signed-in user sees no sliver
        // until then.
        List<EpicSecurityService.EpicSecurityList> list = EpicSecurityService.INSTANCE.getEpicSecurityList().getValue();
        if (patient == null || list == null) {
            return false;
        }
        for (EpicSecurityService.EpicSecurityList entry : list) {
            // A match is by account ID. With entries for A and B, patient B passes and patient C
            // falls through to false.
            if (entry.getPatientId().equals(patient.getAccountId())) {
                return true;
            }
        }
        return false;
    }

    /** A page of the sliver's site, opened with the user's token like a sliver click. */
    public String getCovidHistoryUrl() {
        return getSliverUrlAuthenticated() + "?page=covidhistory";
    }

    /** Forgets the last session's credentials, popups and demographics; a stored link action stays. */
    public static void reset() {
        username = "";
        password = null;
        numLoginPopups = 0;
        patientDemographics = null;
        // Recomputed from the device's settings rather than cleared, because those settings
        // outlive the session.
        alternativeLoginEnabled = EpicService.INSTANCE.isPasscodeLoginEnabled() || EpicService.INSTANCE.isBiometricAuthenticationEnabled();
    }

    /**
     * Leaves EpicService's current person as it is. Only the demographics and this activity's
     * LiveData are cleared.
     */
    public static void clearCurrentPatient(FragmentActivity activity) {
        patientDemographics = null;
        // get() returns this activity's instance and creates it if the activity has none yet.
        ViewModelProviders.of(activity).get(UserViewModel.class).person.setValue(null);
    }

    public static void setCurrentPerson(IWPPerson person, FragmentActivity activity) {
        // EpicService is set first, so an observer of person that calls getCurrentEpicPerson
        // already sees the new one.
        EpicService.INSTANCE.setCurrentPerson(person);
        ViewModelProviders.of(activity).get(UserViewModel.class).person.setValue(person);
    }

    /**
     * Searches linearly by account ID. If nothing matches, nothing changes and no error is raised.
     */
    public static void setCurrentPerson(String accountId, MainActivity activity) {
        for (IWPPerson person : EpicService.INSTANCE.getEpicPersonList()) {
            if (accountId.equals(person.getAccountId())) {
                setCurrentPerson(person, activity);
                return;
            }
        }
    }

    /** Loads the current patient's demographics when the config shows them. */
    public static void setPatientDemographics() {
        // When the config hides demographics, nothing is fetched and the stored value stays as it
        // is, which is null after reset().
        if (ConfigurationInfo.INSTANCE.displayPatientDemographics()) {
            PatientDemographicsService.INSTANCE.fetchDemographics();
        }
    }

    public static void setPatientDemographics(PatientDemographics demographics) {
        patientDemographics = demographics;
    }

    public static PatientDemographics getPatientDemographics() {
        return patientDemographics;
    }

    /**
     * The bearer token of the app's own API: the launch token of the patient's AES integration
     * link. No answer comes while no patient is signed in.
     */
    public static void getEpicToken(Function1<String, Unit> callback) {
        // A null URL reaches the callback as null. For a URL whose query is launch=abc&x=1, the
        // callback gets "abc", and it gets null if there is no launch parameter.
        EpicService.INSTANCE.getEpicTokenUrl(Constants.Companion.getIds().getAesIntegrationFDIID(), url -> {
            callback.invoke(url == null ? null : Uri.parse(url).getQueryParameter("launch"));
            // Returning Unit.INSTANCE satisfies the Kotlin function type from Java.
            return Unit.INSTANCE;
        });
    }

    public static void setStoredAction(ActionWithParams action) {
        storedAction = action;
    }

    public static void setNewInstall(boolean value) {
        newInstall = value;
    }

    public static Boolean isNewInstall() {
        return newInstall;
    }

    public static int getNumLoginPopups() {
        return numLoginPopups;
    }

    public static void setNumLoginPopups(int value) {
        numLoginPopups = value;
    }

    public static String getUsername() {
        return username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String value) {
        password = value;
    }
}
