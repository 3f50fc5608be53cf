package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * View to display the swipe able viewpager that IPE uses to onboard the user personalize their IPE App.
 */

public class OnboardingView extends RelativeLayout implements ViewPager.OnPageChangeListener, IOnboardingHeaderListener, IOnboardingPageFragmentListener {
    /**
     * Reference to the header containing the options bar (skip text)
     */
    private OnboardingHeaderView _headerView;
    /**
     * ViewGroup that contains the dots for the page indicator.
     */
    private ViewGroup _dotContainer;
    /**
     * View that controls the page swiping
     */
    private ViewPager _pager;
    /**
     * Fragment adapter used to house each onboarding page
     */
    protected OnboardingAdapter _adapter;
    /**
     * User context for the logged in user
     */
    protected UserContext _userContext;
    /**
     * Current position inside the viewpager
     */
    private int _currentPosition = 0;
    /**
     * Fragment manager
     */
    protected FragmentManager _fragmentManager;
    /**
     * List of fragments to be added to the adapter
     */
    private List<Fragment> _adapterFragmentList;
    /**
     * List of onboarding listeners
     */
    private List<IOnboardingListener> _listeners;
    /**
     * Reference to the component host, if the context is one
     */
    protected IComponentHost _componentHost;

    public OnboardingView(Context context) {
        super(context);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setComponentHost(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the adapter with inOrder false, so an RTL list that was already reversed during
        // initView is not reversed a second time.
        setUpAdapter(false);
        // Restores the page after the rebuild; this uses the stored position, not the pager's own
        // item, which a new adapter resets.
        _pager.setCurrentItem(_currentPosition);
    }

    private void initView() {
        _headerView = (OnboardingHeaderView) findViewById(R.id.wp_onboarding_header);
        _pager = (ViewPager) findViewById(R.id.wp_onboarding_pager);
        _dotContainer = (ViewGroup) findViewById(R.id.wp_dot_container);
        applyTheme();
        // Must run after the three findViewById calls, because setUpAdapter sets the adapter on
        // _pager and needs _adapterFragmentList to be set already, or it throws.
        setUpAdapter(true);
        if (LocaleUtil.isRightToLeft(getContext())) {
            // In RTL the list is reversed, so the first logical page is the last index; for 4
            // pages that is item 3.
            _pager.setCurrentItem(_adapter.getCount()-1);
            _currentPosition = _adapter.getCount()-1;
        }
        // Dots are drawn after _currentPosition is set so the filled dot matches the starting
        // page.
        setUpDots();
        _pager.addOnPageChangeListener(this);

        _headerView.setVisibility(VISIBLE);

        if (_userContext != null) {
            _headerView.setUpContent(_userContext, this);
        }
    }

    /**
     * Sets up the view with the specified user context and listener
     *
     * @param userContext Logged in user context
     * @param listener Listener for when onboarding completes
     * @param fragmentManager FragmentManager for managing the fragments inside the viewpager
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener, FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
        setUpView(userContext, listener);
    }

    /**
     * Sets up the view with the specified user context and listener
     *
     * @param userContext Logged in user context
     * @param listener Listener for when onboarding completes
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener) {
        _userContext = userContext;
        // Each setUpView call replaces any listeners added earlier; addAdditionalListener must
        // come after setUpView or it throws on a null list.
        _listeners = new ArrayList<>();
        _listeners.add(listener);

        initView();
    }

    /**
     * Adds an additional listener to the onboarding view.
     *
     * @param listener OnboardingListener for when onboarding completes, and from which class, in case of multiple listeners registered
     */
    public void addAdditionalListener(IOnboardingListener listener) {
        _listeners.add(listener);
    }

    /**
     * Called when the skip button on header view is tapped
     */
    @Override
    public void skipTapped() {
        dismissPager(false);
    }

    /**
     * Set the padding of the header bar
     */
    public void setHeaderPadding(int l, int t, int r, int b) {
        _headerView.setHeaderPadding(l, t, r, b);
    }

    /**
     * Sets the text for the skip button
     */
    public void enableSkipButton(String skipText) {
        _headerView.enableSkipButton(skipText);
    }

    /**
     * Applies the theme (if available) associated with this user's organization.
     */
    private void applyTheme() {
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }
        IPETheme theme = _userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }
        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    /**
     * Adds the pages to the adapter and then sets it on the view.
     */
    private void setUpAdapter(boolean inOrder) {
        FragmentManager fragmentManager;
        if (_fragmentManager == null) {
            // Without an injected manager, the context is cast to AppCompatActivity, which throws
            // for any other context.
            fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        } else {
            fragmentManager = _fragmentManager;
        }
        _adapter = new OnboardingAdapter(fragmentManager);

        addAdapterFragments(inOrder);

        _pager.setAdapter(_adapter);
    }

    /**
     * Adds each fragment passed in to the adapter
     *
     * @param inOrder whether the fragments should be added in order or reversed
     */
    private void addAdapterFragments(boolean inOrder) {
        // Reverses the shared list in place, so a later call with inOrder true would flip it back;
        // only initView passes true.
        if (LocaleUtil.isRightToLeft(getContext()) && inOrder) {
            Collections.reverse(_adapterFragmentList);
        }

        for (Fragment fragment : _adapterFragmentList) {
            _adapter.addFragment(fragment);
        }
    }

    /**
     * Sets the list of fragments to be added to the adapter
     */
    public void setAdapterFragmentList(List<Fragment> adapterFragmentList) {
        _adapterFragmentList = adapterFragmentList;
    }

    /**
     * Set up the dots that indicate the current position.
     */
    private void setUpDots() {
        _dotContainer.removeAllViews();
        _dotContainer.setVisibility(VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        // The cast applies before the multiply, so density 2.75 gives (int)2.75*2 = 4 px, not 5.
        int paddingInPx = (int) density * 2;
        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView imageView = new ImageView(getContext());

            if (LocaleUtil.isRightToLeft(getContext())) {
                // In RTL the dot row is mirrored: with 4 pages, page index 3 fills dot 0.
                if (i == (_adapter.getCount()-1) - _currentPosition) {
                    imageView.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    imageView.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            } else {
                if (i == _currentPosition) {
                    imageView.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    imageView.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            }

            imageView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            _dotContainer.addView(imageView);
        }
        colorDots();
    }

    /**
     * Color the dots based on the organization's theme (if applicable).
     */
    private void colorDots() {
        // Set content description
        _dotContainer.setContentDescription(
                getResources().getString(
                        R.string.wp_core_accessibility_onboarding_page_control,
                        Integer.toString(_currentPosition + 1),
                        Integer.toString(_adapter.getCount())
                )
        );

        // The accessibility text is set before this check, so it stays updated even when there is
        // no theme to tint the dots.
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }

        IPETheme theme = _userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView imageView = (ImageView)_dotContainer.getChildAt(i);
            if (LocaleUtil.isRightToLeft(getContext())) {
                if (i == (_adapter.getCount() - 1) - _currentPosition) {
                    imageView.setColorFilter(Color.DKGRAY);
                } else {
                    imageView.setColorFilter(Color.GRAY);
                }
            } else {
                if (i == _currentPosition) {
                    imageView.setColorFilter(Color.DKGRAY);
                } else {
                    imageView.setColorFilter(Color.GRAY);
                }
            }

        }
    }

    @Override
    public void next() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            // In RTL, moving forward lowers the pager index because the page order is reversed.
            _pager.setCurrentItem(_currentPosition - 1);
        } else {
            _pager.setCurrentItem(_currentPosition + 1);
        }
    }

    @Override
    public void back() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            // The first logical page is the last index in RTL and index 0 otherwise; backing out
            // of it dismisses instead of moving.
            if (_pager.getCurrentItem() == (_pager.getAdapter().getCount()-1)) {
                dismissPager(false);
                return;
            }
        } else {
            if (_pager.getCurrentItem() == 0) {
                dismissPager(false);
                return;
            }
        }

        if (LocaleUtil.isRightToLeft(getContext())) {
            _pager.setCurrentItem(_currentPosition + 1);
        } else {
            _pager.setCurrentItem(_currentPosition - 1);
        }
    }

    /**
     * Handles back button tapped and returns whether back button press should continue to get caught by the main activity
     *
     * @return True if you do not want to be handling back flow for the onboarding pager
     */
    public boolean handleBackButton() {
        if (LocaleUtil.isRightToLeft(getContext())) {
            if (_pager.getCurrentItem() == _adapter.getCount() - 1) {
                // False on the first logical page lets the host handle Back; otherwise the pager
                // steps back and consumes it.
                return false;
            }
        } else {
            if (_pager.getCurrentItem() == 0) {
                return false;
            }
        }

        back();
        return true;
    }

    /**
     * Notifies the listeners that onboarding was dismissed
     */
    @Override
    public void dismissPager(boolean onboardingSkipped) {
        // Every listener receives the same flag; skip and back always pass false.
        if (!_listeners.isEmpty()) {
            for (IOnboardingListener onboardingListener : _listeners) {
                onboardingListener.onboardingDismissed(onboardingSkipped);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * Retrieved the current position in the viewpager
     *
     * @return Page that the viewpager is currently showing
     */
    public int getCurrentPosition() {
        // Clamps a stale position when the adapter has shrunk, for example to 3 after a rebuild
        // with 3 pages; an empty adapter gives -1.
        if (_currentPosition >= _adapter.getCount()) {
            _currentPosition = _adapter.getCount() - 1;
        }
        return _currentPosition;
    }

    /**
     * Called when a new page of the viewpager is shown. Reassigns _currentPosition and updates the dots.
     *
     * @param position Page shown in the viewpager
     */
    @Override
    public void onPageSelected(int position) {
        if (position != _currentPosition) {
            // Reads the old position before it is overwritten, so the previous dot can be cleared.
            int oldPosition = getCurrentPosition();
            // If RTL flip dot that should be drawn
            if (LocaleUtil.isRightToLeft(getContext())) {
                // Converts a pager index to a dot index for the mirrored RTL row; for 5 pages,
                // index 1 maps to dot 3.
                oldPosition = (_adapter.getCount() - 1) - oldPosition;
            }
            // SuppressWarnings for possible null object
            @SuppressWarnings("ConstantConditions") ImageView oldDot = (ImageView)_dotContainer.getChildAt(oldPosition);
            // The dot can be missing if the container has fewer children than the adapter has
            // pages.
            if (oldDot != null) {
                oldDot.setImageResource(R.drawable.wp_dot_indicator_empty);
            }
            _currentPosition = position;
            int newPosition = getCurrentPosition();
            // If RTL Flip dot that should be drawn
            if (LocaleUtil.isRightToLeft(getContext())) {
                newPosition = (_adapter.getCount() - 1) - newPosition;
            }
            // SuppressWarnings for possible null object
            @SuppressWarnings("ConstantConditions") ImageView dot = (ImageView)_dotContainer.getChildAt(newPosition);
            if (dot != null) {
                dot.setImageResource(R.drawable.wp_dot_indicator_full);
            }
            // Tints and the content description follow the drawables, which were just changed.
            colorDots();
            _headerView.focusSkip();
        }
    }

    private void setComponentHost(Context context) {
        if (context instanceof IComponentHost){
            _componentHost = (IComponentHost) context;
        }
    }
}
