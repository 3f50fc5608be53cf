/*
 * Builds in code a full page holding one centered button, with the add-organization caption and an
 * icon above the text. A tap asks the hosting LoginActivity to open the organization selection,
 * which still does nothing where the host hides that choice.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;

/**
 * The last page of the login pager: adds another organization from the phonebook.
 */
public class ExtraItemFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(inflater.getContext());
        Button add = new Button(inflater.getContext());
        add.setText(R.string.wp_login_add_organization);
        // The drawable goes only in the top slot, so the icon sits above the caption.
        add.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wp_person_with_plus, 0, 0);
        add.setOnClickListener(v -> {
            // getActivity is null once the fragment is detached, and instanceof is then false, so
            // a late tap does nothing. A tap in any other kind of activity is ignored as well.
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).showOrganizationSelection();
            }
        });
        page.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }
}
