/*
 * Pager adapter over an in-memory list of onboarding page fragments, served by position in the
 * order they were added.
 */
package com.brivitra.patientengagement.core.onboarding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding pages, in the order they were added.
 */
public class OnboardingAdapter extends FragmentPagerAdapter {
    private final List<Fragment> _fragments = new ArrayList<>();

    public OnboardingAdapter(FragmentManager fragmentManager) {
        // Only the visible page is resumed; the other pages stay at a lower lifecycle state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        _fragments.add(fragment);
        // Tells the pager so the new count takes effect. Pages are only ever appended here.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }
}
