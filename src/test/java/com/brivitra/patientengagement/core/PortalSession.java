/*
 * Signs a test user into ContextProvider with their own patient and a second proxied one, and
 * starts the SDK library so its components are registered. It also offers view-tree lookups and a
 * host activity that records what components ask of it. signIn must run before
 * patient(UserContext, int) or keptLink, because it fills ContextProvider and clears the
 * notification store those two read. Every record comes from TestSession.record, so any getter not
 * listed answers null, false or 0.
 */
package com.brivitra.patientengagement.core;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.robolectric.RuntimeEnvironment;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.pushnotifications.NotificationDataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The portal stand-in's user alex signed in (their own record A100 at index 0, in the hospital, and
 * Sam's, A200 at index 1, whom they are proxy for), the home page and MyChart Now components as the
 * SDK's start registers them (with its deep-link component, which keeps the links it is handed), and a host.
 */
public final class PortalSession {
    private PortalSession() {
    }

    public static UserContext signIn(String serverUrl, String userName) throws Exception {
        // Starts the library before any session record is pushed into ContextProvider.
        registerComponents();
        // isFeatureAvailable is matched by name with its arguments ignored, so every feature check
        // on this organization answers true.
        IPEOrganization org = TestSession.record(IPEOrganization.class, new Class<?>[0], "getIdentifier", "org1", "getWebsiteName", "SITE",
                "getMyChartBrandName", "MyChart", "getTheme", TestSession.record(IPETheme.class, new Class<?>[0]), "isFeatureAvailable", true);
        IPEPatient self = patient("A100", "Alex", 0, "1");
        // The token is userName with a fixed ":T1:1" suffix, so "alex" gives "alex:T1:1"; web
        // service calls go to serverUrl + "/api".
        IPEUser user = TestSession.record(IPEUser.class, new Class<?>[0], "getIdentifier", "U1", "getNickname", "Alex", "getWebServiceUrl", serverUrl + "/api",
                "getToken", userName + ":T1:1", "getLocaleString", "en-US", "getDeviceID", "dev1", "getPatient", self);
        // Organization, then user, then patients: each update is passed the records pushed by the
        // update before it.
        ContextProvider.get().updateOrganization(org);
        ContextProvider.get().updateUser(org, Arrays.asList(user));
        // The second patient gets a null now-context id, so getNowContextId answers null for it
        // and "1" only for the user's own record.
        ContextProvider.get().updatePatients(org, user, Arrays.asList(self, patient("A200", "Sam", 1, null)));
        // Clears links kept by earlier tests, so keptLink sees only what this session's components
        // were handed.
        NotificationDataStore.getInstance().clearData();
        return ContextProvider.get().getContext(org, user);
    }

    public static PatientContext patient(UserContext userContext, int index) {
        // index is a position in the user context's patient list, not the getPatientIndex value;
        // signIn registers its two patients with getPatientIndex 0 and 1, in that order.
        return ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), userContext.getPatients().get(index));
    }

    private static IPEPatient patient(String id, String name, int index, String nowContextId) {
        // IPEPatientIndex is added as a second interface so the same proxy also answers
        // getPatientIndex; getAlerts gives an empty list rather than null.
        return TestSession.record(IPEPatient.class, new Class<?>[]{IPEPatientIndex.class}, "getIdentifier", id, "getNickname", name,
                "getPatientIndex", index, "getNowContextId", nowContextId, "getAlerts", new ArrayList<>());
    }

    private static void registerComponents() {
        WPAPIMyChartLibrary.initializeMyChartLibrary(RuntimeEnvironment.getApplication());
    }

    /** The link the SDK's deep-link component was last handed and kept, and the person it is for. */
    public static String keptLink(String key) {
        // Answers null when nothing was kept under key, including right after signIn cleared the
        // store.
        return NotificationDataStore.getInstance().getDataMap().get(key);
    }

    /** The texts of the shown text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree; only the view's own flag is checked, so a
        // call that starts below a hidden ancestor still reports texts.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // A text view is read before its children, which gives depth-first pre-order.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown view under the view whose text is the text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact, case-sensitive match on the whole text; the first match in pre-order wins, and
        // null means none was shown.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The ViewGroup test sits in the loop condition, so for a plain view the loop never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A host that keeps the component fragments it is asked to open and whether it was closed. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        /**
         * Both launch overloads append here in call order, and the navigation type and shared
         * elements are dropped.
         */
        public final List<Fragment> launched = new ArrayList<>();
        public boolean closed;

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
            launched.add(fragment);
        }

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
            launched.add(fragment);
        }

        @Override
        public void closeComponentFragment(int animationStyle) {
            // Shares its flag with handleWebServiceTaskFailedAndClose, so a test can't tell which
            // of the two closed the host.
            closed = true;
        }

        @Override
        public void setComponentTitle(String title) {
            // Forwards to the activity title, so a test can read the component's title from the
            // host.
            setTitle(title);
        }

        @Override
        public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
            // Answers false and records nothing.
            return false;
        }

        @Override
        public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
            closed = true;
            return true;
        }

        @Override
        public void setAllowPopUpInterruptions(boolean allow) {
        }
    }
}
