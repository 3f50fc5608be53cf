/*
 * Builds a signed-in encounter for feature tests by layering objects over TestSession's signed-in
 * session. The user and patient are proxies that forward every call to the session's own objects
 * except the few that their Answer lambdas override. The organization and encounter come from
 * TestSession.record. All four are registered with ContextProvider in order, organization, user,
 * patients, encounters, and the encounter context is then read back. HostActivity implements the
 * component host, recording launches instead of showing them, so tests can assert on them and show
 * them.
 */
package com.brivitra.patientengagement;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Test helpers of the feature modules: a signed-in patient in an encounter, and a component host. */
public final class FeatureSession {
    /**
     * Holds only static helpers, so it has no instances.
     */
    private FeatureSession() {
    }

    /**
     * TestSession's session, with patient 0 of the stand-in's data holding the given security
     * points, every server feature on, and the patient in encounter 1001.
     */
    public static EncounterContext signIn(String portalUrl, String... securityPoints) {
        PatientContext session = TestSession.signIn(portalUrl + "/api");
        // The trailing arguments pair method names with values. The theme is taken from the
        // signed-in session's organization, and isFeatureAvailable answers true.
        IPEOrganization organization = TestSession.record(IPEOrganization.class, new Class<?>[0], "getIdentifier", "org1", "getWebsiteName", "SITE",
                "getMyChartBrandName", "MyChart", "getTheme", session.getOrganization().getTheme(), "isFeatureAvailable", true);
        List<String> points = Arrays.asList(securityPoints);
        // The user's lambda must return a patient proxy built after it, and a lambda can only
        // capture effectively final locals, so a one-element array holds the slot to fill later.
        IPEPatient[] patient = new IPEPatient[1];
        IPEUser user = delegate(IPEUser.class, session.getUser(), (name, args) -> name.equals("getPatient") ? patient[0] : NO_ANSWER);
        // hasSecurityPoint is true only for the names passed in. getPatientIndex and getNickname
        // are fixed, and every other call reaches the session's patient.
        patient[0] = delegate(IPEPatient.class, session.getPatient(), (name, args) -> name.equals("hasSecurityPoint") ? points.contains(args[0])
                : name.equals("getPatientIndex") ? 0 : name.equals("getNickname") ? "Sam" : NO_ANSWER);
        IPEEncounter encounter = TestSession.record(IPEEncounter.class, new Class<?>[0], "getIdentifier", "1001", "getUniversalIdentifier", "uci-1001");
        // Each update is keyed by the objects registered before it, so this order is kept.
        ContextProvider.get().updateOrganization(organization);
        ContextProvider.get().updateUser(organization, Collections.singletonList(user));
        ContextProvider.get().updatePatients(organization, user, Collections.singletonList(patient[0]));
        ContextProvider.get().updateEncounters(organization, user, patient[0], Collections.singletonList(encounter));
        return ContextProvider.get().getContext(organization, user, patient[0], encounter);
    }

    /**
     * A sentinel distinct from null, so an Answer can return null as a real value.
     */
    private static final Object NO_ANSWER = new Object();

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /**
     * The proxy implements the interfaces declared by the original's class, so casts to its other
     * interfaces work too. equals and hashCode use identity, so a proxy equals only itself. Every
     * other call asks the Answer first and falls back to the original.
     */
    @SuppressWarnings("unchecked")
    private static <T> T delegate(Class<T> type, T original, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), original.getClass().getInterfaces(), (proxy, method, args) -> {
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            Object value = answer.answer(method.getName(), args);
            try {
                return value != NO_ANSWER ? value : method.invoke(original, args);
            } catch (InvocationTargetException e) {
                // Unwrapping lets callers see the original's own exception rather than the
                // reflection wrapper.
                throw e.getCause();
            }
        });
    }

    /**
     * Builds and resumes a HostActivity, then puts the fragment into its content at once.
     */
    public static HostActivity host(Fragment fragment) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.show(fragment);
        return activity;
    }

    /** A host activity as the app's: it shows the component's fragment and keeps what it launches. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        /**
         * Fragments and navigation types are kept in launch order at matching indexes.
         */
        public final List<Fragment> launched = new ArrayList<>();
        public final List<NavigationType> navigations = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The AppCompat theme is set before super.onCreate, because AppCompat checks it while
            // the activity is created.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }

        public void show(Fragment fragment) {
            // commitNow makes the fragment's view exist before show returns, so tests can call
            // requireView right away.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        }

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
            launched.add(fragment);
            navigations.add(navigationType);
        }

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
            // Shared elements are ignored, and the launch is recorded like any other.
            launchComponentFragment(fragment, navigationType);
        }

        /**
         * Finishes the activity whatever animation style is given.
         */
        @Override
        public void closeComponentFragment(int animationStyle) {
            finish();
        }

        @Override
        public void setComponentTitle(String title) {
            setTitle(title);
        }

        /**
         * Both failure handlers return false, reporting the failure as not handled.
         */
        @Override
        public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
            return false;
        }

        @Override
        public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
            return false;
        }

        @Override
        public void setAllowPopUpInterruptions(boolean allow) {
        }
    }
}
