/*
 * Hosts the To Do screen inside a parent container. The static factories pack five values into the
 * argument bundle: a patient context, a show-changes flag, a deep-link task ID and instant, and an
 * overdue flag. onActivityCreated reads them back to pick which inner host fragment to add. That
 * inner fragment is first looked up by a fixed tag, so a recreated activity reuses the one already
 * in the fragment manager instead of stacking a second copy. Afterwards the organization's theme
 * colors are applied when the patient context carries an organization.
 */
package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ThemeColors;

public class ToDoComponentHostFragment extends Fragment {
    /**
     * Bundle keys: each is written by newInstanceWithArgs and read back in onActivityCreated, so
     * renaming only one side makes that value fall back to its default.
     */
    private static final String PATIENT_CONTEXT_KEY = "ToDo_PatientContext";
    private static final String SHOWING_CHANGES_KEY = "ToDo.tasks.ToDoComponentHostFragment.showToDoChange";
    private static final String DEEP_LINK_ID_KEY = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID";
    private static final String DEEP_LINK_INSTANCE_KEY = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant";
    private static final String DEEP_LINK_OVERDUE_KEY = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";

    public static Fragment newInstance(PatientContext patientContext) {
        // The plain factory sets the overdue flag to true, which in onActivityCreated routes to
        // the inner host's plain newInstance rather than the deep-link branch.
        return newInstanceWithArgs(patientContext, false, "", "", true);
    }

    public static Fragment newInstanceWithDeepLink(PatientContext patientContext, String deepLinkTaskID, String deepLinkTaskInstant) {
        // Passes false for both flags, so onActivityCreated reaches the final branch and forwards
        // these task ID and instant values.
        return newInstanceWithArgs(patientContext, false, deepLinkTaskID, deepLinkTaskInstant, false);
    }

    public static Fragment newInstanceShowingChanges(PatientContext patientContext, boolean hasToDoChanges) {
        // With hasToDoChanges true, the changes tab wins over every other setting. With false, the
        // overdue flag is also false, so the deep-link branch runs with empty IDs.
        return newInstanceWithArgs(patientContext, hasToDoChanges, "", "", false);
    }

    /**
     * All three public factories go through here, so every instance carries all five keys.
     */
    private static Fragment newInstanceWithArgs(PatientContext patientContext, boolean hasChanges, String deepLinkID, String deepLinkInstant, boolean deepLinkOverdue) {
        Fragment fragment = new ToDoComponentHostFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putParcelable(PATIENT_CONTEXT_KEY, patientContext);
        fragmentArgs.putBoolean(SHOWING_CHANGES_KEY, hasChanges);
        fragmentArgs.putString(DEEP_LINK_ID_KEY, deepLinkID);
        fragmentArgs.putString(DEEP_LINK_INSTANCE_KEY, deepLinkInstant);
        fragmentArgs.putBoolean(DEEP_LINK_OVERDUE_KEY, deepLinkOverdue);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Returns null when arguments are missing or lack the context; the inner-host factories
     * receive that null as is, while the theme step checks for it.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(PATIENT_CONTEXT_KEY)) {
            return getArguments().getParcelable(PATIENT_CONTEXT_KEY);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        
        // These defaults give a fragment with no arguments no changes tab, an empty deep link and
        // no overdue flag, which leads to the deep-link branch with empty IDs.
        boolean hasToDoChanges = false;
        String deepLinkID =  "";
        String deepLinkInstant = "";
        boolean deepLinkOverdue = false;

        if (getArguments() != null) {
            // The containsKey guards keep the defaults when a key is absent; a key that is present
            // but holds a null string is passed on as null, not as an empty string.
            hasToDoChanges = getArguments().containsKey(SHOWING_CHANGES_KEY) && getArguments().getBoolean(SHOWING_CHANGES_KEY);
            deepLinkID = getArguments().containsKey(DEEP_LINK_ID_KEY) ? getArguments().getString(DEEP_LINK_ID_KEY) : "";
            deepLinkInstant = getArguments().containsKey(DEEP_LINK_INSTANCE_KEY) ? getArguments().getString(DEEP_LINK_INSTANCE_KEY) : "";
            deepLinkOverdue = getArguments().containsKey(DEEP_LINK_OVERDUE_KEY) && getArguments().getBoolean(DEEP_LINK_OVERDUE_KEY);
        }

        //Add the ToDoHostFragment
        if (getFragmentManager() != null) {
            // This tag must match the tag used in the add transaction below; a mismatch would add
            // a new inner host on every recreation.
            Fragment fragment = (com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment) getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");

            // Branch priority is the changes flag, then the overdue flag, then the deep link. For
            // example, arguments from newInstance (changes false, overdue true) choose the plain
            // inner newInstance.
            if (fragment == null) {
                if (hasToDoChanges) {
                    fragment = com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment.newInstanceForTab(getPatientContext(), com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment.ToDoTab.TODO_CHANGES_ACTIVITY);
                } else if (deepLinkOverdue) {
                    fragment = com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment.newInstance(getPatientContext());
                } else {
                    fragment = com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment.newInstanceWithDeepLink(getPatientContext(), com.brivitra.patientengagement.todo.host.ToDoComponentHostFragment.ToDoTab.TODO_ACTIVITY,
                            deepLinkID, deepLinkInstant,false);
                }
            }
            // A fragment found by tag that is already attached is left alone; a newly made one is
            // added to the component frame under the shared tag.
            if (!fragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.wp_component_frame, fragment, "ToDo.tasks.ToDoHostFragment").commit();
            }
        }

        // Theme colors are applied only when both the patient context and its organization exist.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            ThemeColors.applyTheme(getContext(), getPatientContext().getOrganization().getTheme());
        }
    }
}
