/*
 * Builds the Now home screen once its view exists. It asks for the patient's Now context, turns
 * the result into an encounter context, places a header child fragment in the header holder, and
 * fills a list with one row per launchable feature the patient has security for. The encounter
 * context is the state that loading, drawing rows and launching all share. Rows are drawn only
 * once it is set and the view exists, and they are redrawn on every resume. A load error goes to
 * the hosting activity, which closes the screen.
 */
package com.brivitra.patientengagement.mychartnow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeature;
import com.brivitra.patientengagement.mychartnow.models.NowContextResult;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;

/**
 * Loads the patient's Now context once the view is made, then shows the encounter's header and
 * one row per feature the patient may use; a row opens its feature's component through the host.
 */
public abstract class MyChartNowBaseFragment extends Fragment {
    /**
     * Arguments key under which getPatientContext looks for the PatientContext; with no arguments
     * or no entry the getter returns null.
     */
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";

    /**
     * Set only when the Now context loads and null until then; both showFeatures and the row
     * clicks read it.
     */
    private EncounterContext encounterContext;

    public PatientContext getPatientContext() {
        return getArguments() == null ? null : getArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    public IComponentHost getComponentHost() {
        // Null when the fragment is detached or its activity does not implement IComponentHost, so
        // every caller checks before use.
        return getActivity() instanceof IComponentHost ? (IComponentHost) getActivity() : null;
    }

    MyChartNowHeaderFragment getHeaderFragment() {
        // The header is a child fragment, so it is found by the holder's ID in the child manager;
        // it is null until onNowContextLoaded has placed it.
        return (MyChartNowHeaderFragment) getChildFragmentManager().findFragmentById(R.id.header_fragment_holder);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load is asynchronous. Its result is used only if the fragment is still attached when
        // it arrives, since onNowContextLoaded reads the arguments, the view and the child
        // manager.
        MyChartNowComponentAPI.loadNowContext(getPatientContext(), result -> {
            if (isAdded()) {
                onNowContextLoaded(result);
            }
        }, error -> {
            // On failure the host, if there is one, handles the error and closes the screen; with
            // no host the error is dropped.
            if (getComponentHost() != null) {
                getComponentHost().handleWebServiceTaskFailedAndClose(error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges may have been cleared while a feature was open.
        showFeatures();
    }

    void onNowContextLoaded(@NonNull NowContextResult nowContextResult) {
        PatientContext patientContext = getPatientContext();
        // Combines the patient context's organization, user and patient with the loaded encounter;
        // the code below allows the result or its encounter to be null.
        encounterContext = ContextProvider.get().getContext(patientContext.getOrganization(), patientContext.getUser(),
                patientContext.getPatient(), nowContextResult.getNowContext());
        if (encounterContext != null && encounterContext.getEncounter() != null) {
            // commitNowAllowingStateLoss runs the swap at once, so the header exists before
            // showFeatures runs, and it does not throw if the callback arrives after state was
            // saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.header_fragment_holder, MyChartNowHeaderFragment.newInstance(encounterContext))
                    .commitNowAllowingStateLoss();
        }
        // Called even when there is no encounter; showFeatures then returns without touching the
        // list.
        showFeatures();
    }

    void onEnterTransitionFinished() {
        if (getView() != null) {
            // Sends a focus event to the header holder so accessibility services start reading at
            // the header once the entry transition ends.
            getView().findViewById(R.id.header_fragment_holder).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    private void showFeatures() {
        // The cast assumes the encounter held by a Now encounter context is a NowEncounter.
        NowEncounter encounter = encounterContext == null ? null : (NowEncounter) encounterContext.getEncounter();
        // Before the load, or once the view is gone, there is nothing to draw, and any existing
        // rows are left as they are.
        if (getView() == null || encounter == null || encounter.getFeatures() == null) {
            return;
        }
        LinearLayout list = getView().findViewById(R.id.wp_mychart_now_features);
        // Cleared first because this runs on every resume as well as after loading; without it
        // each resume would add the rows again.
        list.removeAllViews();
        for (final EncounterFeature feature : encounter.getFeatures()) {
            // A feature is listed only if it is launchable and its activity grants security for
            // this encounter.
            if (!feature.isLaunchable() || !feature.getActivity().hasSecurityForEncounter(encounterContext)) {
                continue;
            }
            // Kept so the same name is shown on the row and passed to the launched feature.
            final String name = feature.getDisplayName(getContext(), encounterContext);
            // Inflated with attachToRoot false so the list's layout params apply, and then added
            // by hand below.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.wp_mychart_now_feature, list, false);
            ((ImageView) row.findViewById(R.id.wp_now_feature_icon)).setImageDrawable(feature.getActivityIconDrawable(getContext()));
            ((TextView) row.findViewById(R.id.wp_now_feature_name)).setText(name);
            int badgeCount = feature.getBadgeCount(encounterContext);
            TextView badge = row.findViewById(R.id.wp_now_feature_badge);
            badge.setText(String.valueOf(badgeCount));
            // A count of 0 or less hides the badge; for example 3 shows "3" and 0 hides it.
            badge.setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
            row.setOnClickListener(v -> launchFeature(feature, name));
            list.addView(row);
        }
    }

    /**
     * A custom feature opens its link; any other opens its component's fragment.
     */
    private void launchFeature(EncounterFeature feature, String name) {
        MyChartNowFeature activity = feature.getActivity();
        if (activity == MyChartNowFeature.Custom) {
            // A custom feature carries its own launch URI and opens through it, not through the
            // host.
            activity.launchDeepLinkActivity(getContext(), getPatientContext().getPatient(), feature.getLaunchUri(), name);
            return;
        }
        Fragment fragment = activity.getLaunchFragment(getPatientContext(), encounterContext, getContext(), name);
        // With no fragment or no host, the click does nothing.
        if (fragment != null && getComponentHost() != null) {
            getComponentHost().launchComponentFragment(fragment, activity.getNavigationType());
        }
    }
}
