/*
 * Keeps process-wide session state in one static map whose keys are upper-cased with Locale.US and
 * whose values are wrapped in SessionValue. Typed getters read and cast entries, and fall back to
 * defaults such as an empty string, 0, false or -1 when a key is absent. onLoginResponse wipes the
 * map and refills it from a login response. setPatientAccesses loads the patient list and resets
 * the current index. setCurrentUserIndex switches patient and drops every entry whose key does not
 * begin with "keep_" in any case, so per-patient caches such as medications and flowsheet data
 * last only for one patient.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsHelper;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.SessionAuditLog;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardManager;
import epic.mychart.android.library.tracking.TrackingConfig;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.webapp.WebAppContext;
import epic.mychart.android.library.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory store for session values. Keys are case-insensitive; keys starting with "keep_" survive a patient context switch.
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue", "unused"})
public final class SessionStore {
    // Every stored entry is a non-null SessionValue, even when the wrapped object is null. A key
    // that holds null therefore still counts as present for hasValue, putValue and removeValue,
    // while getValue returns null for it just as for a missing key.
    private static final Map<String, SessionValue> sessionValues = new HashMap<>();
    // Held outside the map, so neither clear() nor a patient switch discards it. setServer applies
    // it to each server that is stored afterward.
    private static MyChartBrandingConfiguration brandingConfig;

    // Removes entries through the iterator so the map can be changed while it is walked. Keys are
    // already upper-case, so "keep_user", "Keep_allowRxRefill" and "KEEP_x" all survive. Keys such
    // as "iLocalUserIndex", "login_status" and the ".utilities.Session#..." caches are removed.
    private static void removeNonKeepEntries() {
        Iterator iterator = sessionValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SessionValue> entry = (Map.Entry) iterator.next();
            if (!entry.getKey().toUpperCase(Locale.US).startsWith("KEEP_")) {
                iterator.remove();
            }
        }
    }

    /***
     * Places a new key-value pair in the Session
     * @param sKey   the key of the value to be placed in the Session
     * @param oValue the value to be placed in the Session
     */
    public static boolean putValue(String sKey, Object oValue) {
        // Returns true when the key was already present, because put hands back the old non-null
        // wrapper. A null key throws NullPointerException from toUpperCase.
        boolean valueOverwritten = false;
        SessionValue newValue = new SessionValue(oValue);
        if (sessionValues.put(sKey.toUpperCase(Locale.US), newValue) != null) {
            valueOverwritten = true;
        }
        return valueOverwritten;
    }

    // With no patient selected (index -1), getCurrentPatient is null and patientHasCode returns
    // false.
    public static boolean currentPatientHasCode(String code) {
        PatientAccess patient = getCurrentPatient();
        return patientHasCode(code, patient);
    }

    /**
     * Returns the value of the object associated with the provided key.
     *
     * @param sKey the name of the preference to be retrieved by the Session
     * @return the value associated with the given key, or null if no such value exists.
     */
    private static Object getValue(String sKey) {
        // The hasValue check and the null wrapper check both lead to null, so callers cannot tell
        // a missing key from a stored null.
        Object returnValue = null;

        if (!hasValue(sKey))
            return returnValue;

        SessionValue sessionValue = sessionValues.get(sKey.toUpperCase(Locale.US));
        if (sessionValue != null) {
            returnValue = sessionValue.getValue();
        }
        return returnValue;
    }

    /**
     * Clears Session
     */
    public static void clear() {
        // Unlike a patient switch, this also drops "keep_" entries. brandingConfig lives outside
        // the map and is left alone.
        sessionValues.clear();
    }

    /**
     * Checks Session to see if a value exists for the given sKey.
     *
     * @param sKey the name of the preference to check for in the Session
     * @return true if Session contains a value for sKey, or false otherwise.
     */
    public static boolean hasValue(String sKey) {
        return sessionValues.containsKey(sKey.toUpperCase(Locale.US));
    }

    /**
     * Removes the value held at the provided key.
     * @param key	The key for the Session value you wish to remove
     * @return A boolean value indicating whether or not the value was removed. A false means that that the value wasn't found, and was not removed (it did not exist).
     */
    public static boolean removeValue(String key) {
        // Returns true whenever the key existed, even if the stored value was null, because the
        // removed wrapper itself is never null.
        Object previousValue = sessionValues.remove(key.toUpperCase(Locale.US));
        return previousValue != null;
    }

    public static PatientContext getPatientContext() {
        // The current patient passed in is null while no patient is selected or the index is out
        // of range.
        return ContextProvider.get().getContext(getServer(), getUser(), getCurrentPatient());
    }

    public static IWPPerson getCurrentPerson() {
        // Falls back to the logged-in user when no patient is selected. getCurrentPatient is
        // evaluated twice.
        return getCurrentPatient() == null ? getUser() : getCurrentPatient();
    }

    public static UserContext getUserContext() {
        return ContextProvider.get().getContext(getServer(), getUser());
    }

    static int getDefaultColor() {
        // Unboxes the stored Integer and returns 0 when the key is unset.
        return getValue("keep_defaultcolor") == null ? 0 : (Integer) getValue("keep_defaultcolor");
    }

    public static String getSelectedMethod() {
        return (String) getValue("keep_selectedMethod");
    }

    public static AuthenticationService.LoginResult getLoginResult() {
        // "login_status" has no "keep_" prefix, so any patient switch removes it and this then
        // returns null.
        return (AuthenticationService.LoginResult) getValue("login_status");
    }

    /**
     * Get the last known accountId for the user.
     *
     * @return empty string if not set
     */
    @NonNull
    public static String getAccountId() {
        // Reads the same entry as getUser and returns an empty string rather than null before
        // login or after clearUser.
        AuthenticateResponse response = (AuthenticateResponse) getValue("keep_user");

        if (response != null) {
            return response.getAccountId();
        }
        return "";
    }

    public static String getPatientUsername() {
        return (String) getValue("keep_sPatientUsername");
    }

    public static String getWebsiteName() {
        String result = (String) getValue("keep_websitename");

        return result == null ? "" : result;
    }

    /**
     * Return the account ID for the patient that is currently selected
     *
     * @return Empty string if no patient is selected
     */
    public static String getCurrentAccountId() {
        // With index -1, getPatientAt returns null, so the result is "".
        return getAccountIdAt(getCurrentUserIndex());
    }

    public static String getAccountIdAt(int index) {
        PatientAccess patientAccess = getPatientAt(index);
        return patientAccess == null ? "" : patientAccess.getAccountId();
    }

    static String getTicket() {
        return (String) getValue("keep_sTicket");
    }

    public static AuthenticateResponse getUser() {
        return (AuthenticateResponse) getValue("keep_user");
    }

    public static IWPPatient getUserPatient(){
        return new PatientAccess(SessionStore.getUser());
    }

    public static ArrayList<Medication> getMedicationList() {
        // The key lacks "keep_", so the list is dropped on every patient switch and callers must
        // reload it for the new patient.
        return (ArrayList<Medication>) getValue(".utilities.Session#KEY_MEDICATIONLIST");
    }

    public static void clearMedicationList() {
        SessionStore.removeValue(".utilities.Session#KEY_MEDICATIONLIST");
    }

    public static void clearUser() {
        SessionStore.removeValue("keep_user");
    }

    public static String getBrandName() {
        // Returns null before setServer has stored a server.
        return getServer() == null ? null : getServer().getMyChartBrandName();
    }

    public static ServerColors getServerColors() {
        return (ServerColors) getValue("keep_.utilities.Session#KEY_SERVERCOLORS");
    }

    public static int getThemeResource() {
        ServerColors colors = getServerColors();
        // Uses the light theme until setServer has stored the server colors.
        return colors == null ? R.style.MyChartTheme_Light : colors.getColorTheme().getThemeResource();

    }

    public static int getPatientAccessCount() {
        Object patients = getValue("keep_sPatientAccess");
        // A missing key or a non-List value both give 0.
        return patients instanceof List<?> ? ((List) patients).size() : 0;
    }

    public static boolean isValidIndex(int nIndex) {
        // Treats -1 as valid, meaning "no patient selected". With 3 patients, -1 through 2 pass
        // and 3 fails.
        return (nIndex >= -1) && (nIndex < SessionStore.getPatientAccesses().size());
    }

    public static TermsConditionsEnum getTermsConditions() {
        return (TermsConditionsEnum) getValue("keep_login_termsconditions");
    }

    public static String getAllowed() {
        String allowed = (String) getValue("keep_allowed");

        return allowed;
    }

    public static String getNicknameAt(int patientIndex) {

        List<PatientAccess> patientAccess = (List<PatientAccess>) getValue("keep_sPatientAccess");

        // This checks both bounds, so a negative index such as -1 returns an empty string.
        if (patientAccess != null && patientIndex >= 0 && patientAccess.size() > patientIndex && patientAccess.get(patientIndex) != null) {
            return patientAccess.get(patientIndex).getNickname();
        }

        return "";
    }

    static SessionAuditLog getAuditLog() {
        return (SessionAuditLog) getValue("keep_auditLog");
    }

    public static boolean isCurrentProxy() {
        return isProxyIndex(getCurrentUserIndex());
    }

    /***
     * Switches the current patient context, dropping all values whose keys do not start with "keep_".
     *
     * @param index Sets the current proxy index.
     */
    public static void setCurrentUserIndex(Context context, int index) {
        // Defaults to -1 when no index has been stored yet, for example after clear().
        int prevIndex = getValue("iLocalUserIndex") == null ? -1 : (Integer) getValue("iLocalUserIndex");
        // When the index is unchanged, no entries are dropped and nothing is logged, but the web
        // app context is still updated at the end.
        if (prevIndex != index) {
            // An exit is logged only when leaving a real patient index that isProxyIndex reports
            // as a proxy.
            if (prevIndex > -1) {
                //log exit
                if (isProxyIndex(prevIndex))
                    ActivityLauncher.logAuditItem(new AuditLogItem(AuditLogItem.LogType.ProxyExit, AuditLogItem.CommandActionType.Get, "Leaving proxy context"));
            }

            // Must run before the new index is stored, because "iLocalUserIndex" has no "keep_"
            // prefix and would be wiped. It also discards "login_status", the medication list and
            // all flowsheet caches.
            removeNonKeepEntries();

            putValue("iLocalUserIndex", index);

            // Logged after the new index is stored, so getCurrentAccountId reports the newly
            // selected patient's account.
            if (index > -1) {
                //log access
                ActivityLauncher.logAuditItem(new AuditLogItem(AuditLogItem.LogType.SwitchContext, AuditLogItem.CommandActionType.Get, String.format("Child WPR ID: %s", SessionStore.getCurrentAccountId()), true));

                //log proxy
                if (isProxyIndex(index))
                    ActivityLauncher.logAuditItem(new AuditLogItem(AuditLogItem.LogType.ProxyEnter, AuditLogItem.CommandActionType.Get, "Entering proxy context"));
            }

            // The component is optional, and a null result means nothing needs to be told about
            // the switch.
            IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowAPI != null) {
                myChartNowAPI.onPatientContextChanged();
            }
        }
        // Runs on every call, including when the index did not change.
        WebAppContext.setPatientIndex(context, getCurrentUserIndex());
    }

    public static boolean isTrusted() {
        // A Boolean left unset is read as false. The same pattern is used by the other flag
        // getters below.
        return getValue("keep_trusted") != null && (boolean) getValue("keep_trusted");
    }

    public static boolean isFinlandEnv() {
        return getValue("keep_finlandEnv") != null && (boolean) getValue("keep_finlandEnv");
    }

    public static boolean isMyChartWebApp() {
        // The decision depends on whether the stored user's login is still incomplete.
        return WebAppUtil.isWebAppEnabled(isLoginIncomplete());
    }

    public static boolean supportsNativeMedications() {
        // This and supportsNonWebAppMedications both need the 2019 medications flag and differ
        // only in the web app check, so at most one of them is true.
        return isMyChartWebApp() && hasMoMedicationsFeature();
    }

    public static boolean hasMoMedicationsFeature() {
        return hasFeatures2019(AuthenticateResponse.Available2019Features.MO_MEDICATIONS);
    }

    public static boolean isLoginIncomplete() {
        final AuthenticateResponse user = getUser();
        // Returns false when no user is stored.
        return user != null && !user.isLoginComplete();
    }

    /**
     * Returns whether the given index refers to a proxy, or the login is incomplete.
     *
     * @param index the patient index to check
     * @return true if the index is not the user's own or the login is incomplete
     */
    public static boolean isProxyIndex(int index) {
        // Index 0 is the user's own record. For example, index 2 gives true, index 0 gives false
        // once login is complete, and index -1 gives true.
        return index != 0 || isLoginIncomplete();
    }

    public static boolean isLoggedInWithSaml() {
        return getValue("keep_userloggedinwithsaml") != null && (boolean) getValue("keep_userloggedinwithsaml");
    }

    public static boolean isSecondaryLoginDisabled() {
        boolean isLoggedInWithSaml = isLoggedInWithSaml();
        // True when the user logged in with SAML and the smart-app second login is not enabled, or
        // when the stored disable flag is set.
        return (isLoggedInWithSaml && !AccountSettingsHelper.isSmartAppSecondLoginEnabled()) || (getValue("keep_secondarylogindisabled") != null && (boolean) getValue("keep_secondarylogindisabled"));
    }

    public static boolean isUsingBluetoothBeacons() {
        return getValue("keep_isUsingBluetoothBeacons") != null && (boolean) getValue("keep_isUsingBluetoothBeacons");
    }

    public static boolean supportsNonWebAppMedications() {
        return !isMyChartWebApp() && hasMoMedicationsFeature();
    }

    public static boolean shouldRefreshHomeAlerts() {
        Object com = getValue("keep_Refresh_All_Home_Alerts");
        // A flag that was never set means no refresh.
        return (com != null && (boolean) com);
    }

    public static boolean shouldShowNonProductionWarning() {
        return getValue("keep_showNonProductionWarning") != null && (boolean) getValue("keep_showNonProductionWarning");
    }

    public static HashMap<String, CustomFeature> getUpcomingApptLinks() {
        Object com = getValue("keep_upcomingApptLinks");
        // Returns null before setUpcomingApptLinks is called. This is an unchecked cast of the
        // stored map.
        return (HashMap<String, CustomFeature>) com;
    }

    public static void setUpcomingApptLinks(List<CustomFeature> apptLinks) {
        HashMap<String, CustomFeature> appts = new HashMap<>();
        for (CustomFeature feature : apptLinks) {
            // Features with a null or empty key are skipped. When keys repeat, the later feature
            // replaces the earlier one.
            if (feature.getKey() != null && !feature.getKey().isEmpty())
                appts.put(feature.getKey(), feature);
        }
        // Stored under "keep_", so the links survive patient switches.
        putValue("keep_upcomingApptLinks", appts);
    }

    private static String getPatientNameAt(int currentUserIndex) {
        // Returns an empty string for -1, meaning no patient is selected.
        if (currentUserIndex == -1) return "";
        List<PatientAccess> patientAccess = (List<PatientAccess>) getValue("keep_sPatientAccess");

        if (patientAccess != null && patientAccess.size() > currentUserIndex && patientAccess.get(currentUserIndex) != null) {
            return patientAccess.get(currentUserIndex).getName();
        }

        return "";
    }

    public static int getCurrentUserIndex() {
        Integer currentIndex = (Integer) getValue("iLocalUserIndex");
        // Returns -1 when no index is stored, for example after a patient switch wipes it before
        // storing the new one or after clear().
        return currentIndex != null ? currentIndex : -1;
    }

    public static Map<String, FlowsheetRowWithReadings> getFlowsheetReadingsMap(String patientId) {
        // Outer map is keyed by patient id. It and the inner map are created on first use and
        // stored, and the live inner map is returned so the caller's additions stay in the session
        // until a patient switch or clearFlowsheetCaches.
        Object retVal = getValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
        if (retVal == null) {
            putValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP", new HashMap<String, Map<String, FlowsheetRowWithReadings>>());
            retVal = getValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
            ((Map) retVal).put(patientId, new HashMap<String, FlowsheetRowWithReadings>());
        }
        Map<String, Map<String, FlowsheetRowWithReadings>> returnVal = (Map<String, Map<String, FlowsheetRowWithReadings>>) retVal;
        Map<String, FlowsheetRowWithReadings> readingsMap = returnVal.get(patientId);
        // Covers later calls for a patient id not yet seen once the outer map exists.
        if (readingsMap == null) {
            returnVal.put(patientId, new HashMap<String, FlowsheetRowWithReadings>());
            readingsMap = returnVal.get(patientId);
        }
        return readingsMap;
    }

    public static Map<String, Date> getFlowsheetLastReadings(String patientId) {
        // Uses the same lazy two-level creation as getFlowsheetReadingsMap, mapping each patient
        // id to a map of Dates.
        Object retVal = getValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
        if (retVal == null) {
            putValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS", new HashMap<String, Map<String, Date>>());
            retVal = getValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
            ((Map) retVal).put(patientId, new HashMap<String, Date>());
        }
        Map<String, Map<String, Date>> returnVal = (Map<String, Map<String, Date>>) retVal;
        Map<String, Date> readingsMap = returnVal.get(patientId);
        if (readingsMap == null) {
            returnVal.put(patientId, new HashMap<String, Date>());
            readingsMap = returnVal.get(patientId);
        }
        return readingsMap;
    }

    public static CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        // Returns NoStatus when nothing has been stored.
        Object consent = getValue("keep_communityconsentstatus");

        if (consent != null) {
            return (CommunityUtil.CommunityConsentStatus) consent;
        }
        return CommunityUtil.CommunityConsentStatus.NoStatus;
    }

    public static List<FlowsheetReading> getFlowsheetReadings(String patientId) {
        // Unlike the other flowsheet getters, this creates nothing and returns null when the map
        // or the patient's entry is missing.
        Map<String, List<FlowsheetReading>> returnVal = (Map<String, List<FlowsheetReading>>) getValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        if (returnVal == null) {
            return null;
        }
        return returnVal.get(patientId);
    }

    public static PatientAccess getCurrentPatient() {
        int index = getCurrentUserIndex();
        return getPatientAt(index);
    }

    public static PatientAccess getPatientAt(int index) {
        ArrayList<PatientAccess> patients = getPatientAccesses();
        // Out-of-range indexes, including -1, give null. The catch also turns any failure while
        // reading the list into null.
        if (patients == null || patients.size() <= index || index < 0) {
            return null;
        }
        try {
            return patients.get(index);
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static ArrayList<PatientAccess> getPatientAccesses() {
        Object patientAccesses = getValue("keep_sPatientAccess");
        // The empty default is a new list that is never stored, so items added to it are not kept
        // in the session.
        return (ArrayList<PatientAccess>) (patientAccesses != null ? patientAccesses : new ArrayList<PatientAccess>());
    }

    public static String getCurrentPatientName() {
        return getPatientNameAt(getCurrentUserIndex());
    }

    public static String getCurrentPatientNickname() {
        return getNicknameAt(getCurrentUserIndex());
    }

    public static boolean allowsRxRefill() {
        // The mixed-case key still matches the entry stored in onLoginResponse because both sides
        // are upper-cased.
        return getValue("Keep_allowRxRefill") != null && (boolean) getValue("Keep_allowRxRefill");
    }

    public static WebServer getServer() {
        return (WebServer) getValue("keep_.utilities.Session#KEY_SERVER");
    }

    public static int indexOfPatient(IWPPatient patient) {
        // Returns -1 when the patient is not in the list. Matching uses the list's equals
        // comparison.
        return getPatientAccesses().indexOf(patient);
    }

    public static boolean patientHasCode(String code, IWPPatient wpPatient) {
        // Null and any IWPPatient that is not a PatientAccess give false.
        if (!(wpPatient instanceof PatientAccess))
            return false;

        PatientAccess patient = (PatientAccess) wpPatient;

        if (patient.getCodes() == null)
            return false;

        // Compares codes without regard to case and stops at the first match.
        for (String myCode : patient.getCodes()) {
            if (myCode.equalsIgnoreCase(code))
                return true;
        }
        return false;
    }

    public static boolean personHasCode(String code, IWPPerson iwpPerson) {
        if(iwpPerson == null){
            return false;
        }
        if (iwpPerson instanceof PatientAccess) {
            // Uses contains on the codes rather than the case-insensitive loop used by
            // patientHasCode.
            return ((PatientAccess) iwpPerson).getCodes().contains(code);
        }
        if (iwpPerson instanceof AuthenticateResponse) {
            return ((AuthenticateResponse) iwpPerson).getCodes().contains(code);
        }
        return false;
    }

    @Nullable
    public static Bitmap getPatientPhoto(@NonNull Context context, int index) {
        // Returns null when the index is out of range.
        PatientAccess patientAccess = getPatientAt(index);
        if (patientAccess != null) {
            return patientAccess.getPhoto(context, false);
        }

        return null;
    }

    public static boolean patientAtHasCode(String code, int index) {
        PatientAccess patient = getPatientAt(index);
        return patientHasCode(code, patient);
    }

    private static boolean anyPatientHasCode(Set<String> codes, IWPPatient wpPatient) {
        // A null set means no restriction and passes. An empty set matches nothing and gives
        // false.
        if (codes == null)
            return true;

        for (String code : codes) {
            if (patientHasCode(code,wpPatient))
                return true;
        }
        return false;
    }

    public static boolean anyPatientAtHasCode(Set<String> codes, int index) {
        return anyPatientHasCode(codes, getPatientAt(index));
    }

    public static boolean currentPatientHasAny(Set<String> codes) {
        return anyPatientHasCode(codes, getCurrentPatient());
    }

    public static boolean hasFeatures2014(@NonNull AuthenticateResponse.Available2014Features features) {
        Long featureFlags = (Long) getValue("keep_features2014");
        // All bits of the feature must be set. Flags 0b1011 and feature 0b0011 give 0b0011, so
        // true. Feature 0b0110 gives 0b0010, so false. Unset flags give false. The other
        // hasFeatures methods work the same way, each on its own year's key.
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2015(@NonNull AuthenticateResponse.Available2015Features features) {
        Long featureFlags = (Long) getValue("keep_features2015");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2016(@NonNull AuthenticateResponse.Available2016Features features) {
        Long featureFlags = (Long) getValue("keep_features2016");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2017(@NonNull AuthenticateResponse.Available2017Features features) {
        Long featureFlags = (Long) getValue("keep_features2017");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2018(@NonNull AuthenticateResponse.Available2018Features features) {
        Long featureFlags = (Long) getValue("keep_features2018");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2019(@NonNull AuthenticateResponse.Available2019Features features) {
        Long featureFlags = (Long) getValue("keep_features2019");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2020(@NonNull AuthenticateResponse.Available2020Features features) {
        Long featureFlags = (Long) getValue("keep_features2020");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasFeatures2021(@NonNull AuthenticateResponse.Available2021Features features) {
        Long featureFlags = (Long) getValue("keep_features2021");
        return (featureFlags != null && (featureFlags & features.getValue()) == features.getValue());
    }

    public static boolean hasProviderPhotos() {
        return hasFeatures2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }

    //region H2G FT
    public static boolean hasH2GActions() {
        return hasFeatures2019(AuthenticateResponse.Available2019Features.H2GActions);
    }
    //endregion

    //region SessionSetters
    public static void setMedicationList(List<Medication> medicationList) {
        // The key lacks "keep_", so the list lasts only until the next patient switch.
        putValue(".utilities.Session#KEY_MEDICATIONLIST", medicationList);
    }

    static void setPatientPhotoUri(int index, Uri uri) {
        // Changes the PatientAccess held in the stored list in place, so the new URI is seen by
        // every later reader.
        PatientAccess patientAccessAtIndex = SessionStore.getPatientAt(index);
        if (patientAccessAtIndex != null) {
            patientAccessAtIndex.setPhotoUri(uri);
        }
    }

    public static void clearPatientPhotoUri(int index) {
        setPatientPhotoUri(index, null);
    }

    public static void setPatientAccesses(List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> patientAccesses) {
        // Each entry is wrapped together with its position, so its index matches its place in the
        // stored list.
        List<PatientAccess> parsedPatients = new ArrayList<>();
        int index = 0;
        for (com.brivitra.patientengagement.authentication.login.models.PatientAccess access : patientAccesses) {
            parsedPatients.add(new PatientAccess(access, index++));
        }

        // Starts on the user's own record (0), or on no patient (-1) while login is incomplete.
        // The index is written directly, so no entries are dropped and no audit items are logged
        // here.
        int iCurrentIndex = isLoginIncomplete() ? -1 : 0;
        putValue("iLocalUserIndex", iCurrentIndex);
        // Stored under "keep_", so later patient switches keep the list.
        putValue("keep_sPatientAccess", parsedPatients);

        // The context provider is updated in order: organization, then the logged-in user, then
        // the patients under that server and user.
        ContextProvider.get().updateOrganization(SessionStore.getServer());
        List<IPEUser> contextUsers = new ArrayList<>();
        contextUsers.add(getUser());
        ContextProvider.get().updateUser(SessionStore.getServer(), contextUsers);
        List contextPatients = new ArrayList<>();
        contextPatients.addAll(parsedPatients);
        ContextProvider.get().updatePatients(SessionStore.getServer(), getUser(), contextPatients);

    }

    public static void setServer(Context ctx, WebServer server) {
        // The passed server is changed before it is stored.
        if (brandingConfig != null) {
            server.setBrandingConfiguration(brandingConfig);
        }
        putValue("keep_.utilities.Session#KEY_SERVER", server);
        // Colors are rebuilt from each new server, so getThemeResource follows the latest server.
        putValue("keep_.utilities.Session#KEY_SERVERCOLORS", new ServerColors(ctx, server));
    }

    public static void setBrandingConfig(MyChartBrandingConfiguration brandingConfig) {
        // Has no effect on a server already stored. It applies only to later setServer calls.
        SessionStore.brandingConfig = brandingConfig;
    }

    public static void setFlowsheetReadings(String patientId, List<FlowsheetReading> readings) {
        Object retVal = getValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        if (retVal == null) {
            putValue(".utilities.Session#KEY_FLOWSHEET_READINGS", new HashMap<String, List<FlowsheetReading>>());
            retVal = getValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        }

        Map<String, List<FlowsheetReading>> flowsheetReadings = (Map<String, List<FlowsheetReading>>) retVal;
        // Replaces any earlier readings for this patient. Passing null stores null for that id.
        flowsheetReadings.remove(patientId);
        flowsheetReadings.put(patientId, readings);
    }

    public static List<FlowsheetRowWithReadings> getAdjustedRows(String patientId) {
        // Uses lazy creation like the other flowsheet caches. It returns the live list, so callers
        // may add to it directly.
        Object retVal = getValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
        if (retVal == null) {
            putValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS", new HashMap<String, List<FlowsheetRowWithReadings>>());
            retVal = getValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
        }
        Map<String, List<FlowsheetRowWithReadings>> returnVal = (Map<String, List<FlowsheetRowWithReadings>>) retVal;
        List<FlowsheetRowWithReadings> adjustedList = returnVal.get(patientId);
        if (adjustedList == null) {
            returnVal.put(patientId, new ArrayList<FlowsheetRowWithReadings>());
            adjustedList = returnVal.get(patientId);
        }
        return adjustedList;
    }

    public static void addAdjustedRow(String patientId, FlowsheetRowWithReadings row) {
        Object retVal = getValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
        if (retVal == null) {
            putValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS", new HashMap<String, List<FlowsheetRowWithReadings>>());
            retVal = getValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
        }
        Map<String, List<FlowsheetRowWithReadings>> returnVal = (Map<String, List<FlowsheetRowWithReadings>>) retVal;
        List<FlowsheetRowWithReadings> adjustedList = returnVal.get(patientId);
        if (adjustedList == null) {
            returnVal.put(patientId, new ArrayList<FlowsheetRowWithReadings>());
            adjustedList = returnVal.get(patientId);
        }
        // Creates the outer map and the patient's list when missing, then appends, so duplicate
        // rows are kept.
        adjustedList.add(row);
    }
    //endregion

    //region Session cleanup
    public static void clearFlowsheetCaches() {
        // Removes all four flowsheet caches. The getters that create caches will rebuild empty
        // ones on their next call.
        removeValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        removeValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
        removeValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
        removeValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
    }
    //endregion

    //region Community
    public static void setCommunityConsentStatus(CommunityUtil.CommunityConsentStatus status) {
        // Stored under "keep_", so the status survives patient switches.
        putValue("keep_communityconsentstatus", status);
    }
    //endregion


    public static void setRefreshHomeAlerts(boolean refreshHomeAlerts) {
        putValue("keep_Refresh_All_Home_Alerts", refreshHomeAlerts);
    }

    public static void onLoginResponse(Context context, com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response, IAuthenticationComponentAPI.IPhonebookEntry server) {
        // Manager settings and locale are applied before clear(), since they live outside this
        // map.
        AuthenticateResponse authenticateResponse = new AuthenticateResponse(response);
        MyChartManager.setServerUrl(server.getUrl());
        WebServer webServer = null;
        if (server instanceof WebServer) {
            webServer = (WebServer) server;
        }
        if (webServer != null) {
            MyChartManager.setOrganization(webServer);
        }
        MyChartManager.setLoginIdLabel(server.getUsernameText());
        MyChartManager.setLoginPasswordLabel(server.getPasswordText());

        CustomStrings.setOrgId(server.getOrgId());
        if (webServer != null) {
            LocaleUtil.applyServerLocale(webServer, context.getResources());
        }
        MyChartManager.setRedirectToHomeUrl(authenticateResponse.getRedirectToHomeUrl());
        authenticateResponse.initialize();
        // Clears everything, including keep_ values, so values from the previous login do not
        // carry over. The website name is therefore stored just after this call.
        SessionStore.clear();
        putValue("keep_websitename", server.getWebsiteName());
        // Stored first, because getUser() further down reads it back.
        putValue("keep_user", authenticateResponse);
        putValue("keep_auditLog", new SessionAuditLog());
        // Left unset when the username is null or blank, so getPatientUsername then returns null.
        if (!StringUtils.isNullOrWhiteSpace(authenticateResponse.getPatientUsername())) {
            putValue("keep_sPatientUsername", authenticateResponse.getPatientUsername());
        }
        putValue("keep_communityconsentstatus", authenticateResponse.getCommunityConsentStatus());
        // Has no "keep_" prefix, so a later patient switch drops it.
        putValue("login_status", authenticateResponse.getLoginResult());
        getUser().setRefreshNeeded(false);
        putValue("keep_sTicket", authenticateResponse.getTicket());
        // Enum.valueOf throws IllegalArgumentException if the upper-cased text names no constant.
        putValue("keep_login_termsconditions", TermsConditionsEnum.valueOf(authenticateResponse.getTermsConditions().toUpperCase(Locale.US)));
        putValue("Keep_allowRxRefill", authenticateResponse.allowsRxRefill());
        // Each year's flags are kept under their own key, and the matching hasFeatures method
        // reads them as a Long bitmask.
        putValue("keep_features2011", authenticateResponse.getFeatures2011());
        putValue("keep_features2012", authenticateResponse.getFeatures2012());
        putValue("keep_features2013", authenticateResponse.getFeatures2013());
        putValue("keep_features2014", authenticateResponse.getFeatures2014());
        putValue("keep_features2015", authenticateResponse.getFeatures2015());
        putValue("keep_features2016", authenticateResponse.getFeatures2016());
        putValue("keep_features2017", authenticateResponse.getFeatures2017());
        putValue("keep_features2018", authenticateResponse.getFeatures2018());
        putValue("keep_features2019", authenticateResponse.getFeatures2019());
        putValue("keep_features2020", authenticateResponse.getFeatures2020());
        putValue("keep_features2021", authenticateResponse.getFeatures2021());
        putValue("keep_showNonProductionWarning", authenticateResponse.shouldShowNonProductionWarning());
        putValue("keep_finlandEnv", authenticateResponse.isFinlandEnv());
        putValue("keep_isUsingBluetoothBeacons", authenticateResponse.isUsingBluetoothBeacons());

        // The two-factor values are stored only when a status is present. Otherwise their keys
        // stay absent, getAllowed and getTwoFactorStatus return null, and isTrusted returns false.
        if(authenticateResponse.getTwoFactorStatus() != null){
            putValue("keep_status", authenticateResponse.getTwoFactorStatus());
            putValue("keep_allowed", authenticateResponse.getAllowed());
            putValue("keep_trusted", authenticateResponse.isTrusted());
        }

        // Falls back to the no-encryption value, stored as its string form.
        if(authenticateResponse.getTicketEncryptionMethod() != null){
            putValue("keep_selectedMethod", String.valueOf(authenticateResponse.getTicketEncryptionMethod().getValue()));
        }
        else{
            putValue("keep_selectedMethod", String.valueOf(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod.NO_ENCRYPTION.getValue()));
        }


        UserActivityTracker.initialize(authenticateResponse.getUserActivitySettings());

        TrackingConfig.apply(authenticateResponse.getTrackingConfig());

        SpringboardManager.reset();


        AlertManager.getInstance().reset();

        // Read back from the map, so it is the object stored above.
        AuthenticateResponse user = SessionStore.getUser();

        if (user != null && webServer != null) {
            webServer.updateServerInfo(user.getServerInfo());
        }

        // Server setup runs before user setup, and finishLogin comes last.
        AuthenticationService.setupServer(context, webServer);
        AuthenticationService.setupUser(webServer, user);
        AuthenticationService.finishLogin();

        // Works only after the 2019 flags were stored above, because hasFeatures2019 reads them
        // from the map.
        if (hasFeatures2019(AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            AuthenticationService.loadAffiliateBranding();
        }
    }

    public static AuthenticateResponse.TwoFactorAuthenticationStatus getTwoFactorStatus(){
        // Returns null when the login response had no two-factor status.
        return (AuthenticateResponse.TwoFactorAuthenticationStatus)getValue("keep_status");
    }
}
