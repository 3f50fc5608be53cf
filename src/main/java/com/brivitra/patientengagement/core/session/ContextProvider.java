/*
 * Process-wide registry of session data keyed by identifiers: organizations by ID, users by
 * organization, patients by organization and user, and encounters by all three. Context objects
 * carry only identifiers, and lookups such as getUser and getPatient resolve them against these
 * maps. Each update method replaces one level's list with a copy, and updateOrganization(null)
 * wipes every map.
 */
package com.brivitra.patientengagement.core.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the session's organizations, users, patients and encounters, and hands out the contexts
 * that name them. The host's session store keeps it up to date.
 */
public class ContextProvider {
    /**
     * Created eagerly as the only instance; the constructor is private.
     */
    private static final ContextProvider sContextProvider = new ContextProvider();

    private final HashMap<String, IPEOrganization> _organizations = new HashMap<>();
    private final HashMap<String, List<IPEUser>> _users = new HashMap<>();
    private final HashMap<String, List<IPEPatient>> _patients = new HashMap<>();
    private final HashMap<String, List<IPEEncounter>> _encounters = new HashMap<>();
    /**
     * Set by the latest non-null updateOrganization; getContext() returns null while it is null.
     */
    private String _currentOrgIdentifier;

    private ContextProvider() {
    }

    public static ContextProvider get() {
        return sContextProvider;
    }

    /**
     * A null at any step (no current organization, organization not registered, or no theme) gives
     * null.
     */
    public static IPETheme getThemeForCurrentOrganization() {
        OrganizationContext context = get().getContext();
        IPEOrganization organization = context == null ? null : context.getOrganization();
        return organization == null ? null : organization.getTheme();
    }

    /** The current organization's context, or null before an organization is set. */
    public OrganizationContext getContext() {
        // Returns a new context object on every call, holding only the identifier.
        return _currentOrgIdentifier == null ? null : new OrganizationContext(_currentOrgIdentifier);
    }

    public UserContext getContext(IPEOrganization organization, IPEUser user) {
        // Null arguments become null identifiers rather than causing a failure.
        return new UserContext(idOf(organization), user == null ? null : user.getIdentifier());
    }

    public PatientContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        return new PatientContext(idOf(organization), user == null ? null : user.getIdentifier(),
                patient == null ? null : patient.getIdentifier());
    }

    public EncounterContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        return new EncounterContext(idOf(organization), user == null ? null : user.getIdentifier(),
                patient == null ? null : patient.getIdentifier(), encounter == null ? null : encounter.getIdentifier());
    }

    public IPEOrganization getOrganization(String orgIdentifier) {
        // Returns null for a null or unregistered identifier.
        return orgIdentifier == null ? null : _organizations.get(orgIdentifier);
    }

    public List<IPEUser> getUsers(IPEOrganization organization) {
        return organization == null ? null : _users.get(organization.getIdentifier());
    }

    /**
     * Linear scan of the organization's users that skips null entries and users without an
     * identifier. Returns null if the organization has no user list or no user matches.
     */
    public IPEUser getUser(String orgIdentifier, String userIdentifier) {
        List<IPEUser> users = _users.get(orgIdentifier);
        if (users != null) {
            for (IPEUser user : users) {
                if (user != null && user.getIdentifier() != null && user.getIdentifier().equals(userIdentifier)) {
                    return user;
                }
            }
        }
        return null;
    }

    public List<IPEPatient> getPatients(IPEOrganization organization, IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }
        // Patients are stored under the joined key; for example, organization "A" and user "u1"
        // give "A|u1".
        return _patients.get(key(organization.getIdentifier(), user.getIdentifier()));
    }

    public IPEPatient getPatient(String orgIdentifier, String userIdentifier, String patientIdentifier) {
        List<IPEPatient> patients = _patients.get(key(orgIdentifier, userIdentifier));
        if (patients != null) {
            for (IPEPatient patient : patients) {
                // Entries in the list must be non-null; patients without an identifier are
                // skipped, and the first match wins.
                if (patient.getIdentifier() != null && patient.getIdentifier().equals(patientIdentifier)) {
                    return patient;
                }
            }
        }
        return null;
    }

    public List<IPEEncounter> getEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        // All three arguments must be non-null. The key is "org|user|patient", for example
        // "A|u1|p7", and the result is null when nothing was stored under it.
        return _encounters.get(key(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier()));
    }

    /** Makes the organization the current one; null clears the session. */
    public void updateOrganization(IPEOrganization organization) {
        // A null organization drops every user, patient and encounter of all organizations, not
        // only those of the current one.
        if (organization == null) {
            _organizations.clear();
            _users.clear();
            _patients.clear();
            _encounters.clear();
            _currentOrgIdentifier = null;
        } else {
            // Registering an organization also makes it current; other registered organizations
            // stay in the map.
            _organizations.put(organization.getIdentifier(), organization);
            _currentOrgIdentifier = organization.getIdentifier();
        }
    }

    public void updateUser(IPEOrganization organization, List<IPEUser> users) {
        // Replaces the organization's whole user list with a copy, so later changes to the
        // caller's list don't show here; users must be non-null.
        _users.put(organization.getIdentifier(), new ArrayList<>(users));
    }

    public void updatePatients(IPEOrganization organization, IPEUser user, List<IPEPatient> patients) {
        // Replaces the patient list stored under the organization and user key with a copy.
        _patients.put(key(organization.getIdentifier(), user.getIdentifier()), new ArrayList<>(patients));
    }

    public void updateEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<IPEEncounter> encounters) {
        _encounters.put(key(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier()), new ArrayList<>(encounters));
    }

    private static String idOf(IPEOrganization organization) {
        return organization == null ? null : organization.getIdentifier();
    }

    /**
     * Joins the identifiers with "|"; a null identifier joins as the text "null", so ("A", null)
     * gives "A|null".
     */
    private static String key(String... identifiers) {
        return String.join("|", identifiers);
    }
}
