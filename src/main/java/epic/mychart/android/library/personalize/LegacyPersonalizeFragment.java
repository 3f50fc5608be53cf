/*
 * Builds one nickname field for each accessible patient in the session store, in that list's
 * order, followed by a save button. hasUnsavedChanges and save match fields to patients by index,
 * so both depend on the session list keeping its order while the fragment is shown. save writes
 * changed nicknames back and reports their indexes to the host activity, if the host implements
 * the listener.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lets the user give each patient they can see a nickname; saving tells the activity which
 * patients changed.
 */
public class LegacyPersonalizeFragment extends Fragment {
    public interface IProxyAccessAffectedListener {
        void onProxyAccessAffected(HashSet<Integer> indexes);
    }

    /**
     * Index i holds the field for patient i of getPatientAccesses. The list is rebuilt with every
     * view.
     */
    private final List<EditText> nicknameFields = new ArrayList<>();
    private IProxyAccessAffectedListener listener;

    public static LegacyPersonalizeFragment newInstance() {
        return new LegacyPersonalizeFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is used as the listener only if it implements the interface. Otherwise saves
        // still happen, but no one is told.
        if (context instanceof IProxyAccessAffectedListener) {
            listener = (IProxyAccessAffectedListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Cleared so a recreated view does not leave the old fields ahead of the new ones, which
        // would break index matching.
        nicknameFields.clear();
        for (PatientAccess patient : SessionStore.getPatientAccesses()) {
            EditText field = new EditText(inflater.getContext());
            // The full name shows as a hint when the nickname field is empty.
            field.setHint(patient.getName());
            field.setText(patient.getNickname());
            list.addView(field);
            nicknameFields.add(field);
        }
        Button save = new Button(inflater.getContext());
        save.setText(R.string.wp_personalize_save);
        save.setOnClickListener(v -> save());
        list.addView(save);
        return list;
    }

    /** A nickname that differs from the patient's current one. */
    public boolean hasUnsavedChanges() {
        List<PatientAccess> patients = SessionStore.getPatientAccesses();
        // The loop stops at the shorter of the two lists, so extra patients or extra fields are
        // ignored rather than causing an exception.
        for (int i = 0; i < nicknameFields.size() && i < patients.size(); i++) {
            // Text is trimmed before comparing, so trailing spaces alone do not count as a change.
            // For example, "Mom " matches a saved "Mom".
            if (!nicknameFields.get(i).getText().toString().trim().equals(patients.get(i).getNickname())) {
                return true;
            }
        }
        return false;
    }

    /** Leaving is allowed once nothing is left unsaved. */
    public boolean canGoBack() {
        return !hasUnsavedChanges();
    }

    private void save() {
        // Holds the indexes of patients whose nickname changed. Each index appears once.
        HashSet<Integer> changed = new HashSet<>();
        List<PatientAccess> patients = SessionStore.getPatientAccesses();
        for (int i = 0; i < nicknameFields.size() && i < patients.size(); i++) {
            String nickname = nicknameFields.get(i).getText().toString().trim();
            if (!nickname.equals(patients.get(i).getNickname())) {
                // The trimmed value is what gets stored, so later comparisons against it stay
                // consistent.
                patients.get(i).updateNickname(nickname);
                changed.add(i);
            }
        }
        // The listener is not called when no nickname changed.
        if (listener != null && !changed.isEmpty()) {
            listener.onProxyAccessAffected(changed);
        }
    }
}
