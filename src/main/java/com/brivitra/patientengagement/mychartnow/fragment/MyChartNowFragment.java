/*
 * Shows the full-screen Now feed for a patient and keeps its collapsing header, close controls and
 * enter and exit animations in step with that feed. onViewCreated looks up the views, themes the
 * toolbar from the patient's Now context type and organization, and registers this fragment as the
 * app bar offset listener and two transition listeners on the activity window. As the app bar
 * scrolls, onOffsetChanged crossfades the expanded header into the collapsed toolbar and moves and
 * resizes the toolbar profile image. When the base fragment delivers a loaded context,
 * onNowContextLoaded either clears an invalid context ID and closes, or reveals the close controls
 * and launches any pending secondary deep link. onDestroy removes the transition listeners again.
 */
package com.brivitra.patientengagement.mychartnow.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowContextResult;
import com.brivitra.patientengagement.mychartnow.models.NowContextType;
import com.google.android.material.appbar.AppBarLayout;

/**
 *
 * A Fragment for hosting and managing the full view Now feed.
 *
 */
public class MyChartNowFragment extends MyChartNowBaseFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * View references are looked up by id in onViewCreated, and most callers check them for null
     * before use.
     */
    private NestedScrollView scrollView;
    private View headerFragmentHolder;
    private View mainContent;
    private Button closeButton;
    private TextView homeDescription;
    private AppBarLayout appBarLayout;
    private ConstraintLayout toolbarContainer;
    private TextView toolbarTitle;
    private PersonImageView toolbarProfileImage;
    /**
     * This is the action view of the close menu item, not a layout view; it stays hidden until a
     * valid Now context is loaded.
     */
    private TextView closeMenuActionView;

    /**
     * These listener instances are kept so that onDestroy can remove exactly the objects it added
     * to the window's shared element transitions.
     */
    private EnterTransitionListener enterTransitionListener;
    private ReturnTransitionListener returnTransitionListener;
    /**
     * Set in onViewCreated to white, or to the organization's branded background color when there
     * is an organization. It is the end color of the enter fade and the start color of the return
     * fade.
     */
    private int brandedBackgroundColor;

    /**
     * Internal key for storing parcelable PatientContext in the fragment arguments.
     */
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";

    /**
     * Internal key for unique identifying the secondary deep link URL
     */
    private static final String KEY_SECONDARY_DEEP_LINK_URL = "MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL";

    /**
     * Internal key for marking the fragment launch is as a result of an animated transition
     */
    private static final String KEY_IS_ANIMATED = "MyChartNowFragment.KEY_IS_ANIMATED";

    /**
     * creates an instance of the Now Fragment
     *
     * @param patientContext patient context for the parent session
     * @return returns an instance of the Now Fragment
     */
    public static Fragment newInstance(PatientContext patientContext) {
        // Delegates to the three-argument factory with an empty deep-link URL and isAnimated set
        // to false.
        return newInstance(patientContext, "", false);
    }

    /**
     * All three values go into the argument bundle, so they survive recreation of the fragment.
     * The URL is read by getSecondaryDeepLinkUrl and removed from the bundle once it has been
     * launched.
     */
    public static Fragment newInstance(PatientContext patientContext, String secondaryDeepLinkUrl, boolean isAnimated) {
        MyChartNowFragment mChartNowFragment = new MyChartNowFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_SECONDARY_DEEP_LINK_URL, secondaryDeepLinkUrl);
        args.putBoolean(KEY_IS_ANIMATED, isAnimated);
        mChartNowFragment.setArguments(args);
        return mChartNowFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The options menu flag is set before inflating. The layout is inflated without attaching
        // it, because the fragment manager attaches the returned view.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.wp_mychart_now_fullscreen_fragment, container, false);
    }

    @Override
    void onNowContextLoaded(@NonNull NowContextResult nowContextResult) {
        // A null context means the patient's stored Now context ID is not valid. The ID is
        // cleared, the MyChartRef alerts are invalidated if that component is registered, and this
        // fragment closes itself by its own id.
        if (nowContextResult.getNowContext() == null) {  // Patient does not have a valid context ID
            getPatientContext().getPatient().setNowContextId(null);

            IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefAPI != null) {
                myChartRefAPI.invalidateAlertsForPatient(getContext());
            }

            // Pop this fragment off the Now stack
            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
        } else {      // Patient context is valid
            // The base class handles the valid context first, so the feed is set up before the
            // close controls appear.
            super.onNowContextLoaded(nowContextResult);

            // Display the close call to action buttons once the views are set up
            if (closeButton != null && homeDescription != null) {
                closeButton.setVisibility(View.VISIBLE);
                homeDescription.setVisibility(View.VISIBLE);
                closeMenuActionView.setVisibility(View.VISIBLE);
            }

            // Runs on every valid load, but launchSecondaryDeepLink removes its URL from the
            // arguments, so a given link opens at most once.
            launchSecondaryDeepLink();
        }
    }

    /**
     * Shared by the close button and the close menu action view. The app bar is expanded without
     * animation before the host is asked to remove this fragment by id.
     */
    private void closeFragment() {
        if (appBarLayout != null) {
            // Expand app bar so that it can be gracefully removed when fragment is closed
            appBarLayout.setExpanded(true, false);
        }
        if (getComponentHost() != null) {
            getComponentHost().closeComponentFragment(getId());
        }
    }

    /**
     * The deep link opens only when the URL is not null or whitespace. The key is removed from the
     * arguments even when no DeepLinkManager API is registered, so a later load cannot retry the
     * launch.
     */
    private void launchSecondaryDeepLink() {
        if (!StringUtils.isNullOrWhiteSpace(getSecondaryDeepLinkUrl())) {
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkAPI != null) {
                deepLinkAPI.launchActivity(getContext(), getPatientContext().getPatient(), getSecondaryDeepLinkUrl(), null);
            }
            getArguments().remove(KEY_SECONDARY_DEEP_LINK_URL);
        }
    }

    @Nullable
    String getSecondaryDeepLinkUrl() {
        if (getArguments() != null && getArguments().containsKey(KEY_SECONDARY_DEEP_LINK_URL)) {
            return getArguments().getString(KEY_SECONDARY_DEEP_LINK_URL);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // The window transitions belong to the activity, which can outlive this fragment. Without
        // this removal they would keep calling listeners that refer to this fragment's views.
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Clean up animation callbacks
            if (enterTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                enterTransitionListener = null;
            }
            if (returnTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                returnTransitionListener = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
        // Offsets can arrive before onViewCreated has looked up the views, or when a view is
        // missing from the layout, so the method does nothing until all five exist.
        if (this.appBarLayout == null || toolbarTitle == null || toolbarProfileImage == null || toolbarContainer == null
                || headerFragmentHolder == null) {
            return;
        }

        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses,
        // so scrollPosition runs from 0 (expanded) to 1 (collapsed). Example: with a range of 200
        // and an offset of -50, scrollPosition is 0.25 and inverseScrollPosition is 0.75.
        float scrollPosition = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
        float inverseScrollPosition = 1 - scrollPosition;

        // Fade in the background
        this.appBarLayout.getBackground().setAlpha((int) (255 * Math.min((scrollPosition * 2), (float) 1)));
        // Fade out the expanded header content (faster than the background fade out)
        headerFragmentHolder.setAlpha(Math.max((inverseScrollPosition * 2) - 1, 0));
        // Fade in the title once the background is fully shown
        toolbarTitle.setAlpha(Math.max((scrollPosition * 2) - 1, 0));

        // Move the collapsed profile image from the left to align horizontally with the header profile image
        PersonImageView headerProfileImage = null;
        // When fully expanded (inverse 1), the translation places the toolbar image exactly over
        // the header image, with the container's left subtracted from the horizontal gap. When
        // fully collapsed (inverse 0), the translation is 0 and the image rests where the toolbar
        // lays it out.
        if (getContext() != null && getHeaderFragment() != null && getHeaderFragment().getProfileImage() != null) {
            // Animate in-sync with the scrolling state
            headerProfileImage = getHeaderFragment().getProfileImage();
            float translationX = (headerProfileImage.getLeft() - toolbarProfileImage.getLeft() - toolbarContainer.getLeft()) * inverseScrollPosition;
            float translationY = (headerProfileImage.getTop() - (toolbarProfileImage.getTop())) * inverseScrollPosition;

            toolbarProfileImage.setTranslationX(translationX);
            toolbarProfileImage.setTranslationY(translationY);

            // Scale the toolbar logo up at the end fo the animation to align size with expanded view logo
            float scaleDifference = getContext().getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size)
                    - getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size);
            float scale = scaleDifference * inverseScrollPosition;
            int newDimension = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size) + scale);
            ViewGroup.LayoutParams imageParams = toolbarProfileImage.getLayoutParams();
            imageParams.width = newDimension;
            imageParams.height = newDimension;
            // The pivot is set to 0,0 in onViewCreated, so changing the size keeps the top-left
            // corner fixed. This matches the translation, which aligns left and top edges. Laid out
            // again only when the size changes, as each layout reports the offset again.
            if (toolbarProfileImage.getWidth() != newDimension) toolbarProfileImage.setLayoutParams(imageParams);

            // Offset the text container so it does not overlap the profile image
            toolbarTitle.setTranslationX(-scale);
        }

        // Manage the view visibility to avoid overlapping views
        if (verticalOffset == 0) { // Fully expanded header
            // Fully expanded: only the header is shown, including its own profile image, and the
            // collapsed title and image are hidden.
            toolbarTitle.setVisibility(View.INVISIBLE);
            toolbarProfileImage.setVisibility(View.INVISIBLE);
            headerFragmentHolder.setVisibility(View.VISIBLE);
            if (headerProfileImage != null) {
                headerProfileImage.setVisibility(View.VISIBLE);
            }

        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) { // Fully collapsed header
            // The >= test also treats an offset beyond the total range as collapsed. In that state
            // only the toolbar title and image show.
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarProfileImage.setVisibility(View.VISIBLE);
            headerFragmentHolder.setVisibility(View.INVISIBLE);
            if (headerProfileImage != null) {
                headerProfileImage.setVisibility(View.INVISIBLE);
            }

        } else { // Mid scroll header
            // Mid-scroll, the header and the toolbar are both visible and the alpha values above
            // blend them. The header profile image is hidden so that only the moving toolbar image
            // is seen. When no header fragment exists, headerProfileImage stays null and its
            // visibility is left alone.
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarProfileImage.setVisibility(View.VISIBLE);
            headerFragmentHolder.setVisibility(View.VISIBLE);
            if (headerProfileImage != null) {
                headerProfileImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Every view the other methods use is looked up here. This runs before super.onViewCreated
        // at the end of this method.
        scrollView = v.findViewById(R.id.wp_mychart_now_fullscreen_scrollview);
        headerFragmentHolder = v.findViewById(R.id.header_fragment_holder);
        mainContent = v.findViewById(R.id.wp_mychart_now_fullscreen_main_content);
        closeButton = v.findViewById(R.id.wp_mychart_now_fullscreen_close_button);
        homeDescription = v.findViewById(R.id.wp_now_home_desc);
        appBarLayout = v.findViewById(R.id.wp_mychart_now_fullscreen_appBarLayout);
        toolbarTitle = v.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_title);
        toolbarProfileImage = v.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_profileImage);
        toolbarContainer = v.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_container);

        // AppCompatActivity uses bar for tile and menu items and we have custom toolbar so we should hide theirs
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            // The custom toolbar in this layout shows the title and menu, so the activity's
            // support action bar is hidden.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Setup Toolbar menu
        Toolbar toolbar = v.findViewById(R.id.wp_mychart_now_fullscreen_toolbar);
        // The close menu is inflated here so that its action view can be looked up further down.
        toolbar.inflateMenu(R.menu.wp_mychart_now_close_menu);
        if (appBarLayout != null) {
            // Registering this fragment is what drives onOffsetChanged for each scroll step of the
            // app bar.
            appBarLayout.addOnOffsetChangedListener(this);
            // Handle scrolling when app bar toolbar menu is given android focus (TalkBack accessibility cursor)
            appBarLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, final View child, AccessibilityEvent event) {
                    // When TalkBack focuses something inside the app bar, the bar is expanded at
                    // once and the content is scrolled to the top, so the focused toolbar item is
                    // on screen.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if (appBarLayout != null && scrollView != null) {
                            appBarLayout.setExpanded(true, false);
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }
                    // Calling the super method keeps the event propagating as it normally would.
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }
        if (mainContent != null) {
            // Handle scrolling when main content is given android focus (TalkBack accessibility cursor)
            mainContent.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, final View child, AccessibilityEvent event) {
                    // When accessibility focus moves into the main content, the app bar collapses
                    // without animation and gives that content the screen.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if (appBarLayout != null) {
                            appBarLayout.setExpanded(false, false);
                        }
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if (closeButton != null) {
            // The close button closes through closeFragment, the same path as the menu action
            // view.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFragment();
                }
            });
            // Will be set visible when Now Context is loaded
            closeButton.setVisibility(View.GONE);
        }

        // Fill in home text
        PatientContext pContext = getPatientContext();
        // The text depends on proxy status. A proxy with a blank nickname gets the variant that
        // uses only the brand name, a proxy with a nickname gets the brand and the nickname, and a
        // non-proxy gets the plain variant. With no patient context the text stays empty.
        String homeDescriptionString =  "";
        if (pContext != null) {
            IPEOrganization organization = getPatientContext().getOrganization();
            String brandName = "";
            if (organization != null) {
                brandName = organization.getMyChartBrandName();
            }
            if (pContext.isPatientProxy()) {
                String patientName = "";
                if (pContext.getPatient() != null) {
                    patientName =  pContext.getPatient().getNickname();
                }
                if (StringUtils.isNullOrWhiteSpace(patientName)) {
                    homeDescriptionString = getString(R.string.wp_now_home_desc_proxy_no_name, brandName);
                } else {
                    homeDescriptionString = getString(R.string.wp_now_home_desc_proxy, brandName, patientName);
                }
            } else {
                homeDescriptionString = getString(R.string.wp_now_home_desc, brandName);
            }
        }
        homeDescription.setText(homeDescriptionString);


        // The close item's action view is a TextView, so it can be tinted and faded like the close
        // button.
        MenuItem closeMenuItem = toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item);
        closeMenuActionView = (TextView) closeMenuItem.getActionView();
        if (closeMenuActionView != null) {
            closeMenuActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFragment();
                }
            });
            // Will be set visible when Now Context is loaded
            closeMenuActionView.setVisibility(View.GONE);
        }

        if (pContext != null && pContext.getPatient() != null) {
            // White stays the background when the patient context has no organization.
            brandedBackgroundColor = Color.WHITE;
            if (pContext.getOrganization() != null) {
                brandedBackgroundColor = pContext.getOrganization().getTheme().getBrandedColor(getContext(),
                        IPETheme.BrandedColor.BACKGROUND_COLOR);
            }

            // Set up the toolbar profile image
            if (toolbarProfileImage != null) {
                // The image is loaded at 80dp. A pivot of 0,0 is what lets onOffsetChanged resize
                // it without moving its top-left corner.
                toolbarProfileImage.setPerson(pContext.getPatient(), (int) UiUtil.convertDPtoPX(getContext(), 80));
                toolbarProfileImage.setPivotX(0);
                toolbarProfileImage.setPivotY(0);
            }

            String contextId = pContext.getPatient().getNowContextId();
            // A context ID that maps to no NowContextType leaves the toolbar, status bar and title
            // with their default styling.
            NowContextType nowContextType = NowContextType.getValueFromString(contextId);

            if (nowContextType != null) {
                // Style the toolbar according to the branding
                int headerColor = nowContextType.getHeaderBackgroundColor(getContext());
                int titleColor = nowContextType.getItemFeedHeaderTextColor(getContext());
                // The status bar takes the header color, so it matches the app bar once that bar
                // becomes opaque.
                getActivity().getWindow().setStatusBarColor(headerColor);
                toolbar.setTitleTextColor(titleColor);
                toolbar.setSubtitleTextColor(titleColor);
                TextView closeMenuItemView = (TextView) toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item).getActionView();
                if (closeMenuItemView != null) {
                    // When the current organization theme exists, the neutral button text color
                    // applied further down replaces this color.
                    closeMenuItemView.setTextColor(brandedBackgroundColor);
                }
                if (this.appBarLayout != null) {
                    // onOffsetChanged later changes only this background's alpha, so the header
                    // color fades in as the bar collapses.
                    this.appBarLayout.setBackgroundColor(headerColor);
                }
                final String shortDescription = nowContextType.getShortDescription(getContext(), pContext).toString();
                if (toolbarTitle != null && !StringUtils.isNullOrWhiteSpace(shortDescription)) {
                    toolbarTitle.setText(shortDescription);
                    toolbarTitle.setTextColor(titleColor);
                }
            }
        }

        // Setup animations for the close
        if (getActivity() != null && getActivity().getWindow() != null) {
            // The return transition is a clone of the enter transition, so closing mirrors
            // opening. It must be set before the return listener is added, because that listener
            // is attached to this clone.
            getActivity().getWindow().setSharedElementReturnTransition(
                    getActivity().getWindow().getSharedElementEnterTransition().clone());

            // Animation Callbacks
            enterTransitionListener = new EnterTransitionListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(enterTransitionListener);
            returnTransitionListener = new ReturnTransitionListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(returnTransitionListener);
        }

        // Set up buttons
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int buttonColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
            closeButton.setBackgroundColor(buttonColor);
            // colorifyDrawable tints the action view's existing background with the button color.
            UiUtil.colorifyDrawable(closeMenuActionView.getBackground(), buttonColor);
            int buttonTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
            closeButton.setTextColor(buttonTextColor);
            closeMenuActionView.setTextColor(buttonTextColor);
        }

        if (getComponentHost() != null) {
            // The host's own toolbar is hidden, because this fragment's app bar replaces it.
            getComponentHost().setToolBarVisibility(false);
        }

        // The base class's onViewCreated runs only after every view and listener above is in
        // place.
        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * Drives the opening animation. The content and close action start fully transparent and fade
     * to opaque, while the root background moves from white to the branded color.
     */
    private class EnterTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(@NonNull Transition transition) {
            if (getView() != null && mainContent != null && closeMenuActionView != null) {
                // Fade the content in during the shared element transition
                mainContent.setAlpha(0);
                closeMenuActionView.setAlpha(0);
                mainContent.animate().alpha(1.0f);
                closeMenuActionView.animate().alpha(1.0f);

                // Fade the background color in from white to the branded color
                getView().setBackgroundColor(Color.WHITE);
                // ArgbEvaluator blends each color channel separately between white and
                // brandedBackgroundColor. Each update checks getView, because the animation can
                // still be running after the view has gone.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                        Color.WHITE, brandedBackgroundColor);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.start();
            }
        }

        /**
         * The base fragment is told when the enter transition ends.
         */
        @Override
        public void onTransitionEnd(@NonNull Transition transition) {
            // Notify the base fragment once the enter animation ends
            onEnterTransitionFinished();
        }

        @Override
        public void onTransitionCancel(@NonNull Transition transition) { }
        @Override
        public void onTransitionPause(@NonNull Transition transition) { }
        @Override
        public void onTransitionResume(@NonNull Transition transition) { }
    }

    /**
     * Mirrors the enter listener for the return transition. The content and close action fade to
     * transparent, and the background runs from the branded color back to white, which is where
     * the enter animation began.
     */
    private class ReturnTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(@NonNull Transition transition) {
            if (getView() != null && mainContent != null && closeMenuActionView != null) {
                // Fade the content out during the shared element transition
                mainContent.animate().alpha(0.0f);
                closeMenuActionView.animate().alpha(0.0f);

                // Fade the background color out from the branded color to white
                getView().setBackgroundColor(brandedBackgroundColor);
                // The view is checked again on each frame, for the same reason as in the enter
                // animation.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                        brandedBackgroundColor, Color.WHITE);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                colorAnimation.start();
            }
        }

        @Override
        public void onTransitionEnd(@NonNull Transition transition) { }
        @Override
        public void onTransitionCancel(@NonNull Transition transition) { }
        @Override
        public void onTransitionPause(@NonNull Transition transition) { }
        @Override
        public void onTransitionResume(@NonNull Transition transition) { }
    }

}
