/*
 * Hosts component fragments in tests and supplies the static helpers the timeline tests use to
 * sign in and to read and tap views. signIn registers an organization, user, patient and encounter
 * with ContextProvider and returns their context. Every fragment a component launches is both
 * shown and pushed onto launched, so closing pops the newest. texts, find and click walk a view
 * tree depth first, and click idles the main looper so the work a tap posts has run before the
 * caller asserts.
 */
package com.brivitra.patientengagement.happeningsoon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.TestSession;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test host: shows each launched component fragment over the last, and a signed-in encounter with every feature on. */
public class ComponentHostActivity extends FragmentActivity implements IComponentHost {
    /**
     * Fragments in launch order. Only launchComponentFragment adds to it and only
     * closeComponentFragment removes from it, so fragments added through show alone are never
     * listed here.
     */
    public final List<Fragment> launched = new ArrayList<>();
    /**
     * Last title a component set, null until one does.
     */
    public String title;

    /** Signs a user in with patient index 3 and encounter E100, served from url; the pairs are extra patient answers. */
    public static EncounterContext signIn(String url, Object... patientPairs) {
        // The organization answers true to isFeatureAvailable whatever is asked, and its theme is
        // a record given no answers.
        IPEOrganization org = TestSession.record(IPEOrganization.class, new Class<?>[0], "getIdentifier", "org1", "getWebsiteName", "SITE",
                "isFeatureAvailable", true, "getTheme", TestSession.record(IPETheme.class, new Class<?>[0]));
        // Four slots for the fixed identifier and index pairs come first, so two extra pairs (four
        // objects) make an array of eight.
        Object[] pairs = new Object[patientPairs.length + 4];
        System.arraycopy(new Object[]{"getIdentifier", "p1", "getPatientIndex", 3}, 0, pairs, 0, 4);
        System.arraycopy(patientPairs, 0, pairs, 4, patientPairs.length);
        // The patient also answers as an IPEPatientIndex, the extra interface listed in the class
        // array.
        IPEPatient patient = TestSession.record(IPEPatient.class, new Class<?>[]{IPEPatientIndex.class}, pairs);
        IPEUser user = TestSession.record(IPEUser.class, new Class<?>[0], "getIdentifier", "u1", "getWebServiceUrl", url + "/api", "getToken", "tok",
                "getLocaleString", "en-US", "getDeviceID", "dev1", "getPatient", patient);
        IPEEncounter encounter = TestSession.record(IPEEncounter.class, new Class<?>[0], "getIdentifier", "E100", "getUniversalIdentifier", "U100");
        // Each update is given the objects registered before it, hence organization, user,
        // patients and encounters in this order, and only then the context.
        ContextProvider.get().updateOrganization(org);
        ContextProvider.get().updateUser(org, Collections.singletonList(user));
        ContextProvider.get().updatePatients(org, user, Collections.singletonList(patient));
        ContextProvider.get().updateEncounters(org, user, patient, Collections.singletonList(encounter));
        return ContextProvider.get().getContext(org, user, patient, encounter);
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view yields nothing, and neither do any of its children, so texts inside a GONE
        // loading view are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // TextView is tested first, so its subclasses such as buttons count as text and are never
        // walked as containers.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // Children are read in index order, which gives the depth-first reading order the
                // tests compare against.
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame carries the component frame id, so a lookup of that id inside the activity
        // finds a view; show adds fragments to android.R.id.content instead, on top of it.
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.wp_component_frame);
        setContentView(frame);
    }

    /** The first view under a view showing the text. */
    public static View find(View view, String text) {
        // Unlike texts, visibility is not checked here, so a hidden view with the text can be
        // found. The first match in depth-first order wins, and null means none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text under a view, or the nearest of its parents that can be clicked. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The message lists the visible texts under root, to show what was on screen instead.
            throw new AssertionError(text + " not in " + texts(root));
        }
        // Climbs from the matched text view to the first ancestor with a click listener. The
        // caller must ensure one exists, since otherwise the climb runs past the view tree.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted to the main looper, so its effects are in place when click
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void show(Fragment fragment) {
        // commitNow makes the fragment's view exist when show returns, which the tests rely on
        // when they call requireView next.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // The navigation type is ignored: every launch is recorded and stacked the same way.
        launched.add(fragment);
        show(fragment);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, Pair<View, String>[] sharedElements) {
        // Shared elements are dropped; the launch is recorded like any other.
        launchComponentFragment(fragment, navigationType);
    }

    @Override
    public void closeComponentFragment(int animationStyle) {
        // Removes the most recently launched fragment, so closes undo launches in reverse order.
        // With nothing launched, remove on the empty list throws.
        getSupportFragmentManager().beginTransaction().remove(launched.remove(launched.size() - 1)).commitNow();
    }

    @Override
    public void setComponentTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        // Always reports false, whatever the failure.
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        // Gives the same answer as handleWebServiceTaskFailed; nothing is closed here.
        return false;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
    }

    @Override
    public boolean canCommitFragmentTransactions() {
        // Refuses once the fragment manager has saved its state, when a commit would throw.
        return !getSupportFragmentManager().isStateSaved();
    }
}
